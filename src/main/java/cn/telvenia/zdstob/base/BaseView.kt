/*
 * Screen contract for presenters: loading indicator, toasts and an Rx lifecycle provider.
 */
package cn.telvenia.zdstob.base

import com.trello.rxlifecycle2.LifecycleProvider

public interface BaseView {
    fun showLoading()

    fun dismissLoading()

    fun showToast(msg: String)

    val lifecycleProvider: LifecycleProvider<*>
}
