/*
 * Holds two nullable strings that are fixed at construction.
 */
package cn.telvenia.zdstob.event.message

class StringPair {
    val first: String?
    val second: String?

    constructor(first: String?, second: String?) {
        this.first = first
        this.second = second
    }
}
