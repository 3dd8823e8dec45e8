/*
 * Screen that makes the user set a new password before going on. Both password fields share one
 * watcher that enables the submit button once neither field is blank. Clicking validates length
 * and equality, then asks PasswordPresenter to update with the first field's text. When the
 * presenter reports success, the stored force-change flag is cleared and the user is sent to a
 * home screen chosen by role.
 */
package cn.telvenia.zdstob.ui.activity

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.caseview.ResourceView
import cn.telvenia.zdstob.presenter.PasswordPresenter
import cn.telvenia.zdstob.util.AppUtils
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.PreferenceStore

import kotlinx.android.synthetic.main.activity_force_password_change.*

class ForcePasswordChangeActivity : BaseActivity<PasswordPresenter>(), ResourceView {

    override fun getLayoutId(): Int {
        return R.layout.activity_force_password_change
    }

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        setTitleWithColor(getString(R.string.app_name), R.color.colorWhite)
        setStatusBarColor(resources.getColor(R.color.colorPrimaryDark, null))
        // With no back button and no navigation icon, the toolbar offers no way back from this
        // screen.
        setBackButtonVisible(false)
        toolbar?.navigationIcon = null
        setupToolbar()

        // A version name of "1.2" is shown as "v1.2".
        tv_version.text = String.format("v%s", AppUtils.getVersionName(this))

        // One watcher instance serves both fields, so a change in either one re-checks both.
        edit_password_1.addTextChangedListener(passwordWatcher)
        edit_password_2.addTextChangedListener(passwordWatcher)
        btn_change_password.setOnClickListener(changePasswordListener)
    }

    override fun initData() {
    }

    override fun onLoadComplete() {
    }

    override fun onPasswordChanged() {
        // The flag is cleared before the next screen starts.
        PreferenceStore.putBoolean("force_password_change", false)
        val role = PreferenceStore.getString("role")
        // A role such as "b-coadjuster-x" opens CoadJusterActivity; any other role, including an
        // empty one, opens CaseIndexActivity.
        if(role.startsWith("b-coadjuster")) {
            IntentUtil.startActivity(this, CoadJusterActivity::class.java)
        }else{
            IntentUtil.startActivity(this, CaseIndexActivity::class.java)
        }
        MyApplication.getInstance().finishTopActivity()
    }

    override fun createPresenter(): PasswordPresenter? {
        return PasswordPresenter(ApiUrls.insuranceBaseUrl, this)
    }


    private inner class PasswordTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {

        }

        override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
        ) {

        }

        override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
        ) {
            // The button state is recomputed on every edit, so clearing either field disables it
            // again.
            btn_change_password.isEnabled = arePasswordsEntered()
        }
    }

    private val changePasswordListener = View.OnClickListener {
        submitNewPassword()
    }

    private fun submitNewPassword() {
        // Each failing check has already shown its own toast, so nothing more is needed here.
        if (!validatePasswords())
            return
        presenter?.updatePassword(edit_password_1.text.toString())
    }

    private fun validatePasswords(): Boolean {
        val pwd1 = edit_password_1.text.toString()
        val pwd2 = edit_password_2.text.toString()
        when {
            // Nine spaces fail the blank test, and "12345678" (8 characters) fails the length
            // test.
            pwd1.isNullOrBlank() || pwd1.length < 9 -> {
                showToast("密码至少要 9 位字符")
                return false
            }
            pwd2.isNullOrBlank() || pwd2.length < 9 -> {
                showToast("密码至少要 9 位字符")
                return false
            }
            // Reached only when both passwords have at least 9 characters; "abcdefghi" against
            // "abcdefghj" gives the mismatch toast.
            pwd1 != pwd2 -> {
                showToast("两次密码不相同")
                return false
            }
            else -> {
                return true
            }
        }
    }

    private fun arePasswordsEntered(): Boolean {
        val content1 = edit_password_1.text.toString()
        val content2 = edit_password_2.text.toString()
        logger.error("pwd1, pwd2 changed")
        // Only blankness is checked here, so the button can be enabled for a short password that
        // validatePasswords later rejects.
        return !content1.isBlank() && !content2.isBlank()
    }

    private val passwordWatcher = PasswordTextWatcher()
}
