package cn.telvenia.zdstob.base

import cn.telvenia.zdstob.config.RxHelper
import cn.telvenia.zdstob.config.SessionManager
import cn.telvenia.zdstob.log.Logger
import cn.telvenia.zdstob.log.LoggerProvider

/**
 * Presenter的基类，用于与View的交互
 */
abstract class BasePresenter<K, T : BaseView>() {

    protected lateinit var rxHelper: RxHelper
    protected lateinit var logger: Logger

    var service: K? = null
        private set

    protected var view: T? = null
        private set

    /**
     * getServiceClass is abstract and called here during construction, so it must not read subclass
     * fields.
     */
    constructor(view: T?) : this() {
        this.view = view
        if (null == service) {
            this.service = SessionManager.getInstance().create(getServiceClass())
        }
        this.rxHelper = RxHelper.getInstance()
        this.logger = LoggerProvider.getLogger()
    }

    /**
     * this(view) first builds a model for the default base URL; it is then replaced by one created
     * for baseUrl.
     */
    constructor(baseUrl: String, view: T?) : this(view) {
        this.service = SessionManager.getInstance().withBaseUrl(baseUrl).create<K>(getServiceClass())
    }

    protected abstract fun getServiceClass(): Class<K>

    /**
     * Only the model is cleared; the view reference stays set.
     */
    fun detachView() {
        this.service = null
    }
}
