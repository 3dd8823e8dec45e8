/*
 * Base for dialogs that set their content view, bind ButterKnife views and run subclass hooks
 * during construction, before any subclass property initializers run. configureWindow runs after
 * outside-touch cancelling is enabled, so subclasses can turn it off, as LoadingDialog does.
 */
package cn.telvenia.zdstob.base

import android.app.Dialog
import android.content.Context
import butterknife.ButterKnife
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.util.AppUtils

/**
 * Base Dialog
 */
abstract class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        LoggerProvider.getLogger()
        setContentView(getLayoutId())
        ButterKnife.bind(this)
        setCanceledOnTouchOutside(true)
        configureWindow()
        initViews()
    }

    abstract fun getLayoutId(): Int

    protected abstract fun initViews()
    protected abstract fun configureWindow()

    /**
     * 重写dismiss
     * 对context进行强制回收的，会导致各种异常
     */
    override fun dismiss() {
        // Returns silently when AppUtils.isContextAlive rejects the context; any other failure is
        // printed and swallowed.
        if (!AppUtils.isContextAlive(context)) {
            return
        }
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun show() {
        if (!AppUtils.isContextAlive(context)) {
            return
        }
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
