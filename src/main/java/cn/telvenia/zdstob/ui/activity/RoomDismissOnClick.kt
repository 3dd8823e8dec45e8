/*
 * Dismisses the dialog on any button; a null dialog is skipped.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface

internal object RoomDismissOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
