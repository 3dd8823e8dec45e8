/*
 * Base activity that gives each screen built on it a presenter, a loading dialog, a progress
 * dialog, a logger and a shared toolbar. onCreate fixes the order of setup: presenter creation and
 * application registration, full-screen status bar mode, setContentView with the subclass layout,
 * the loading dialog, ButterKnife binding, toolbar setup, then the subclass hooks initView and
 * initData. Those hooks can therefore already use bound views, the toolbar and showLoading.
 * setupToolbar, setStatusBarColor, setToolbarTitleColor and hideDivider look up toolbar views by
 * id and skip their work when the layout lacks them. onDestroy detaches the presenter and
 * dismisses both dialogs before the superclass runs.
 */
package cn.telvenia.zdstob.base

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.ui.dialog.LoadingDialog
import butterknife.ButterKnife
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.log.Logger
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.util.StatusBarUtil
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * MyActivity基类
 */
abstract class BaseActivity<T : BasePresenter<*, *>> : RxAppCompatActivity(), BaseView {

    /**
     * Created in onCreate after setContentView; until then showLoading and dismissLoading do
     * nothing because of their null checks.
     */
    private var loadingDialog: LoadingDialog? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Set from createPresenter during onCreate and may stay null, since createPresenter may return
     * null; onDestroy detaches it only when it is non-null.
     */
    protected var presenter: T? = null
        private set

    protected var toolbar: Toolbar? = null
        private set
    private var statusBarView: View? = null

    /**
     * Holds baseContext from onCreate; showToast uses it, so it is null before onCreate.
     */
    protected var context: Context? = null
        private set


    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): T?

    /**
     * 初始化View
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    private fun registerActivity() {
        MyApplication.getInstance().addActivity(this)
    }

    /**
     * Runs during construction of every instance, before onCreate, so vector drawables from
     * resources are enabled before the layout inflates.
     */
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private fun initPresenter() {
        this.presenter = createPresenter()
    }

    /**
     * Called from onCreate after setContentView; the Toolbar's built-in title is cleared, and
     * every step here is skipped when the layout has no toolbar view.
     */
    protected fun setupToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        statusBarView = findViewById<View>(R.id.statuc_toolbar)

        if (toolbar != null) {
            applyStatusBarPadding(statusBarView)
            toolbar!!.title = ""
            setSupportActionBar(toolbar)
            if (backButtonVisible) toolbar!!.setNavigationIcon(R.drawable.left)
            toolbar!!.setNavigationOnClickListener(NavigationClickListener)
            setDefaultStatusBar(true)
        }
    }
    /**
     * Read only by setupToolbar; onCreate calls setupToolbar before initView, so a change made in
     * initView takes effect only if setupToolbar is called again.
     */
    private var backButtonVisible = true

    // setupToolbar leaves the navigation icon off once this is false
    protected fun setBackButtonVisible(visible: Boolean) {
        backButtonVisible = visible
    }

    protected fun setToolbarTitleColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(color)
    }

    //设置状态栏颜色
    protected fun setStatusBarColor(@ColorInt color: Int) {
        // Looks the views up again, so it also works before setupToolbar has run; the status bar
        // view is coloured only when the toolbar exists as well.
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        statusBarView = findViewById<View>(R.id.statuc_toolbar)
        if (toolbar != null) {
            toolbar!!.setBackgroundColor(color)
            if (statusBarView != null) {
                statusBarView!!.setBackgroundColor(color)
            }
        }
    }


    /**
     * Passes 0 as the colour id to StatusBarUtil.setStatusBarMode.
     */
    protected fun setDefaultStatusBar(isFullScreen: Boolean) {
        setStatusBarMode(isFullScreen, 0)
    }

    /**
     * runOnUiThread lets presenters call this from background threads.
     */
    override fun showToast(msg: String) {
        runOnUiThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Example: setTitleText("Home") becomes setToolbarTitle("Home", true, -1), which writes
     * toolbar_title and, because of the -1, leaves its colour unchanged.
     */
    protected fun setTitleText(title: String) {
        setToolbarTitle(title, true, -1)
    }

    override fun showLoading() {
        if(loadingDialog !=null){
            loadingDialog!!.show()
        }
    }

    override fun dismissLoading() {
        if(loadingDialog !=null){
            loadingDialog!!.setTitle("")
            loadingDialog!!.dismiss()
        }
    }

    //隐藏分割线
    protected fun hideDivider() {
        val divider = findViewById<View>(R.id.toolbar_divider)
        divider?.visibility = View.GONE
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        // Hides the keyboard only when some view in this window has focus, using that view's
        // window token.
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        MyApplication.getInstance().removeActivity(this)
    }

    /**
     * The layout must be set before ButterKnife.bind and setupToolbar look up views, and the
     * loading dialog must exist before initView and initData so those hooks can call showLoading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = LoggerProvider.getLogger()
        this.context = baseContext
        initPresenter()
        registerActivity()
        //默认全屏状态栏
        setDefaultStatusBar(true)
        setContentView(getLayoutId())
        loadingDialog = LoadingDialog(this, R.style.dialog_loading)
        ButterKnife.bind(this)
        initPresenter()
        //设置标题头
        setupToolbar()
        initView()
        initData()
        // Created last; touching outside it does not cancel it.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setCanceledOnTouchOutside(false)
    }

    /**
     * Assigned at the start of onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var logger: Logger


    /**
     * The presenter is detached and both dialogs are dismissed before super.onDestroy tears the
     * activity down.
     */
    override fun onDestroy() {
        if (null != presenter) {
            presenter!!.detachView()
        }
        loadingDialog?.dismiss()
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * 弹出软键盘
     */
    fun showSoftInput(et: View) {
        val imm = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et, 0)
    }

    /**
     * 标准模式标题
     */
    protected fun setTitleWithColor(title: String, @ColorRes titleColor: Int) {
        setToolbarTitle(title, true, titleColor)
    }

    /**
     * With isStandardModel true, a titleColor of -1 keeps the current colour, and any other value
     * is passed to resources.getColor as a resource id; a layout without toolbar_title throws at
     * the cast. With false, the Toolbar's own title is set and titleColor is applied directly as a
     * colour value.
     */
    @SuppressLint("ResourceType")
    protected fun setToolbarTitle(toolbarTitle: String, isStandardModel: Boolean, @ColorInt titleColor: Int) {
        if (isStandardModel) {
            val titleTV: TextView
            titleTV = findViewById<TextView>(R.id.toolbar_title) as TextView
            titleTV.text = toolbarTitle
            logger?.error("color:" + titleColor)
            if (titleColor != -1) {
                logger?.error("coming")
                titleTV.setTextColor(resources.getColor(titleColor))
            }
        } else {
            toolbar = findViewById<Toolbar>(R.id.toolbar)
            if (toolbar != null) {
                toolbar!!.title = toolbarTitle
                toolbar!!.setTitleTextColor(titleColor)
            }
        }
    }

    protected fun setStatusBarMode(isFullScreen: Boolean, colorId: Int) {
        StatusBarUtil.setStatusBarMode(this, isFullScreen, colorId)
    }

    /**
     * 以状态栏高度作为padding top，适配到toolbar
     */
    protected fun applyStatusBarPadding(statusBar: View?) {
        // Pads only on API 21 and up, setting the top padding to the status bar height so the
        // toolbar content sits below a full-screen status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBar != null) {
            statusBar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        }
    }

    /**
     * 展示fragment
     *
     * @param fragment
     * @param id
     */
    open fun replaceFragment(fragment: Fragment?, @IdRes id: Int) {
        // Replaces whatever fragment occupies container id; a null fragment throws at the !!.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(id, fragment!!)
        transaction.commit()
    }

    /**
     * One object shared by every activity; it holds no activity reference and delegates to
     * MyApplication's finishTopActivity.
     */
    private object NavigationClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            MyApplication.getInstance().finishTopActivity()
        }
    }

    /**
     * Presenters bind Rx streams to this activity through this provider, since RxAppCompatActivity
     * implements LifecycleProvider.
     */
    override val lifecycleProvider: LifecycleProvider<*>
        get() = this
}
