/*
 * Builds a full-width case dialog with a message, an optional cancel button, a primary button and
 * a close icon. configureWindow sizes the window to the screen width and the content height and
 * makes the close icon dismiss the dialog. Each setter returns the dialog so that calls can be
 * chained.
 */
package cn.telvenia.zdstob.dialog

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseDialog
import com.ruffian.library.widget.RTextView

class CaseDialog(context: Context, themeResId: Int) : BaseDialog(
    context, themeResId
), View.OnClickListener {
    override fun initViews() {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_case_info
    }

    /**
     * Width is read in pixels from the default display's metrics, and height wraps the layout
     * content.
     */
    override fun configureWindow() {
        val windowManager = context!!
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val widthPixels = DisplayMetrics().also {
            windowManager.defaultDisplay.getMetrics(it)
        }.widthPixels
        val attributes = window?.attributes
        attributes?.width = widthPixels
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
        findViewById<View>(R.id.iv_close).setOnClickListener(this)
    }

    fun setCancelButton(
        name: String,
        listener: View.OnClickListener
    ): CaseDialog {
        // The cancel button is only made visible when a label and a listener are set for it.
        findViewById<TextView>(R.id.tv_cancel_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel_btn).text = name
        findViewById<TextView>(R.id.tv_cancel_btn).setOnClickListener(listener)
        return this
    }

    fun setUploadButton(
        name: String,
        listener: View.OnClickListener
    ): CaseDialog {
        findViewById<RTextView>(R.id.tv_upload_btn).text = name
        findViewById<RTextView>(R.id.tv_upload_btn).setOnClickListener(listener)
        return this
    }

    fun setMessage(message: String): CaseDialog {
        findViewById<TextView>(R.id.tv_case_name).text = message
        return this
    }

    /**
     * true shows the close icon; false removes it from the layout with GONE.
     */
    fun setCloseVisible(visible: Boolean): CaseDialog {
        if (visible) {
            findViewById<View>(R.id.iv_close).visibility = View.VISIBLE
        } else if (!visible) {
            findViewById<View>(R.id.iv_close).visibility = View.GONE
        }
        return this
    }

    /**
     * Only the close icon is handled here; the other buttons use the listeners passed to their
     * setters.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.iv_close) {
            this.dismiss()
        }
    }
}
