/*
 * Runs the second login step, where the user enters a code sent to them. initData reads loginScrip
 * from the intent extras and picks the resend wait from the app config. It then asks the presenter
 * for a code through startCountDown. The presenter answers through showResult, whose timer brings
 * back the resend button when it ends. Either the login button or the keyboard's go action sends
 * the code, and onLoginSuccess picks the next screen from saved preferences.
 */
package cn.telvenia.zdstob.ui.activity

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.presenter.VerificationLoginPresenter
import cn.telvenia.zdstob.caseview.CaseListView
import cn.telvenia.zdstob.util.AppUtils
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.PreferenceStore
import cn.telvenia.zdstob.R
import kotlinx.android.synthetic.main.activity_two_factor_auth.*

class TwoFactorAuthActivity : BaseActivity<VerificationLoginPresenter>(), CaseListView {

    // Token read in initData and handed to both presenter calls; a missing token closes the
    // screen.
    private var loginScrip: String? = null
    // Held so onDestroy can cancel it; each success in showResult replaces it with a new timer.
    private var countDownTimer: CountDownTimer? = null
    private val countDownInterval = 1000L
    // 3 * 60 = 180 seconds, used both as the default wait and as the floor for a configured one.
    private val defaultDurationSeconds = 3 * 60 // 3 分钟内重发验证码
    // Wait in milliseconds: 180 * 1000 = 180000 unless initData raises it.
    private var countDownMillis = defaultDurationSeconds * 1000L

    private val loginClickListener = View.OnClickListener { submitVerifCode() }
    private val switchAccountClickListener = View.OnClickListener { close() }
    private val resendClickListener = View.OnClickListener { startCountDown() }

    private val verifCodeWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // The button needs only non-blank text; the 6-character rule is checked on submit by
            // validateVerifCode.
            btn_login.isEnabled = hasVerifCodeInput()
        }
    }

    // Returning true claims the go action; any other action returns false and gets default
    // handling.
    private val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitVerifCode()
            true
        } else false
    }

    private fun validateVerifCode(): Boolean {
        var s = edit_verif_code.text.toString()

        // Any non-blank text of 6 or more characters passes, spaces included in the count.
        if (s.isNotBlank() && s.length >= 6) return true

        showToast("验证码至少要 6 位字符")
        return false
    }

    private fun hasVerifCodeInput(): Boolean {
        return edit_verif_code.text.toString().isNotBlank()
    }

    private fun submitVerifCode() {
        if (!validateVerifCode()) return

        // The raw, untrimmed text is sent; success comes back through onLoginSuccess.
        presenter?.loginWithVerificationCode(loginScrip, edit_verif_code.text.toString())
    }

    private fun startCountDown() {
        // Shows the full wait at once, e.g. 180000 / 1000 gives "（180s）", before the request's
        // answer arrives.
        btn_resend.isEnabled = false
        btn_resend.visibility = View.GONE
        tv_count_down.visibility = View.VISIBLE
        tv_count_down.text = formatCountDown(countDownMillis / countDownInterval)
        // Also called from initData, so the first code is requested when the screen opens.
        presenter?.createVerifCode(loginScrip)
    }

    override fun onLoginSuccess() {
        // 更换密码
        val forcePasswordChange = PreferenceStore.getBoolean("force_password_change")
        // A forced password change wins; otherwise the saved role picks the screen.
        if (forcePasswordChange) {
            IntentUtil.startActivity(this, ForcePasswordChangeActivity::class.java)
        } else { // 用户
            val role = PreferenceStore.getString("role")
            // A substring check, so any role text containing "b-coadjuster" goes to
            // CoadJusterActivity.
            if (role.contains("b-coadjuster")) {
                IntentUtil.startActivity(this, CoadJusterActivity::class.java)
            } else {
                IntentUtil.startActivity(this, CaseIndexActivity::class.java)
            }
        }
        MyApplication.getInstance().finishTopActivity()
    }

    override fun getLayoutId() = cn.telvenia.zdstob.R.layout.activity_two_factor_auth

    override fun initData() {
        loginScrip = intent.extras?.getString("loginScrip")
        // Without a token nothing can be requested, so the screen closes before any countdown or
        // request.
        if (loginScrip == null) {
            close()
            return
        }
        val cache = MyApplication.getInstance().appConfigMap
        if (cache.containsKey("createVerifCodeDuration")) {
            val duration = cache.getValue("createVerifCodeDuration") as String
            // The configured seconds can only lengthen the wait: "120" gives max(180, 120) = 180
            // s, and "300" gives 300000 ms.
            countDownMillis = Math.max(defaultDurationSeconds, duration.toInt()) * 1000L
            logger.debug("Get setting createVerifCodeDuration: $countDownMillis")
        }

        startCountDown()
    }

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        val title = getString(R.string.app_name)
        setTitleWithColor(title, cn.telvenia.zdstob.R.color.black)
        setStatusBarColor(resources.getColor(cn.telvenia.zdstob.R.color.viewColor, null))
        setBackButtonVisible(false)
        toolbar?.setNavigationIcon(null)
        setupToolbar()
        tv_version.text = "v%s".format(AppUtils.getVersionName(this))
        edit_verif_code.addTextChangedListener(verifCodeWatcher)
        btn_login.setOnClickListener(loginClickListener)
        btn_switch_account.setOnClickListener(switchAccountClickListener)
        btn_resend.setOnClickListener(resendClickListener)
        edit_verif_code.setOnEditorActionListener(editorActionListener)
    }

    override fun close() {
        finish()
    }

    override fun createPresenter() = VerificationLoginPresenter(ApiUrls.insuranceBaseUrl, this)

    override fun showResult(success: Boolean, msg: String) {
        // The presenter's message is shown whether or not the request succeeded.
        tv_send_tips.text = msg
        if (success) {
            // A true flag starts the countdown (the presenter also passes it on 429 and 500). On
            // failure resend stays hidden, so the user cannot retry from here.
            countDownTimer = object : CountDownTimer(countDownMillis, countDownInterval) {
                override fun onFinish() {
                    // The label is reset to 0 and swapped back for the enabled resend button.
                    tv_count_down.text = formatCountDown(0L)
                    tv_count_down.visibility = View.GONE
                    btn_resend.visibility = View.VISIBLE
                    btn_resend.isEnabled = true
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Whole seconds, truncated: 179999 ms shows as 179.
                    tv_count_down.text = formatCountDown(millisUntilFinished / countDownInterval)
                }

            }.start()
        } else {
            btn_resend.isEnabled = false
            btn_resend.visibility = View.GONE
        }
    }

    private fun formatCountDown(seconds: Long): String {
        // %3d pads to three places, so 5 shows as "（  5s）".
        return "（%3ds）".format(seconds)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops later ticks from touching views after the screen is gone.
        countDownTimer?.cancel()
    }
}
