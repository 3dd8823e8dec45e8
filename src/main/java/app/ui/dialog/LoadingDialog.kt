/*
 * A dialog showing the dialog_loading layout which, unlike the BaseDialog default, stays open when
 * the user touches outside it.
 */
package app.ui.dialog

import android.content.Context
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseDialog

class LoadingDialog(context: Context, themeResId: Int) : BaseDialog(context, themeResId) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initViews() {

    }

    override fun configureWindow() {
        setCanceledOnTouchOutside(false)
    }
}
