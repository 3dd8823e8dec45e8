/*
 * Dismisses the dialog on any button click; a null dialog does nothing.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface

internal object RoomCancelDismissClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
