/*
 * Callbacks that receive the cases waiting for upload and the upload response as a fastjson
 * JSONObject.
 */
package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.CaseNeedUploadListBean

import com.alibaba.fastjson.JSONObject

interface CaseUploadView : BaseView {
    fun showNeedUploadList(list: List<CaseNeedUploadListBean>)
    fun showUploadJson(result: JSONObject)
}
