/*
 * Loads the cases that need upload and runs the call-back validity check for a case, showing each
 * result on the view. It also fetches server info and app config and sends logout, and none of
 * these three is tied to the view's lifecycle. Server info is saved to preferences, and its
 * fileSiteUrl becomes the backup base URL. App config goes to an optional caller callback through
 * AppConfigCallback and is copied into the application's config map by AppConfigMapCallback. Every
 * call uses rxHelper with !!, so a null helper throws instead of being skipped.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.CaseUploadView
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.ui.bean.AppConfigBean
import cn.telvenia.zdstob.ui.bean.CaseNeedUploadListBean
import cn.telvenia.zdstob.ui.common.bean.ServerInfoResult
import cn.telvenia.zdstob.ui.service.api.MainApi
import cn.telvenia.zdstob.util.PreferenceStore
import com.alibaba.fastjson.JSONObject
import io.reactivex.disposables.Disposable
import zq.com.netlibrary.DataCallback
import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class CaseUploadPresenter(caseUploadView: CaseUploadView?) : BasePresenter<MainApi, CaseUploadView>(caseUploadView) {

    override fun getServiceClass(): Class<MainApi> = MainApi::class.java

    fun loadNeedUploadList() {
        rxHelper!!.subscribeWithLifecycle(service?.getReplenishList(),
                view?.lifecycleProvider,
                object : ResponseCallback<List<CaseNeedUploadListBean>> {
                    override fun onNext(t: List<CaseNeedUploadListBean>) {
                        view?.showNeedUploadList(t)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                        // Errors are only logged; the view is not told, so its list stays as it
                        // was.
                        logger?.error("dataEx:" + dataEx?.msg)
                    }

                    override fun onSubscribe(d: Disposable?) {}

                    override fun complete() {}
                })
    }

    fun loadServerInfo() {
        rxHelper!!.subscribe(service?.getServerInfo(), ServerInfoCallback())
    }

     fun logout() {
        // EmptyCallback drops both the result and any error of this call. The token is taken now:
        // clearSession wipes the stored one before the request runs.
        rxHelper!!.subscribe(service?.logout("Bearer " + PreferenceStore.getToken()), EmptyCallback())
    }

     fun checkCallBackValidity(caseId: String) {
        rxHelper!!.subscribeWithLifecycle(service?.checkCallBackValidity(caseId),
                view?.lifecycleProvider,
                object : ResponseCallback<JSONObject> {
                    override fun onNext(t: JSONObject) {
                        // The raw JSON response is handed to the view as it is, with no parsing
                        // here.
                        view?.showUploadJson(t)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                        logger?.error("dataEx:" + dataEx?.msg)
                    }

                    override fun onSubscribe(d: Disposable?) {}

                    override fun complete() {}
                })
    }

     fun loadAppConfig(callback: ResponseCallback<List<AppConfigBean>>?) {
        rxHelper!!.subscribeOnNewThread(service?.getAppConfig(),
            AppConfigCallback(callback),
            AppConfigMapCallback
        )
    }

    class AppConfigCallback(private val callback: ResponseCallback<List<AppConfigBean>>?) : ResponseCallback<List<AppConfigBean>> {
        override fun onNext(t: List<AppConfigBean>?) {
            // A null callback sends both results and errors nowhere; this does not affect
            // AppConfigMapCallback.
            if (null != callback) {
                callback.onNext(t)
            }
        }

        override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
            if (null != callback) {
                callback.onError(dataEx)
            }
        }

        override fun onSubscribe(d: Disposable?) {}

        override fun complete() {}
    }

    // Caches the loaded app config as key/value pairs in the application
    private object AppConfigMapCallback : DataCallback<List<AppConfigBean>> {
        override fun onNext(list: List<AppConfigBean>?) {
            if (list != null) {
                // The map is cleared before refilling so that keys missing from the new list are
                // removed; a null list leaves the old map in place.
                MyApplication.getInstance().appConfigMap.clear()
                for (appConfigBean in list) {
                    MyApplication.getInstance().appConfigMap.put(appConfigBean.key, appConfigBean.value)
                }
            }
        }
    }

    class ServerInfoCallback : ResponseCallback<ServerInfoResult> {
        override fun onNext(serverInfoResult: ServerInfoResult?) {
            PreferenceStore.putObject("SERVER_INFO_RESULT", serverInfoResult)
            // A null result sets the backup URL to null. Errors are ignored below, so they leave
            // both stored values unchanged.
            ApiUrls.insuranceBaseUrlBackup = serverInfoResult?.fileSiteUrl
        }

        override fun onSubscribe(d: Disposable?) {}

        override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {}

        override fun complete() {}
    }

    /**
     * It is typed Any so it accepts any response, and it is used where the reply does not matter,
     * as in logout.
     */
    class EmptyCallback : ResponseCallback<Any> {
        override fun onSubscribe(d: Disposable?) {}

        override fun onNext(t: Any?) {}

        override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {}

        override fun complete() {}
    }
}
