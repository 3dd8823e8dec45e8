/*
 * Defines the callbacks a presenter uses to hand CaseApi results back to a screen, one for each
 * kind of result, with onError receiving a message when a request fails; it extends BaseView.
 */
package cn.telvenia.zdstob.api

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.SelfRecordingResult
import cn.telvenia.zdstob.ui.bean.SessionInResult
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import com.alibaba.fastjson.JSONObject
import java.io.File

interface CaseApiView : BaseView {
    fun onError(msg: String)
    fun onSessionInLoaded(result: SessionInResult?)
    fun onImageUploaded(result: UploadImageResult, file: File)
    fun onAppInfoLoaded(jsonObject: JSONObject?)
    fun onSessionStatusLoaded(result: SessionInResult?)
    fun onCallRefused(msg: String?)
    fun onRecordingStarted(result: SelfRecordingResult?)
    fun onFileUploaded(jsonObject: JSONObject?)
}
