/*
 * Sends case-handling requests through the CaseApi service and hands the results to the view's
 * callbacks or to an UploadImgService callback. Calls that update the screen are bound to the
 * view's lifecycle provider; fire-and-forget calls use plain subscribe. Both image-upload methods
 * read the file-site URL from PreferenceStore, post the image as multipart, and report an upload
 * log through reportUploadLog with status 1 on success or 0 on failure. uploadLocatedImage then
 * passes the image metadata to uploadFile, which deletes the local file and reports the outcome to
 * the callback. updateCaseStatus is followed by setCaseState, which hangs up after the recording
 * is stopped.
 */
package cn.telvenia.zdstob.api

import android.os.Build
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.ui.bean.SelfRecordingResult
import cn.telvenia.zdstob.ui.bean.SessionInResult
import cn.telvenia.zdstob.ui.common.bean.AppInfoCmdBody
import cn.telvenia.zdstob.ui.common.bean.ServerInfoResult
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import cn.telvenia.zdstob.ui.service.UploadImgService
import cn.telvenia.zdstob.util.NetworkOperator
import cn.telvenia.zdstob.util.PreferenceStore
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Calendar
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

/**
 * Presenter for case screens; baseUrl and the optional view are handed to BasePresenter, which
 * provides the service, rxHelper, view and logger fields used below.
 */
class CasePresenter(baseUrl: String, view: CaseApiView?) :
        BasePresenter<CaseApi, CaseApiView>(baseUrl, view) {

    /**
     * Gives BasePresenter the CaseApi interface type, so every service call in this class is a
     * CaseApi call.
     */
    override fun getServiceClass(): Class<CaseApi> {
        return CaseApi::class.java
    }

    /**
     * 接单
     * @param caseId 案件ID
     */
    fun startSession(caseId: String) {
        // service may be null, so the observable may be null too; it is passed on to rxHelper as
        // it is.
        val observable = service?.getSessionIn(caseId)
        // With no view attached, a null lifecycle provider is passed and no view callbacks can
        // reach a screen.
        rxHelper.subscribeWithLifecycle(
                observable,
                if (view != null) view!!.lifecycleProvider else null,
                object : ResponseCallback<SessionInResult> {
                    override fun onSubscribe(disposable: Disposable?) {}
                    override fun onNext(t: SessionInResult?) {
                        view?.onSessionInLoaded(t)
                    }

                    // On failure with a message, the view gets a toast and also onSessionInLoaded
                    // with a fresh SessionInResult carrying only that message, so the same
                    // callback handles both outcomes; with a null message nothing is reported.
                    override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {
                        val msg: String? = errCode?.msg
                        if (msg != null) {
                            view?.showToast(msg)
                            val result = SessionInResult()
                            result.message = msg
                            view?.onSessionInLoaded(result)
                        }
                    }

                    override fun complete() {}
                }
        )
    }

    /**
     * 上传定损图片，并上报上传记录
     * @param file 定损图片
     * @param caseId 案件ID
     * @param registNo 报案号
     * @param startTime 开始时间
     */
    fun uploadCaseImage(file: File, caseId: String, registNo: String, startTime: Long) {
        // Server info is read from preferences under "SERVER_INFO_RESULT", and the upload URL is
        // its fileSiteUrl with "/api/upload" appended.
        val serverInfo = PreferenceStore.getObject("SERVER_INFO_RESULT") as ServerInfoResult?
        val url = serverInfo?.fileSiteUrl + "/api/upload"
        // The whole file becomes the body of a multipart part whose form field is "file" and whose
        // filename is the local file name.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        // The view is captured once here; the upload is only started if a view exists at call
        // time, and both callbacks report to that same view instance.
        val currentView = view
        if (currentView != null) {
            rxHelper?.subscribeWithLifecycle(
                    service?.uploadImage(url, part),
                    currentView.lifecycleProvider,
                    object : ResponseCallback<UploadImageResult> {
                        override fun onSubscribe(disposable: Disposable) {}
                        override fun onNext(imageResult: UploadImageResult) {
                            currentView.onImageUploaded(imageResult, file)
                            val obj = JSONObject()
                            // Strips everything from the first dot, e.g. "img_01.jpg" gives
                            // "img_01" and "a.b.jpg" gives "a"; the result is only used in the log
                            // line.
                            val fileName = file.name.substring(0, file.name.indexOf("."))
                            logger?.error("uploadFileEnqueue fileName:$fileName ,startTime:$startTime")
                            val endCal = Calendar.getInstance()
                            // Elapsed time in milliseconds from the caller's startTime to the
                            // response, e.g. startTime 1000 and a current time of 4500 give 3500.
                            obj["durations"] = endCal.timeInMillis - startTime
                            obj["fileName"] = file.name
                            obj["caseId"] = caseId
                            obj["registNo"] = registNo
                            // Network details come from the application's networkInfoMap; getValue
                            // requires each key to be present in that map.
                            obj["ip"] = MyApplication.getInstance().networkInfoMap.getValue("networkIp")
                            obj["networkType"] = MyApplication.getInstance().networkInfoMap.getValue("networkState")
                            val simOperator: String = MyApplication.getInstance().networkInfoMap
                                    .getValue("simOperator").trim()
                            // The stored operator code is trimmed, parsed as an int and mapped
                            // through NetworkOperator.fromCode to its operatorName for the log.
                            obj["simOperator"] = NetworkOperator.fromCode(Integer.parseInt(simOperator)).operatorName
                            // Status 1 marks a successful upload; the failure path below builds
                            // the same fields with status 0.
                            obj["status"] = 1
                            obj["devicePlatform"] = "android-B"
                            obj["deviceModel"] = Build.BRAND
                            reportUploadLog(obj)
                        }

                        override fun onError(errCode: ExceptionHandle.ResponeThrowable) {
                            // On failure the view gets a toast, and a log with status 0 and the
                            // same timing and network fields is still reported.
                            currentView.showToast("上传失败,请稍后重试")
                            val obj = JSONObject()
                            val fileName = file.name.substring(0, file.name.indexOf("."))
                            logger?.error("uploadFileEnqueue fileName:$fileName")
                            val endCal = Calendar.getInstance()
                            obj["durations"] = endCal.timeInMillis - startTime
                            obj["fileName"] = file.name
                            obj["caseId"] = caseId
                            obj["registNo"] = registNo
                            obj["ip"] = MyApplication.getInstance().networkInfoMap.getValue("networkIp")
                            obj["networkType"] = MyApplication.getInstance().networkInfoMap.getValue("networkState")
                            val simOperator: String = MyApplication.getInstance().networkInfoMap
                                    .getValue("simOperator").trim()
                            obj["simOperator"] = NetworkOperator.fromCode(Integer.parseInt(simOperator)).operatorName
                            obj["status"] = 0
                            obj["devicePlatform"] = "android-B"
                            obj["deviceModel"] = Build.BRAND
                            reportUploadLog(obj)
                        }

                        override fun complete() {}
                    })
        }
    }

    /**
     * 定损员在定损中途退出案件
     * @param caseId 案件ID
     */
    fun endCase(caseId: String) {
        // Tells the server that the handler has left the case partway through.
        val observable = service?.refuseCall(caseId)
        // The refusal's result is ignored, and it is not bound to a view lifecycle.
        rxHelper.subscribe(observable, object : ResponseCallback<Any?> {
            override fun onSubscribe(disposable: Disposable?) {}
            override fun onNext(t: Any?) {}
            override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {}
            override fun complete() {}
        })
    }

    /**
     * 结束远程定损
     * @param caseId 案件ID
     */
    fun updateCaseStatus(caseId: String, videoRecordId: String?) {
        // videoRecordId may be null and is passed to stopRecording unchanged.
        val observable = service?.stopRecording(caseId, videoRecordId)
        rxHelper.subscribe(observable, object : ResponseCallback<Any?> {
            override fun onSubscribe(disposable: Disposable?) {}
            override fun onNext(t: Any?) {
                // The call is hung up with selfRecordingMode set to true whether stopping the
                // recording succeeds or fails.
                setCaseState(caseId, true)
            }

            override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {
                setCaseState(caseId, true)
            }

            override fun complete() {}
        })
    }

    /**
     * 提交定损照片
     * @param caseId 案件ID
     * @param params 上报参数
     * @param file 定损图片
     */
    fun uploadFileInfo(caseId: String, params: JSONObject, file: File) {
        // Posts the file-info params for the case; the local image file is only involved after the
        // server answers.
        val observable = service?.uploadFile(caseId, params)
        rxHelper.subscribeWithLifecycle(
                observable,
                if (view != null) view!!.lifecycleProvider else null,
                object : ResponseCallback<JSONObject?> {
                    override fun onSubscribe(disposable: Disposable?) {}
                    override fun onNext(t: JSONObject?) {
                        view?.onFileUploaded(t)
                        // The local file is deleted only after the server accepts the info; on
                        // error it stays on disk.
                        if (file.exists()) {
                            file.delete()
                        }
                    }

                    override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {
                        view?.showToast("上传文件信息失败")
                    }

                    override fun complete() {}
                })
    }

    /**
     * 定损员发起远程定损
     * @param caseId 案件ID
     */
    fun submitRecording(caseId: String, location: String) {
        // Requests the start of remote assessment for the case, sending the caller's location
        // string.
        val observable = service?.startRecording(caseId, location)
        rxHelper.subscribeWithLifecycle(
                observable,
                if (view != null) view!!.lifecycleProvider else null,
                object : ResponseCallback<SelfRecordingResult?> {
                    // Loading shows as the request starts, and dismissLoading runs after either
                    // outcome.
                    override fun onSubscribe(disposable: Disposable?) {
                        view?.showLoading()
                    }

                    override fun onNext(t: SelfRecordingResult?) {
                        view?.onRecordingStarted(t)
                        view?.dismissLoading()
                    }

                    override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {
                        // When the error has no message, msg stays empty: no toast is shown, but
                        // view.onError still runs with "".
                        var msg = ""
                        if (errCode != null && errCode.msg != null) {
                            msg = errCode.msg.toString()
                            view?.showToast(msg)
                        }
                        view?.onError(msg)
                        view?.dismissLoading()
                    }

                    override fun complete() {}
                })
    }

    /**
     * 定损员挂断
     * @param caseId 案件ID
     * @param selfRecordingMode 挂断参数
     */
    fun setCaseState(caseId: String, selfRecordingMode: Boolean) {
        // Without a service instance no hang-up request is made.
        if (service != null) {
            // subscribeSilently is given no callbacks here, so the hang-up result is not reported
            // anywhere.
            val observable = service!!.hangUpCall(caseId, selfRecordingMode)
            rxHelper.subscribeSilently(observable)
        }
    }

    /**
     * 查询定损员状态
     * @param caseId 案件ID
     */
    fun fetchSession(caseId: String) {
        // Queries the handler's session state; the result goes to onSessionStatusLoaded.
        val observable = service?.getCallIn(caseId)
        rxHelper.subscribeWithLifecycle(
                observable,
                if (view != null) view!!.lifecycleProvider else null,
                object : ResponseCallback<SessionInResult> {
                    override fun onSubscribe(disposable: Disposable?) {}
                    override fun onNext(sessionInResult: SessionInResult?) {
                        view?.onSessionStatusLoaded(sessionInResult)
                    }

                    override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {
                        // On failure the error message is both shown as a toast and passed to
                        // onCallRefused.
                        view?.showToast(errCode!!.msg)
                        view?.onCallRefused(errCode!!.msg)
                    }

                    override fun complete() {}
                }
        )
    }

    /**
     * 上报埋点信息
     * @param params 上报参数
     */
    fun reportAppInfo(params: AppInfoCmdBody) {
        // Posts tracking data; only a successful response reaches the view, and errors are
        // dropped.
        val observable = service?.postAppInfo(params)
        rxHelper.subscribeWithLifecycle(
                observable,
                if (view != null) view!!.lifecycleProvider else null,
                object : ResponseCallback<JSONObject?> {
                    override fun onSubscribe(disposable: Disposable?) {}
                    override fun onNext(t: JSONObject?) {
                        view?.onAppInfoLoaded(t)
                    }

                    override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {}
                    override fun complete() {}
                })
    }

    /**
     * 上传定损图片，并上报图片的文件信息
     * @param file 定损图片
     * @param aMapLocation 定位信息
     * @param callback 图片上传回调
     * @param startTime 开始时间
     */
    fun uploadLocatedImage(
            file: File, aMapLocation: AMapLocation,
            callback: UploadImgService.UploadCallback?, startTime: Long
    ) {
        // Unlike uploadCaseImage, this path is not bound to a view lifecycle; its outcome reaches
        // the caller only through callback, via uploadFile.
        val serverInfo = PreferenceStore.getObject("SERVER_INFO_RESULT") as ServerInfoResult?
        val url = serverInfo?.fileSiteUrl + "/api/upload"
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        rxHelper?.subscribe(service?.uploadImage(url, part), object : ResponseCallback<UploadImageResult?> {
            override fun onSubscribe(disposable: Disposable?) {}
            override fun onNext(imageResult: UploadImageResult?) {
                // The name without extension is split on "_" and read by position, e.g.
                // "x_C7_G3_R9_L5.jpg" gives ["x","C7","G3","R9","L5"]: index 1 is the case ID, 2
                // the category ID, 3 the registNo and the last item the loss ID.
                val fileName: String = file.name.substring(0, file.name.indexOf("."))
                logger?.error("uploadFileEnqueue fileName:$fileName")
                val split: List<String> = fileName.split("_")

                // 上报图片相关信息
                val body = JSONObject()
                body["categoryId"] = split[2]
                val lossId: String = split[split.size - 1]
                // A last segment that is the literal text "null" is treated as absent, so no
                // lossId is sent.
                if (lossId != null && "null" != lossId) {
                    body["lossId"] = lossId
                }
                // Coordinates come from the AMap location passed in by the caller, and picpath is
                // the path returned by the upload.
                body["longitud"] = aMapLocation.longitude
                body["latitude"] = aMapLocation.latitude
                body["picpath"] = imageResult!!.path
                // The metadata request is started before the log is built; its result decides the
                // callback outcome and whether the file is deleted.
                uploadFile(split[1], body, file, callback)

                // 记录日志
                val obj = JSONObject()
                // If this block throws, durations is set to 0 and fileName is left out of the log.
                try {
                    val fileName: String
                    fileName = file.name.substring(0, file.name.indexOf("."))
                    logger?.error("uploadFileEnqueue fileName:$fileName,startTime:$startTime")
                    fileName.split("_")
                    val endCal = Calendar.getInstance()
                    obj["durations"] = endCal.timeInMillis - startTime
                    obj["fileName"] = file.name
                } catch (ex: Exception) {
                    obj["durations"] = 0
                }
                // caseId and registNo come from split positions 1 and 3, the same positions read
                // for the metadata above.
                obj["caseId"] = split[1]
                obj["registNo"] = split[3]
                obj["ip"] = MyApplication.getInstance().networkInfoMap.getValue("networkIp")
                obj["networkType"] = MyApplication.getInstance().networkInfoMap.getValue("networkState")
                val simOperator: String = MyApplication.getInstance().networkInfoMap
                        .getValue("simOperator").trim()
                obj["simOperator"] = NetworkOperator.fromCode(Integer.parseInt(simOperator)).operatorName
                obj["status"] = 1
                obj["devicePlatform"] = "android-B"
                obj["deviceModel"] = Build.BRAND
                reportUploadLog(obj)
            }

            // The callback is not called on this path; only a status 0 upload log is reported.
            override fun onError(errCode: ExceptionHandle.ResponeThrowable) {
                val obj = JSONObject()
                val fileName = file.name.substring(0, file.name.indexOf("."))
                logger?.error("uploadFileEnqueue fileName:$fileName")
                val split: List<String> = fileName.split("_")
                try {
                    val endCal = Calendar.getInstance()
                    obj["durations"] = endCal.timeInMillis - startTime
                    obj["fileName"] = file.name
                } catch (ex: Exception) {
                    obj["durations"] = 0
                }
                obj["caseId"] = split[1]
                obj["registNo"] = split[3]
                obj["ip"] = MyApplication.getInstance().networkInfoMap.getValue("networkIp")
                obj["networkType"] = MyApplication.getInstance().networkInfoMap.getValue("networkState")
                val simOperator: String = MyApplication.getInstance().networkInfoMap
                        .getValue("simOperator").trim()
                obj["simOperator"] = NetworkOperator.fromCode(Integer.parseInt(simOperator)).operatorName
                obj["status"] = 0
                obj["devicePlatform"] = "android-B"
                obj["deviceModel"] = Build.BRAND
                reportUploadLog(obj)
            }

            override fun complete() {}
        })
    }

    /**
     * 上报定损图片的文件信息
     * @param caseId 案件ID
     * @param params 上报参数
     * @param file 定损文件
     * @param callback 图片上传回调
     */
    fun uploadFile(
            caseId: String, params: JSONObject, file: File,
            callback: UploadImgService.UploadCallback?
    ) {
        // Posts the image metadata for the case; not tied to a view lifecycle.
        val observable = service?.uploadFile(caseId, params)
        rxHelper.subscribe(
                observable,
                object : ResponseCallback<JSONObject?> {
                    override fun onSubscribe(disposable: Disposable?) {}
                    override fun onNext(t: JSONObject?) {
                        // onUploadFinished(true) is only called when the file is actually deleted;
                        // if deletion fails, the callback gets no call at all.
                        if (file.delete()) {
                            callback?.onUploadFinished(true)
                        }
                    }

                    override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {
                        // Any error from the metadata request is reported to the callback as
                        // false, and the file is kept.
                        callback?.onUploadFinished(false)
                    }

                    override fun complete() {}
                }
        )
    }

    /**
     * 上传日志
     * @param params 日志参数
     */
    fun reportUploadLog(params: JSONObject) {
        // Upload logs are not sent when the "login_server_is_yhl" preference is true.
        if (PreferenceStore.getBoolean("login_server_is_yhl")) return
        val observable = service?.postUploadLog(params)
        // The log post's response and errors are both ignored.
        rxHelper.subscribe(observable, object : ResponseCallback<Any?> {
            override fun onSubscribe(disposable: Disposable?) {}
            override fun onNext(t: Any?) {}
            override fun onError(errCode: ExceptionHandle.ResponeThrowable?) {}
            override fun complete() {}
        })
    }
}
