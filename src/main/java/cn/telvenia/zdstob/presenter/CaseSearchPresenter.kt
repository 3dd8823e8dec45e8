/*
 * Runs case searches, loads the current staff member and loads regions, with each request tied to
 * the view's lifecycle. The three searches share one flow: showLoading when the request
 * subscribes, then dismissLoading and showSearchResults with the returned list, or with an empty
 * list on any error. They differ only in error messages: the registNo search shows none, while the
 * area and car-number searches skip the toast for timeouts. A failed staff load shows null on the
 * view, and a failed region load is only logged.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.StaffView
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.ui.bean.CaseSearchResult
import cn.telvenia.zdstob.ui.bean.RegionResult
import cn.telvenia.zdstob.ui.bean.StaffBean
import cn.telvenia.zdstob.ui.service.api.MainApi
import cn.telvenia.zdstob.util.PreferenceStore
import io.reactivex.disposables.Disposable
import zq.com.netlibrary.DataCallback
import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback
import java.util.ArrayList

class CaseSearchPresenter(staffView: StaffView?) : BasePresenter<MainApi, StaffView>(staffView) {

    override fun getServiceClass(): Class<MainApi> = MainApi::class.java

    fun searchByRegistNo(registNo: String) {
        // rxHelper is called with ?., so a null helper turns this into a silent no-op and no
        // loading is shown.
        rxHelper?.subscribeWithLifecycle(service?.searchCasesByRegNo(registNo),
                view?.lifecycleProvider,
                object : ResponseCallback<List<CaseSearchResult>> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    override fun onNext(list: List<CaseSearchResult>) {
                        view?.dismissLoading()
                        view?.showSearchResults(list)
                    }

                    // This search shows no message on error; after the loading indicator is
                    // dismissed, the view only gets an empty list.
                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                        view?.dismissLoading()
                        view?.showSearchResults(ArrayList())
                    }

                    override fun complete() {}
                })
    }


    fun loadStaffInfo() {
        rxHelper?.subscribeWithLifecycle(service?.getCurrentUser(),
                view?.lifecycleProvider,
                object : ResponseCallback<StaffBean> {
                    override fun onNext(staffBean: StaffBean) {
                        view?.showStaff(staffBean)
                        // The bean is stored under "staff_bean" only on success, so an error
                        // leaves any earlier stored bean untouched.
                        PreferenceStore.putObject("staff_bean", staffBean)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                        // On error the view receives null, so showStaff has to accept it.
                        view?.showStaff(null)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun complete() {}
                })
    }

    fun loadRegions() {
        // Distinct region names, filled by the data callback
        var names = ArrayList<String>()
        rxHelper?.subscribeWithLifecycleAndNext(service?.getRegions(),
                view?.lifecycleProvider,
                object : ResponseCallback<List<RegionResult>> {
                    override fun onNext(list: List<RegionResult>) {
                        // The view gets both the raw region list and the names list, and names is
                        // filled only if the data callback has run first.
                        view?.showRegions(list, names)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                        // A failure is only logged. The view is not called, so it keeps what it
                        // showed before.
                        LoggerProvider.getLogger().error("error getRegionList:" + dataEx.msg)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun complete() {}
                },
                object : DataCallback<List<RegionResult>> {
                    override fun onNext(list: List<RegionResult>?) {
                        if (list != null) {
                            for (result in list) {
                                // contains scans the list and keeps first-seen order: names A, B,
                                // A give [A, B].
                                if (!names.contains(result.name)) {
                                    names.add(result.name)
                                }
                            }
                        }
                    }
                })
    }

    fun searchByAreaAndPlate(area: String, lastSixNum: String) {
        // This is the same flow as searchByRegistNo, but errors other than timeouts also show a
        // toast.
        rxHelper?.subscribeWithLifecycle(service?.searchCases(area, lastSixNum),
                view?.lifecycleProvider,
                object : ResponseCallback<List<CaseSearchResult>> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    override fun onNext(list: List<CaseSearchResult>) {
                        view?.dismissLoading()
                        view?.showSearchResults(list)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                        // Timeout errors are not shown to the user
                        if (dataEx.code != ExceptionHandle.TIMEOUT_ERROR) {
                            // A null message shows nothing, even for another error.
                            dataEx.msg?.let { view?.showToast(it) }
                        }
                        view?.dismissLoading()
                        // Results are cleared on every error, including a timeout, though no
                        // message is shown for it.
                        view?.showSearchResults(ArrayList())
                    }

                    override fun complete() {}
                })
    }

    fun searchByCarNumber(carNumber: String) {
        rxHelper?.subscribeWithLifecycle(service?.searchCasesByCarNumber(carNumber),
                view?.lifecycleProvider,
                object : ResponseCallback<List<CaseSearchResult>> {
                    override fun onSubscribe(d: Disposable) {
                        view?.showLoading()
                    }

                    override fun onNext(list: List<CaseSearchResult>) {
                        view?.dismissLoading()
                        view?.showSearchResults(list)
                    }

                    override fun onError(dataEx: ExceptionHandle.ResponeThrowable) {
                        // Timeout errors are not shown to the user
                        if (dataEx.code != ExceptionHandle.TIMEOUT_ERROR) {
                            // Here the message goes to showToast as it is, without the null check
                            // used in searchByAreaAndPlate.
                            view?.showToast(dataEx.msg)
                        }
                        view?.dismissLoading()
                        // As in the other searches, an error replaces the shown results with an
                        // empty list.
                        view?.showSearchResults(ArrayList())
                    }

                    override fun complete() {}
                })
    }
}
