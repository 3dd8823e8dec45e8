/*
 * Runs the photo and certificate requests of a case screen through PhotoApi. Each method wraps one
 * service call in rxHelper.subscribeWithLifecycle, bound to the view's lifecycleProvider, and
 * passes the outcome back to the view. Uploading is split in two: uploadImage posts the file to
 * the file site and hands the server result back with its CertificateImageBean, and
 * uploadCertificate records JSON against the case and fills that bean's id and path. Both upload
 * methods read the cached "SERVER_INFO_RESULT" from PreferenceStore to find the file site.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.CasePhotoView
import cn.telvenia.zdstob.ui.bean.CasePhotoListBean
import cn.telvenia.zdstob.ui.bean.CertificateImageBean
import cn.telvenia.zdstob.ui.common.bean.ServerInfoResult
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import cn.telvenia.zdstob.ui.service.api.PhotoApi
import cn.telvenia.zdstob.util.PreferenceStore

import com.alibaba.fastjson.JSONObject

import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class CertificatePresenter(view: CasePhotoView) : BasePresenter<PhotoApi, CasePhotoView>(view) {

    override fun getServiceClass(): Class<PhotoApi> {
        return PhotoApi::class.java
    }

    /**
     * The loading indicator is shown on subscribe and hidden on either complete or error, so it is
     * never left showing after the request ends.
     */
    fun loadCasePhotos(caseId: String) {
        rxHelper.subscribeWithLifecycle(
                service?.getPhotoList(caseId),
                view?.lifecycleProvider,
                object : ResponseCallback<CasePhotoListBean?> {
                    override fun onSubscribe(disposable: Disposable?) {
                        view?.showLoading()
                    }

                    // The bean may be null and is passed to showPhotos as it is.
                    override fun onNext(bean: CasePhotoListBean?) {
                        (view as CasePhotoView).showPhotos(bean)
                    }

                    override fun complete() {
                        view?.dismissLoading()
                    }

                    // A failed load only hides the indicator; no message is shown.
                    override fun onError(throwable: ExceptionHandle.ResponeThrowable?) {
                        view?.dismissLoading()
                    }
                })
    }

    /**
     * The outcome is discarded through EmptyCallback, so the view is not told whether the delete
     * succeeded.
     */
    fun deleteImage(imageId: Int) {
        rxHelper.subscribeWithLifecycle(
                service?.deletePhoto(imageId),
                view?.lifecycleProvider,
                EmptyCallback())
    }

    fun uploadImage(file: File, imageBean: CertificateImageBean) {

        // With a site URL "S" the target is "S/api/upload"; if nothing is stored, the template
        // turns the null into the text "null/api/upload".
        val serverInfoResult: ServerInfoResult? = PreferenceStore.getObject("SERVER_INFO_RESULT") as ServerInfoResult?
        val uploadUrl = "${serverInfoResult?.fileSiteUrl}/api/upload"

        // The form field is named "file" and keeps the local file's name.
        val filePart = MultipartBody.Part.createFormData(
                "file",
                file.name,
                RequestBody.create(MediaType.parse("multipart/form-data"), file)
        )
        rxHelper?.subscribeWithLifecycle(
                service?.uploadImage(uploadUrl, filePart),
                view?.lifecycleProvider,
                object : ResponseCallback<UploadImageResult> {
                    // imageBean is handed back untouched, so the view can match the upload result
                    // to the bean it belongs to.
                    override fun onNext(uploadImageBean: UploadImageResult) {
                        view?.showCertificateUpload(uploadImageBean, imageBean)
                    }

                    // Every failure gives the same fixed toast, whatever the cause.
                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                        view?.showToast("上传失败,请稍后重试")
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun complete() {
                    }
                }
        )
    }

    fun uploadCertificate(caseId: String, json: JSONObject, imageBean: CertificateImageBean) {
        rxHelper!!.subscribeWithLifecycle(
                service?.uploadCaseFile(caseId, json),
                view?.lifecycleProvider,
                object : ResponseCallback<JSONObject> {
                    override fun onNext(t: JSONObject) {
                        // Server info is read again when the response arrives, not when the
                        // request was made.
                        val serverInfo = PreferenceStore.getObject("SERVER_INFO_RESULT") as ServerInfoResult?
                        val fileUrl = serverInfo?.fileSiteUrl
                        // getIntValue gives 0 when "id" is absent; if no server info is stored,
                        // the path below starts with "null".
                        imageBean.id = t.getIntValue("id")
                        // For a site URL "S" and an attachmentPath "a/b.jpg", the path is
                        // "S/a/b.jpg".
                        imageBean.path = "$fileUrl/${t.getString("attachmentPath")}"
                        logger.error("imageBean.id:${imageBean.id}" )

                        view?.showJson(t)
                    }

                    override fun onError(throwable: ExceptionHandle.ResponeThrowable?) {
                        // A toast appears only when the error carries a message; otherwise the
                        // failure is silent.
                        throwable?.errorMessage?.let { view?.showToast(it) }
                    }

                    override fun onSubscribe(disposable: Disposable?) {
                    }

                    override fun complete() {
                    }
                })
    }

    /**
     * A callback that ignores every event, for requests whose result the screen does not use, such
     * as deleteImage.
     */
    private class EmptyCallback : ResponseCallback<Any> {
        override fun onSubscribe(disposable: Disposable?) {
        }

        override fun onNext(t: Any?) {
        }

        override fun onError(throwable: ExceptionHandle.ResponeThrowable?) {
        }

        override fun complete() {
        }

    }
}
