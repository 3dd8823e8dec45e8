/*
 * Empty event class; its instances carry no data, only their type.
 */
package cn.telvenia.zdstob.event.message;

public class EventSignal {
}
