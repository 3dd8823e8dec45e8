/*
 * Consumes only BACK, returning true so it cannot cancel the dialog; all other keys pass on.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface
import android.view.KeyEvent

internal object RoomBackKeyHandler : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK
}
