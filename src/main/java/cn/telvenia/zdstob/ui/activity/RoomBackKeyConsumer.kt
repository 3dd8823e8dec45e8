package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Returning true for BACK consumes both its down and up events, so BACK never cancels the dialog.
 */
internal object RoomBackKeyConsumer : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Intercept the BACK key; forward all other key events.
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
