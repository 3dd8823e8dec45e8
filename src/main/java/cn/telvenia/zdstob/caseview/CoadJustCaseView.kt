package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean
import cn.telvenia.zdstob.ui.bean.CoadJustCaseStatusBean

import com.alibaba.fastjson.JSONObject

/**
 * showResult accepts any payload, including null. showStatus pairs a nullable bean with an Int
 * status.
 */
interface CoadJustCaseView : BaseView {
    fun showResult(data : Any?)
    fun showJsonResult(data : JSONObject)
    fun showStatus(statusBean: CoadJustCaseStatusBean?, status: Int)
    fun showCases(caseList: List<CoadJustCaseBean>?)
}
