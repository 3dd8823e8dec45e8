/*
 * Click listener that dismisses the dialog it belongs to, whichever button was pressed.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface

internal object RoomDialogDismissClick : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
