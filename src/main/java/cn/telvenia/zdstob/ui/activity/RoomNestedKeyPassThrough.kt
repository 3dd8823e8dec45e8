/*
 * Returns false for every key, BACK included, so the dialog applies its default handling.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface
import android.view.KeyEvent

internal object RoomNestedKeyPassThrough : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
