/*
 * Closes the dialog whose button was clicked, as the low-battery dialog's cancel does.
 */
package cn.telvenia.zdstob.casesearch

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
