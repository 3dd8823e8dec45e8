/*
 * TuanCaiCaseFragment implements these callbacks to end refreshing or to show a nullable page.
 */
package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.TuanCaiListBean

interface TuanCaiView : BaseView {
    fun stopRefresh()
    fun showData(listBean : TuanCaiListBean?)
}
