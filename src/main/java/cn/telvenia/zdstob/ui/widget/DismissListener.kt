/*
 * Stateless button listener that only dismisses whichever dialog delivered the click.
 */
package cn.telvenia.zdstob.ui.widget

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
