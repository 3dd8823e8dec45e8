/*
 * Sends account logins through LoginApi and turns the replies into stored session data and calls
 * on the CertificateView. login posts the password as given, decodes the middle segment of the
 * returned token and writes token, role, expiry and subject to PreferenceStore before reporting
 * success. loginForScrip posts an RSA-encrypted password and passes the returned scrip on to the
 * verification step. Both build their callbacks locally and subscribe them through rxHelper, tied
 * to the view's lifecycle provider, so every view update happens inside those callbacks.
 */
package cn.telvenia.zdstob.presenter

import android.content.DialogInterface
import android.util.Base64

import cn.jpush.android.api.JPushInterface
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.config.SessionManager
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.caseview.CertificateView
import cn.telvenia.zdstob.ui.bean.LoginResult
import cn.telvenia.zdstob.ui.bean.LoginScripResult
import cn.telvenia.zdstob.ui.service.api.LoginApi
import cn.telvenia.zdstob.util.PreferenceStore
import cn.telvenia.zdstob.util.RsaUtil

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import io.reactivex.disposables.Disposable

import java.nio.charset.Charset

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class LoginPresenter(baseUrl: String, view: CertificateView?) : BasePresenter<LoginApi, CertificateView>(baseUrl, view) {

    /**
     * Names LoginApi as the service type; the login and loginWithScrip calls below are made on
     * that service.
     */
    override fun getServiceClass(): Class<LoginApi> {
        return LoginApi::class.java
    }

    /**
     * forceLogin is added to the body only when true, so a normal attempt sends just account and
     * password. useYhlServer does not change the request; it changes only the spinner and what
     * happens after a successful reply.
     */
    fun login(account: String, pwd: String, useYhlServer: Boolean, forceLogin: Boolean) {
        val json = JSONObject().apply {
            put("account", account)
            put("password", pwd)
            if (forceLogin) {
                put("forceLogin", true)
            }
        }

        val callback = object : ResponseCallback<LoginResult> {
            override fun onNext(t: LoginResult?) {
                // t!! throws if the reply is null. The token needs at least two dots: with none,
                // substring(0, -1) throws, and with one, the start passes the end and it throws as
                // well.
                val token = t!!.token
                // For "h.p.s", firstIndex is 1 and lastIndex is 3, so substring(2, 3) gives "p",
                // the middle segment.
                val firstIndex = token.indexOf(".")
                val lastIndex = token.lastIndexOf(".")
                // payload part of the JWT
                val encoded = token.substring(firstIndex + 1, lastIndex)

                // An empty middle segment, as in "h..s", skips everything below, so nothing is
                // stored and onLoginSuccess is not called.
                if (encoded.isNotEmpty()) {
                    // Maps the URL-safe alphabet back to the standard one ('_' to '/', '-' to '+')
                    // so that Base64.DEFAULT can decode it.
                    val jwtBytes = Base64.decode(encoded.replace("_", "/").replace("-", "+"), Base64.DEFAULT)
                    val json = JSON.parseObject(String(jwtBytes, Charset.defaultCharset()))

                    logger?.error("token json:" + json)
                    LoggerProvider.getLogger().error("initJPush")
                    JPushInterface.setDebugMode(true)
                    JPushInterface.init(MyApplication.getInstance());

                    PreferenceStore.putString("token", token)
                    PreferenceStore.putString("role", json.getString("role"))
                    // getLongValue gives 0 when exp is absent, so EXPIRES_IN is stored as 0 in
                    // that case.
                    PreferenceStore.putLong("EXPIRES_IN", json.getLongValue("exp"))
                    PreferenceStore.putString("userId", json.getString("sub"))
                    // The session is cleared only after insuranceBaseUrl points at the new server.
                    // The flag keeps that choice in preferences.
                    if (useYhlServer) {
                        logger?.error("111 ApiUrl.BASE_URL:" + ApiUrls.insuranceBaseUrl);
                        ApiUrls.insuranceBaseUrl = ApiUrls.appServerUrl;
                        logger?.error("222 ApiUrl.BASE_URL:" + ApiUrls.insuranceBaseUrl)
                        PreferenceStore.putBoolean("login_server_is_yhl", true);
                        SessionManager.clearSession();
                    }
                    view?.onLoginSuccess(useYhlServer)
                    view?.dismissLoading()
                }
            }

            override fun onSubscribe(d: Disposable?) {
                // With useYhlServer the spinner is not shown here; on success that flag is passed
                // to onLoginSuccess instead.
                if (!useYhlServer) {
                    view?.showLoading()
                }
            }

            override fun complete() {

            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                val code = dataEx.code
                logger?.error("dataEx:" + dataEx.msg + ",forceLogin:" + forceLogin)
                view?.dismissLoading()
                // Only this status with this exact message asks whether to force the login, and no
                // toast is shown then. Any other error toasts its message, if there is one,
                // whatever forceLogin is.
                if (code == 409 && "账号已登录，请先退出之前登录的账号" == dataEx.msg)
                    view?.showForceLoginDialog()
                else {
                    if (forceLogin) {
                        dataEx.msg?.let {
                            view?.showToast(it)
                        }
                    } else {
                        dataEx.msg?.let {
                            view?.showToast(it)
                        }
                    }
                }
            }
        }

        rxHelper!!.subscribeWithLifecycle(service?.login(json), view?.lifecycleProvider, callback)
    }

    /**
     * The body carries the RSA-encrypted password, and the reply is a scrip for the verification
     * step rather than a token, so the only thing stored here is the password-change flag.
     */
    fun loginForScrip(account: String, pwd: String) {
        val json = JSONObject().apply {
            put("account", account)
            // encryptPassword runs while the body is built, so a missing view throws before the
            // flag below is written or any request is made.
            put("password", encryptPassword(pwd))
        }

        // Uses the untrimmed length: an 8-character password stores true and a 9-character one
        // false, and "12345678 " with a trailing space counts as 9 even though only 8 characters
        // are encrypted.
        PreferenceStore.putBoolean("force_password_change", pwd.length < 9)

        val callback = object : ResponseCallback<LoginScripResult> {
            override fun onNext(t: LoginScripResult?) {
                view?.dismissLoading()
                if (t?.scrip == null) {
                    view?.showToast("服务器异常")
                    return
                }
                logger.info("Got login scrip " + t.scrip)

                // When the server reports that the account is already logged in, navigation waits
                // for the user to confirm; the same scrip is passed either way.
                if (t.isLoggedIn) {
                    view?.showConfirmDialog(DialogInterface.OnClickListener { _, _ ->
                        view?.navigateToVerification(t.scrip)
                    })
                } else {
                    view?.navigateToVerification(t.scrip)
                }
            }

            override fun onSubscribe(d: Disposable?) {
                view?.showLoading()
            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                view?.dismissLoading()
                if (dataEx == null) {
                    logger.error("loginForScrip unexpected error")
                } else {
                    logger.error("loginForScrip error: ${dataEx.msg}")

                    dataEx.msg?.let { view?.showToast(it) }
                }
            }

            override fun complete() {
            }
        }

        rxHelper!!.subscribeWithLifecycle(service?.loginWithScrip(json), view?.lifecycleProvider, callback)
    }

    /**
     * Loads the public key from the rsa_1024_pub.pem asset on every call and encrypts the trimmed
     * UTF-8 bytes. The string RsaUtil.encrypt returns becomes the password field.
     */
    private fun encryptPassword(s: String): String {
        val resources = view?.getResources() ?: throw Exception("resources is missing")
        val pubkey = RsaUtil.loadPublicKey(resources.assets.open("rsa_1024_pub.pem"))
        return RsaUtil.encrypt(s.trim().toByteArray(Charsets.UTF_8), pubkey).also {
            logger.debug("encryptSensitiveData done")
        }
    }
}
