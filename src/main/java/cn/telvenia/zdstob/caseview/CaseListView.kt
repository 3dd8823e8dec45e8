/*
 * Callbacks that report a result with a message, close the screen, and signal login.
 */
package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView

interface CaseListView : BaseView {
    fun showResult(success: Boolean, message : String)
    fun close()
    fun onLoginSuccess()
}
