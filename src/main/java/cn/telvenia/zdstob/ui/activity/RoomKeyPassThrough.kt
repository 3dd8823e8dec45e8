package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface
import android.view.KeyEvent

/** Passes all key events through without consuming them. */
internal object RoomKeyPassThrough : DialogInterface.OnKeyListener {
    /**
     * Returning false leaves BACK to the dialog's default cancel handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
