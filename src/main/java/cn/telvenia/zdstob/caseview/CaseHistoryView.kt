/*
 * Callbacks that show case history with a status-changed flag and hide loading.
 */
package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean

interface CaseHistoryView : BaseView {
    fun showHistory(listBean : CaseHistoryListBean?, statusChanged : Boolean)
    fun hideLoading()
}
