/*
 * Returns true for BACK so the dialog consumes it and stays open; other keys get default handling.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface
import android.view.KeyEvent

internal object RoomBackKeyGuard : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
