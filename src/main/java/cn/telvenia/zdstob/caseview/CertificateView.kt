/*
 * Certificate login callbacks cover a confirm dialog with a listener supplied by the caller, login
 * success with a Boolean flag, navigation to verification, a forced-login prompt, and Resources.
 */
package cn.telvenia.zdstob.caseview

import android.content.DialogInterface
import android.content.res.Resources

import cn.telvenia.zdstob.base.BaseView

interface CertificateView : BaseView {
    fun showConfirmDialog(listener: DialogInterface.OnClickListener)
    fun onLoginSuccess(useYhlServer: Boolean)
    fun navigateToVerification(scrip: String)
    fun showForceLoginDialog()
    fun getResources(): Resources
}
