package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean
import cn.telvenia.zdstob.ui.bean.CoadJustCaseStatusBean

import com.alibaba.fastjson.JSONObject

/**
 * showResult accepts any payload, including null. showStatus pairs a nullable bean with the tapped
 * list position.
 */
interface CoadJustCaseView : BaseView {
    fun showResult(data : Any?)
    fun showJsonResult(data : JSONObject)
    fun showStatus(statusBean: CoadJustCaseStatusBean?, position: Int)
    fun showCases(caseList: List<CoadJustCaseBean>?)
}
