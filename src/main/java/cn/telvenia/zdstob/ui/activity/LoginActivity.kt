/*
 * Drives the login screen: the account and password fields enable the two buttons, and each button
 * or the keyboard's Go action sends a login through LoginPresenter. The presenter calls back
 * through the CertificateView methods here, which open the two-factor screen with a scrip, show a
 * dialog for an account in use elsewhere, or route to a case screen after success. initData
 * fetches app configuration, which sets the caseHistoryEnabled flag read by onLoginSuccess, then
 * starts an update check that carries the stored token. Except on the app-server branch of
 * loginInternal, the password is RSA-encrypted with a public key from the assets before it is
 * sent.
 */
package cn.telvenia.zdstob.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.caseview.CertificateView
import cn.telvenia.zdstob.presenter.CaseUploadPresenter
import cn.telvenia.zdstob.presenter.LoginPresenter
import cn.telvenia.zdstob.update.FileDownloader
import cn.telvenia.zdstob.update.ToastUpdateListener
import cn.telvenia.zdstob.update.UpdateOptions
import cn.telvenia.zdstob.ui.bean.AppConfigBean
import cn.telvenia.zdstob.util.AppUtils
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.RsaUtil
import cn.telvenia.zdstob.util.PreferenceStore
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.yhl_activity_login.*
import org.lzh.framework.updatepluginlib.UpdateBuilder
import org.lzh.framework.updatepluginlib.UpdateConfig
import org.lzh.framework.updatepluginlib.impl.DefaultInstallStrategy
import org.lzh.framework.updatepluginlib.model.CheckEntity
import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class LoginActivity : BaseActivity<LoginPresenter>(), CertificateView, View.OnClickListener {

    /**
     * Runs the scrip flow of doLogin, which validates input first, unlike the btn_login listener.
     */
    private val nextClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            doLogin()
        }
    }

    override fun onClick(v: View?) {
        // btn_login always goes through loginInternal with useYhlServer false, so its password
        // takes the RSA-encrypted branch.
        if (v?.id == R.id.btn_login) {
            loginInternal(presenter, false)
        }
    }

    private val inputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Both buttons are enabled only while account and password are both non-blank; length is
        // not checked here, so the click paths still validate it.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            findViewById<Button>(R.id.btn_login).isEnabled = isInputValid()
            findViewById<Button>(R.id.btn_next).isEnabled = isInputValid()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private var directLogin = true//是否直接登陆方式

    private var caseHistoryEnabled = true//是否展示历史记录入口

    override fun createPresenter(): LoginPresenter? {
        return LoginPresenter(ApiUrls.insuranceBaseUrl, this)
    }

    override fun getLayoutId(): Int = R.layout.yhl_activity_login

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        setTitleWithColor(getString(cn.telvenia.zdstob.R.string.app_name), R.color.primary)
        setToolbarTitleColor(resources.getColor(R.color.ghostwhite))
        setBackButtonVisible(false)
        toolbar?.navigationIcon = null
        setupToolbar()

        findViewById<TextView>(R.id.tv_version).text = "v${AppUtils.getVersionName(this)}"

        findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(nextClickListener)

        findViewById<EditText>(R.id.edit_account).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.edit_password).addTextChangedListener(inputWatcher)
        findViewById<EditText>(R.id.edit_password)
                .setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_GO -> {
                            // directLogin starts true, so Go takes the same scrip path as btn_next
                            // unless the flag is changed.
                            if (directLogin) {
                                doLogin()
                            } else {
                                loginInternal(presenter, false)
                            }
                            true
                        }
                        else -> false
                    }
                }
    }

    /**
     * Shows a toast and returns false on the first failure: a blank account, then a password that
     * is blank or under 6 characters, e.g. "12345" fails and "123456" passes.
     */
    private fun validateInput(): Boolean {
        val account = edit_account.text.toString()
        val password = edit_password.text.toString()
        if (account.isBlank()) {
            showToast("请输入账号")
            return false
        }

        if (password.isBlank() || password.length < 6) {
            showToast("密码长度最少6位，最长20位")
            return false
        }
        return true
    }

    private fun isInputValid(): Boolean {
        val account = edit_account.text.toString()
        val password = edit_password.text.toString()
        if (account.isBlank()) {
            return false
        }

        if (password.isBlank()) {
            return false
        }
        return true
    }

    private fun doLogin() {
        if (!validateInput()) {
            return
        }
        // The account is sent untrimmed on this path; loginForScrip trims and RSA-encrypts the
        // password.
        presenter?.loginForScrip(edit_account.text.toString(), edit_password.text.toString())
    }

    override fun initData() {
        // The result list is not read; onNext checks the application-wide appConfigMap instead.
        // Any value other than the string "false" keeps the history entry on, and a missing key or
        // an error leaves caseHistoryEnabled at its default of true.
        CaseUploadPresenter(null).loadAppConfig(object : ResponseCallback<List<AppConfigBean>> {
            override fun onSubscribe(disposable: Disposable?) {
            }

            override fun onNext(result: List<AppConfigBean>?) {
                if (MyApplication.getInstance().appConfigMap.containsKey("caseHistory")) {
                    val caseHistory = MyApplication.getInstance().appConfigMap.getValue("caseHistory")
                    caseHistoryEnabled = caseHistory != "false"
                    logger.error("caseHistory:${caseHistoryEnabled}")
                }
            }

            override fun complete() {
            }

            override fun onError(error: ExceptionHandle.ResponeThrowable?) {
            }
        })
        // Called right after the config request is started, not from its callback, so the update
        // check does not wait for the config result.
        initUpdateChecker()
    }

    /**
     * After the normal back handling, cancels every TimerHelper timer and unregisters all RxBus
     * subscribers.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        TimerHelper.cancelAll()
        RxBus.getInstance().unregisterAll()
    }


    private fun initUpdateChecker() {
        val checkCallback: ToastUpdateListener = ToastUpdateListener(this);
        val config: UpdateConfig = UpdateConfig.getConfig();
        val entity: CheckEntity = config.checkEntity;
        // The check reuses the shared UpdateConfig entity, so the bearer token from
        // PreferenceStore is written into its headers before each check; ToastUpdateListener
        // reports both the check and the download.
        entity.headers["Authorization"] = "Bearer ${PreferenceStore.getToken()}"
        var update: UpdateBuilder = UpdateBuilder.create(config);
        update.setCheckCallback(checkCallback);
        update.setDownloadCallback(checkCallback);
        update.setUpdateStrategy(UpdateOptions());
        update.setInstallStrategy(DefaultInstallStrategy());
        update.setDownloadWorker(FileDownloader::class.java);
        update.check();
    }

    /**
     * Clears both fields before opening TwoFactorAuthActivity, passing the scrip under the key
     * loginScrip.
     */
    override fun navigateToVerification(loginScrip: String) {
        edit_account.text.clear()
        edit_password.text.clear()
        val bundle: Bundle = Bundle();
        bundle.putString("loginScrip", loginScrip);
        IntentUtil.startActivity(this, TwoFactorAuthActivity::class.java, bundle)
    }

    override fun showForceLoginDialog() {
        // The password is encrypted when the dialog is built, so confirming sends the value typed
        // at that moment; the account is sent untrimmed, with useYhlServer false and the last
        // argument true.
        val publicKey = resources.assets.open("rsa_1024_pub.pem").let { RsaUtil.loadPublicKey(it) }
        val pwd = RsaUtil.encrypt(edit_password.text.toString().trim().toByteArray(), publicKey)
        AlertDialog.Builder(this)
                .setMessage("账户在其他设备登录，是否继续吗？")
                .setNegativeButton("取消", NoopDialogListener())
                .setPositiveButton("继续", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        presenter?.login(edit_account.text.toString(), pwd, false, true)
                    }
                })
                .create()
                .show()
    }

    /**
     * Does nothing on click; the button's default dismissal closes the dialog.
     */
    private class NoopDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    override fun onLoginSuccess(useYhlServer: Boolean) {
        // An app-server login opens the case list and leaves this screen in place. Otherwise the
        // coadjuster role takes priority over the history flag, and the top activity is finished.
        if (useYhlServer) {
            IntentUtil.startActivity(this, YHLCaseListActivity::class.java)
        } else {
            var role = PreferenceStore.getString("role")
            // A substring match, so any stored role text containing b-coadjuster selects
            // CoadJusterActivity.
            if (role.contains("b-coadjuster")) {
                IntentUtil.startActivity(this, CoadJusterActivity::class.java)
            } else if (caseHistoryEnabled) {
                IntentUtil.startActivity(this, CaseIndexActivity::class.java)
            } else {
                IntentUtil.startActivity(this, YHLCaseListActivity::class.java)
            }
            MyApplication.getInstance().finishTopActivity()
        }
    }

    private fun loginInternal(presenter: LoginPresenter?, useYhlServer: Boolean) {
        var pwd: String
        var password = edit_password.text.toString()
        // Only a non-blank password shorter than 6 characters is rejected here; an empty one
        // passes on to the presenter.
        if (password.length < 6 && !password.isNullOrBlank()) {
            showToast("密码长度最少6位，最长20位")
            return
        }
        // The plain trimmed password is used only when useYhlServer is true and appBaseUrl lacks
        // "internal"; otherwise it is encrypted. Both callers shown pass false, so they take the
        // encrypted branch.
        if (useYhlServer && !ApiUrls.appBaseUrl.contains("internal")) {
            pwd = edit_password.text.toString().trim()
        } else {
            val publicKey = resources.assets.open("rsa_1024_pub.pem").let { RsaUtil.loadPublicKey(it) }
            pwd = RsaUtil.encrypt(edit_password.text.toString().trim().toByteArray(), publicKey)
        }
        presenter?.login(edit_account.text.toString().trim(), pwd, useYhlServer, false)
    }

    /**
     * Unlike showForceLoginDialog, the confirm action comes from the caller; cancelling only
     * closes the dialog.
     */
    override fun showConfirmDialog(onConfirm: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage("账户在其他设备登录，是否继续吗？")
                .setNegativeButton("取消", CancelDialogListener())
                .setPositiveButton("继续", onConfirm)
                .create()
                .show()
    }

    private class CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
