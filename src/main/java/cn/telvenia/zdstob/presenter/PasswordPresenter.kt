/*
 * Sends a password change: updatePassword encrypts the new password with an RSA public key read
 * from the app assets, puts it under "password" in a JSON body and submits it through PasswordApi,
 * tied to the view's lifecycle. The loader is shown on subscribe and dismissed on both success and
 * error. Success toasts the server's msg when present and then calls onPasswordChanged. Encryption
 * runs before the request is built, so when the view or its resources are missing, updatePassword
 * throws and nothing is sent.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.ResourceView
import cn.telvenia.zdstob.ui.bean.GeneralResult
import cn.telvenia.zdstob.ui.service.api.PasswordApi
import cn.telvenia.zdstob.util.RsaUtil

import com.alibaba.fastjson.JSONObject

import io.reactivex.disposables.Disposable

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

/**
 * Unlike CasePresenter, this presenter passes its own base URL to BasePresenter.
 */
class PasswordPresenter(baseUrl: String, view: ResourceView) : BasePresenter<PasswordApi, ResourceView>(baseUrl, view) {
    override fun getServiceClass(): Class<PasswordApi> {
        return PasswordApi::class.java
    }

    fun updatePassword(newPassword: String) {
        val data = JSONObject()
        // If encryptPassword throws, the request below is never created.
        data["password"] = encryptPassword(newPassword)
        rxHelper!!.subscribeWithLifecycle(service?.changePassword(data), view?.lifecycleProvider,
                object : ResponseCallback<GeneralResult> {
                    override fun onSubscribe(d: Disposable?) {
                        view?.showLoading()
                    }

                    override fun onError(responseThrowable: ExceptionHandle.ResponeThrowable?) {
                        view?.dismissLoading()
                        // A null throwable is only logged; the user sees no toast, just the loader
                        // closing.
                        if (responseThrowable == null) {
                            logger.error("updatePassword unexpected error")
                            return
                        }
                        logger.error("updatePassword error: " + responseThrowable.errorMessage)
                        responseThrowable.errorMessage?.let { view?.showToast(it) }
                    }

                    override fun complete() {

                    }

                    override fun onNext(response: GeneralResult?) {
                        view?.dismissLoading()
                        // onPasswordChanged runs whether or not a message came back; the toast is
                        // shown only when msg is non-null.
                        if (response?.msg != null) {
                            view?.showToast(response.msg)
                        }
                        view?.onPasswordChanged()
                    }

                })
    }

    // Encrypts the trimmed value with the bundled RSA public key
    private fun encryptPassword(plain: String): String {
        val resources = view?.getResources()
        // Resources are null when the view is null, and that case falls through to the exception
        // below.
        if (resources != null) {
            val inputStream = resources.assets.open("rsa_1024_pub.pem")
            val rsaPubKey = RsaUtil.loadPublicKey(inputStream)
            // Surrounding whitespace is removed first, so " abc " and "abc" encrypt the same UTF-8
            // bytes.
            val encrypted = RsaUtil.encrypt(plain.trim().toByteArray(Charsets.UTF_8), rsaPubKey)
            logger.debug("encryptSensitiveData result $encrypted")
            return encrypted
        }
        throw Exception("resources is missing")
    }
}
