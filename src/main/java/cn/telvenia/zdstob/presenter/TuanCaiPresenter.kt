/*
 * Loads one page of the list through CaseListApi and hands it to TuanCaiView. rxHelper?. is used
 * here, so a null helper skips the request without throwing.
 */
package cn.telvenia.zdstob.presenter

import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.caseview.TuanCaiView
import cn.telvenia.zdstob.ui.bean.TuanCaiListBean
import cn.telvenia.zdstob.ui.service.api.CaseListApi

import io.reactivex.disposables.Disposable

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class TuanCaiPresenter(baseView: TuanCaiView) : BasePresenter<CaseListApi, TuanCaiView>(baseView) {

    override fun getServiceClass(): Class<CaseListApi> {
        return CaseListApi::class.java
    }

    fun loadTuanCaiList(page: Int) {
        // The second argument is 3 for every page. Any reply, a null bean included, goes straight
        // to showData.
        rxHelper?.subscribeWithLifecycle(service?.getTuanCaiList(page, 3), view?.lifecycleProvider, object : ResponseCallback<TuanCaiListBean> {
            override fun onNext(bean: TuanCaiListBean?) {
                view?.showData(bean)
            }

            override fun onSubscribe(disposable: Disposable?) {
            }

            override fun complete() {
            }

            override fun onError(dataEx: ExceptionHandle.ResponeThrowable?) {
                // On failure the refresh indicator stops first. A toast follows only when both the
                // error and its message are non-null.
                view?.stopRefresh()
                dataEx?.let {
                    it.msg?.let {
                        view?.showToast(it)
                    }
                }

            }
        })
    }
}
