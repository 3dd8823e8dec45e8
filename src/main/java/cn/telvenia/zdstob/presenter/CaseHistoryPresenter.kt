/*
 * Loads one page of case history for the view with a flag telling whether any entry has status 9,
 * and checks a case task by registNo. For one request the helper gets two callbacks: a data
 * callback that scans the entries and sets a local flag, and a response callback that passes the
 * bean and that flag to the view. The flag can reach the view as true only if the data callback
 * runs before onNext.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.CaseHistoryView
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean
import cn.telvenia.zdstob.ui.bean.CaseTaskCheckBean
import cn.telvenia.zdstob.ui.service.api.MainApi
import com.alibaba.fastjson.JSONObject
import io.reactivex.disposables.Disposable
import zq.com.netlibrary.DataCallback
import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class CaseHistoryPresenter(view: CaseHistoryView?) : BasePresenter<MainApi, CaseHistoryView>(view) {

    override fun getServiceClass(): Class<MainApi> = MainApi::class.java

    fun loadCaseHistory(page: Int) {
        // Set by the data callback when any history entry has status 9
        var hasStatus9 = false
        // The flag is local, so each call starts at false; a status 9 on page 1 does not carry
        // over into page 2.
        rxHelper.subscribeWithLifecycleAndNext(service?.getReplenishHistory(page),
                view?.lifecycleProvider,
                object : ResponseCallback<CaseHistoryListBean> {
                    override fun onNext(caseInfo: CaseHistoryListBean?) {
                        view?.showHistory(caseInfo, hasStatus9)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                        // A null message shows nothing, but hideLoading is called on every
                        // error.
                        dataEx?.msg?.let { view?.showToast(it) }
                        view?.hideLoading()
                    }

                    override fun onSubscribe(d: Disposable?) {}

                    override fun complete() {}
                },
            object : DataCallback<CaseHistoryListBean> {
                override fun onNext(caseInfo: CaseHistoryListBean?) {
                    // A null bean or a null data list throws here before the scan, so the flag
                    // stays false.
                    caseInfo?.data?:throw NullPointerException()
                    for (item in caseInfo.data) {
                        // The scan stops at the first match: statuses [1, 9, 9] set the flag at
                        // the second entry.
                        if (item.status == 9) {
                            hasStatus9 = true
                            break
                        }
                    }
                }

            }
        )
    }

    fun checkCaseTask(registNo: String, callback: ResponseCallback<CaseTaskCheckBean>){
        val params = JSONObject()
        params["registNo"] = registNo
        rxHelper.subscribe(service?.checkTask(params), callback)
    }

}
