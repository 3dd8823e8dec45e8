/*
 * Completes the second step of a scrip-based login against LoginApi for a CaseListView.
 * createVerifCode asks the server to send a code for the scrip, and loginWithVerificationCode
 * exchanges the scrip and code for a JWT. A successful exchange goes through
 * handleLoginCredential, which decodes the payload with parseJwtPayload, writes the same
 * preference keys as the password login, initialises JPush and then reports success. Both requests
 * return early, only logging, when the scrip is null, and both show and dismiss the spinner in
 * their callbacks.
 */
package cn.telvenia.zdstob.presenter

import android.util.Base64

import cn.jpush.android.api.JPushInterface
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.caseview.CaseListView
import cn.telvenia.zdstob.ui.bean.LoginCredentialResult
import cn.telvenia.zdstob.ui.bean.VerificationCodeResult
import cn.telvenia.zdstob.ui.service.api.LoginApi
import cn.telvenia.zdstob.util.PreferenceStore

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

import io.reactivex.disposables.Disposable

import java.nio.charset.Charset

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class VerificationLoginPresenter(baseUrl: String, view: CaseListView) : BasePresenter<LoginApi, CaseListView>(baseUrl, view) {

  override fun getServiceClass(): Class<LoginApi> {
    return LoginApi::class.java
  }

  /**
   * Returns the decoded middle segment of a dotted token, or null only when that segment is empty.
   * With fewer than two dots the substring call throws instead, and bytes that are not JSON are
   * left to JSON.parseObject.
   */
  private fun parseJwtPayload(token: String): JSONObject? {
    val firstIndex = token.indexOf(".")
    val lastIndex = token.lastIndexOf(".")
    val encodedPayloadData = token.substring(firstIndex + 1, lastIndex)

    if (encodedPayloadData.isEmpty()) {
      return null
    }

    // Converts URL-safe Base64 characters to the standard alphabet before decoding.
    val jwtBytes = Base64.decode(encodedPayloadData.replace("_", "/").replace("-", "+"), Base64.DEFAULT)
    val ret = JSON.parseObject(String(jwtBytes, Charset.defaultCharset()))
    logger.debug("token json: " + ret)
    return ret
  }

  fun createVerifCode(scrip: String?) {
    if (scrip == null) {
      logger.error("createVerifCode error, scrip is missing")
      return
    }

    val json = JSONObject().apply {
      put("scrip", scrip)
    }

    val callback = object : ResponseCallback<VerificationCodeResult> {
      override fun onNext(t: VerificationCodeResult?) {
        view?.dismissLoading()
        // A reply without a phone number is treated as a server fault. With a number,
        // showResult(true, …) reports where the code was sent.
        if (t == null || t.mobilePhone == null) {
          view?.showToast("服务器异常")
        } else {
          view?.showResult(true, "验证码已发送到 ${t.mobilePhone}")
        }
      }

      override fun onSubscribe(d: Disposable?) {
        view?.showLoading()
      }

      override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
        view?.dismissLoading()
        if (dataEx == null) {
          logger.error("createVerifCode unexpected error")
        } else {
          logger.error("createVerifCode status: ${dataEx.code} error: ${dataEx.msg}")

          // Every message is toasted first, and 412 then toasts it again and calls close. 429
          // and 500 report through showResult(true, …), the same flag as a sent code, and other
          // codes report false.
          dataEx.msg?.let { view?.showToast(it) }

          when (dataEx.code) {
            412 -> {
              view?.showToast(dataEx.msg)
              view?.close()
            }

            429, 500 -> {
              view?.showResult(true, dataEx.msg)
            }

            else -> {
              view?.showResult(false, dataEx.msg)
            }
          }
        }
      }

      override fun complete() {

      }
    }

    rxHelper!!.subscribeWithLifecycle(service?.requestVerificationCode(json), view?.lifecycleProvider, callback)
  }

  /**
   * verifCode is sent as given, with no check for empty text.
   */
  fun loginWithVerificationCode(scrip: String?, verifCode: String) {
    if (scrip == null) {
      logger.error("loginWithVerificationCode error, scrip is missing")
      return
    }

    val json = JSONObject().apply {
      put("scrip", scrip)
      put("code", verifCode)
    }

    val callback = object : ResponseCallback<LoginCredentialResult> {
      override fun onNext(t: LoginCredentialResult?) {
        view?.dismissLoading()
        // Loading is dismissed before the reply is checked, so a null jwt ends with just a toast
        // and no stored session.
        if (t == null || t.jwt == null) {
          view?.showToast("服务器异常")
          return
        }
        logger.info("loginWithVerificationCode success")
        handleLoginCredential(t)
      }

      override fun onSubscribe(d: Disposable?) {
        view?.showLoading()
      }

      override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
        view?.dismissLoading()
        if (dataEx == null) {
          logger.error("loginWithVerificationCode unexpected error")
        } else {
          logger.error("loginWithVerificationCode error: ${dataEx.msg}")

          dataEx.msg?.let { view?.showToast(it) }
        }
      }

      override fun complete() {
      }
    }
    rxHelper!!.subscribeWithLifecycle(service?.loginWithCredentials(json), view?.lifecycleProvider, callback)
  }

  /**
   * Stores token, userId, role and EXPIRES_IN before initialising JPush, and calls onLoginSuccess
   * last. If the payload segment is empty, it logs and returns, leaving preferences untouched and
   * the view with no success call. A missing exp is stored as 0.
   */
  private fun handleLoginCredential(result: LoginCredentialResult) {
    val jwt = result.jwt
    val payload = parseJwtPayload(jwt)
    if (payload == null) {
      logger.error("handle login credential error")
      return
    }

    PreferenceStore.putString("token", jwt)
    PreferenceStore.putString("userId", payload.getString("sub"))
    PreferenceStore.putString("role", payload.getString("role"))
    PreferenceStore.putLong("EXPIRES_IN", payload.getLongValue("exp"))

    LoggerProvider.getLogger().error("initJPush")
    JPushInterface.setDebugMode(true)
    JPushInterface.init(MyApplication.getInstance());

    view?.onLoginSuccess()
  }
}
