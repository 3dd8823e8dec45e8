/*
 * Base fragment that inflates the subclass layout, binds ButterKnife views, creates the presenter
 * and the loading dialog, and publishes lifecycle callbacks as FragmentEvents so Rx streams can be
 * bound to them. The callbacks run in this order: onCreateView inflates and binds, onViewCreated
 * creates the presenter and calls initView, and onActivityCreated creates the loading dialog and
 * calls initData. lifecycleSubject is the shared state behind lifecycle, bindUntilEvent and
 * bindToLifecycle, and each callback from onAttach to onDetach pushes its matching event into it.
 * onDetach detaches the presenter, which clears its service.
 */
package cn.telvenia.zdstob.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.CheckResult
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import app.ui.dialog.LoadingDialog
import butterknife.ButterKnife
import butterknife.Unbinder
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.log.Logger
import cn.telvenia.zdstob.log.LoggerProvider
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * mvp架构Fragment基类，支持RxLifecycle
 */
abstract class BaseMvpFragment<T : BasePresenter<*, *>> : Fragment(), BaseView,
    LifecycleProvider<FragmentEvent> {

    private var unbinder: Unbinder? = null
    /**
     * 控制类
     */
    protected var presenter: T? = null
        /**
         * Created in onViewCreated, once the view exists, so it is still null during onCreateView;
         * createPresenter may return null.
         */
        private set

    /**
     * 事件
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    /**
     * 本类中拿到log对象并赋值给它的子类
     */
    protected lateinit var logger: Logger

    private var viewCache: HashMap<*, *>? = null
    /**
     * Null until onActivityCreated; showLoading and dismissLoading do nothing before then.
     */
    private var loadingDialog: LoadingDialog? = null
    private var rootView: View? = null

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    /**
     * Any Exception or OutOfMemoryError while inflating or binding is printed, and the host
     * activity is finished through MyApplication. If inflation itself failed, null is returned; if
     * only bind failed, the inflated view is still returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // Assigned here, so subclasses can read the logger from initView onward but not in
            // onAttach or onCreate.
            logger = LoggerProvider.getLogger()

            val layoutId = getLayoutId()
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(layoutId, container, false)

            unbinder = ButterKnife.bind(this, rootView!!)
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplication.getInstance().finishActivity(activity)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            MyApplication.getInstance().finishActivity(activity)
        }

        if (rootView == null) {
            MyApplication.getInstance().finishActivity(activity)
        }
        return rootView
    }

    /**
     * 关联Fragment的生命周期
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initPresenter runs before initView so the view hook can already use the presenter.
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        initPresenter()
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog uses the host activity as its context, and initData runs only after it
        // exists, so initData may call showLoading.
        loadingDialog = LoadingDialog(activity!!, R.style.dialog_loading)

        //初始化数据
        initData()
    }


    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onPause() {
        super.onPause()
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onStop() {
        super.onStop()
        lifecycleSubject.onNext(FragmentEvent.STOP)
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onDestroyView() {
        // DESTROY_VIEW is pushed before unbinding, so streams bound to that event end before the
        // ButterKnife view fields are cleared.
        super.onDestroyView()
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        if (unbinder != null) {
            unbinder!!.unbind()
        }
        clearViewCache()
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
    }

    /**
     * 关联Fragment的生命周期
     */
    @CallSuper
    override fun onDetach() {
        // DETACH is pushed before super.onDetach. The presenter's detachView sets its service to
        // null, but the presenter reference itself is kept.
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        if (null != presenter) {
            presenter!!.detachView()
        }
        super.onDetach()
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

    override fun showToast(msg: String) {
        // Skipped when the fragment has no activity; runOnUiThread lets background callers use it.
        if (activity != null) {
            activity!!.runOnUiThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = activity?.currentFocus
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }


    /**
     * Returns the fragment itself, whose events come from lifecycleSubject.
     */
    override val lifecycleProvider: LifecycleProvider<*>
        get() = this

    @CheckResult
    @NonNull
    override fun lifecycle(): Observable<FragmentEvent> {
        // hide() exposes the subject as a plain Observable, so callers cannot push events; as a
        // BehaviorSubject, it replays the latest event to each new subscriber.
        return lifecycleSubject.hide()
    }

    @CheckResult
    @NonNull
    override fun <T> bindUntilEvent(@NonNull event: FragmentEvent): LifecycleTransformer<T> {
        // Example: bindUntilEvent(FragmentEvent.PAUSE) ends the stream when onPause pushes PAUSE.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    @CheckResult
    @NonNull
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // Ends the stream at the event that pairs with the latest one: a stream bound while START
        // is latest ends at STOP, and one bound after RESUME ends at PAUSE.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }


    fun initPresenter() {
        this.presenter = createPresenter()
    }

    abstract fun getLayoutId(): Int

    protected abstract fun createPresenter(): T?

    /**
     * 初始化View
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()
}
