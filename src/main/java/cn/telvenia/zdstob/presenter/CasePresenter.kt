/*
 * Presenter for the co-adjust case screen: each public method builds a request on the CoAdjustApi
 * `service`, subscribes to it through `rxHelper` and passes the outcome to the view. Every call
 * except logout is tied to the view's lifecycle provider. On failure, loadCaseList, updateOption
 * and updateStatus still call their view method with null so the view can reset, then toast the
 * error message when there is one. The staff profile never reaches the view; it goes into
 * PreferenceStore through StaffCallback.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.CoadJustCaseView
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean
import cn.telvenia.zdstob.ui.bean.CoadJustCaseStatusBean
import cn.telvenia.zdstob.ui.bean.StaffBean
import cn.telvenia.zdstob.ui.service.api.CoAdjustApi
import cn.telvenia.zdstob.util.PreferenceStore

import com.alibaba.fastjson.JSONObject

import io.reactivex.disposables.Disposable

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class CasePresenter(view: CoadJustCaseView?) : BasePresenter<CoAdjustApi, CoadJustCaseView>(view) {

    /**
     * Names the API interface BasePresenter is given for this presenter; every request here is
     * built on the resulting `service`.
     */
    override fun getServiceClass(): Class<CoAdjustApi> = CoAdjustApi::class.java

    fun loadCaseList() {
        rxHelper?.subscribeWithLifecycle(service?.getCoAdjustCases(), view?.lifecycleProvider, object : ResponseCallback<List<CoadJustCaseBean>> {
            override fun onSubscribe(d: Disposable?) {
            }

            override fun onNext(data: List<CoadJustCaseBean>?) {
                view?.showCases(data)
            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                // Null is sent rather than skipped, so the screen can clear or mark its list after
                // a failure; the toast appears only if an error message exists.
                view?.showCases(null)
                dataEx?.errorMessage?.let { view?.showToast(it) }
            }

            override fun complete() {
            }

        })
    }

    fun loadStaff() {
        // The view receives nothing here; StaffCallback only stores the profile.
        rxHelper?.subscribeWithLifecycle(service?.getCurrentUser(), view?.lifecycleProvider, StaffCallback())
    }

    /**
     * Logout is not bound to the view lifecycle, and its result and errors are discarded by
     * EmptyCallback. The token is taken now: the caller wipes the stored one before the request runs.
     */
    fun logout() {
        // The header is built by prefixing the stored token, so a token "abc" is sent as "Bearer
        // abc".
        rxHelper!!.subscribe(service?.logout("Bearer " + PreferenceStore.getToken()), EmptyCallback())
    }

    fun updateOption(id: Int, option: Int) {
        // The body carries both fields, so id 5 and option 1 are sent as {"id":5,"option":1}.
        val params = JSONObject()
        params["id"] = id
        params["option"] = option
        rxHelper?.subscribeWithLifecycle(service?.replyCoAdjustNotice(params), view?.lifecycleProvider, object : ResponseCallback<Any?> {
            override fun onSubscribe(d: Disposable?) {
            }

            override fun onNext(data: Any?) {
                view?.showResult(data)
            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                view?.showResult(null)
                dataEx?.errorMessage?.let { view?.showToast(it) }
            }

            override fun complete() {
            }

        })
    }

    /**
     * The position is not sent to the server. It is handed back to the view with the fetched
     * notice so the view knows which row was tapped.
     */
    fun updateStatus(id: Int, position: Int) {
        rxHelper?.subscribeWithLifecycle(service?.getCoAdjustNotice(id), view?.lifecycleProvider, object : ResponseCallback<CoadJustCaseStatusBean> {
            override fun onSubscribe(d: Disposable?) {
                // The loader is dismissed in both onNext and onError, not in complete, so each
                // result path has to close it itself.
                view?.showLoading()
            }

            override fun onNext(data: CoadJustCaseStatusBean?) {
                view?.showStatus(data, position)
                view?.dismissLoading()

            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                view?.showStatus(null, position)
                dataEx?.errorMessage?.let { view?.showToast(it) }
                view?.dismissLoading()
            }

            override fun complete() {
            }

        })
    }

    fun checkCallBackValidity(caseId: String) {
        // Here a failure is only logged; the view gets neither a null result nor a toast.
        rxHelper!!.subscribeWithLifecycle(service?.checkCallBackValidity(caseId), view?.lifecycleProvider, object : ResponseCallback<JSONObject> {
            override fun onSubscribe(d: Disposable?) {
            }

            override fun onNext(t: JSONObject) {
                view?.showJsonResult(t)
            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                logger?.error("dataEx:" + dataEx?.errorMessage)
            }

            override fun complete() {
            }

        })
    }


    /**
     * Every callback is empty, so the request's result and any error are ignored.
     */
    class EmptyCallback : ResponseCallback<Any?> {
        override fun onSubscribe(d: Disposable?) {
        }

        override fun onNext(data: Any?) {
        }

        override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
        }

        override fun complete() {
        }

    }

    // Caches the current staff profile locally
    class StaffCallback : ResponseCallback<StaffBean> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(staffBean: StaffBean) {
            // The profile is stored under "staff_bean"; because onError does nothing, a failed
            // load keeps whatever was stored before.
            PreferenceStore.putObject("staff_bean", staffBean)
        }

        override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
        }

        override fun complete() {
        }

    }

}
