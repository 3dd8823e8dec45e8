/*
 * Key listener for the forced-logout dialog. It consumes no key, so default dialog key handling
 * applies.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.DialogInterface
import android.view.KeyEvent

internal object ForceLogoutKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
