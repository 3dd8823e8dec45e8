/*
 * Serves as the home screen after login. initView builds either a two-tab bottom bar or a single
 * case fragment, depending on the stored role. initData sets up the push alias, the realtime
 * connection, the image upload service, an update check and the RxBus listeners. Call instructions
 * from the bus share one ringtone player, vibrator and notification, while hasPendingCall and
 * kefuInfo carry a ringing call into onResume, which reopens ReverseCallActivity. The presenter
 * reports cases that need photos through showNeedUploadList and call validity through
 * showUploadJson. clearSession removes server and local login state; logout only navigates, so
 * callers pair the two.
 */
package cn.telvenia.zdstob.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.casesearch.TuanCaiCaseFragment
import cn.telvenia.zdstob.caseview.CaseUploadView
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.config.RxHelper
import cn.telvenia.zdstob.config.SessionManager
import cn.telvenia.zdstob.dialog.CaseDialog
import cn.telvenia.zdstob.event.EventConsumer
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.event.message.EventKey
import cn.telvenia.zdstob.event.message.EventPayload
import cn.telvenia.zdstob.event.message.EventSignal
import cn.telvenia.zdstob.event.message.StringPair
import cn.telvenia.zdstob.fragment.casesearch.CaseTabFragment
import cn.telvenia.zdstob.jpush.JpushService
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.presenter.CaseUploadPresenter
import cn.telvenia.zdstob.ui.bean.CaseNeedUploadListBean
import cn.telvenia.zdstob.ui.service.CallInStructEnum
import cn.telvenia.zdstob.ui.service.UploadImgService
import cn.telvenia.zdstob.ui.widget.badge.BadgeRadioButton
import cn.telvenia.zdstob.update.FileDownloader
import cn.telvenia.zdstob.update.ToastUpdateListener
import cn.telvenia.zdstob.update.UpdateOptions
import cn.telvenia.zdstob.util.FileUtil
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.NetUtil
import cn.telvenia.zdstob.util.NetworkOperator
import cn.telvenia.zdstob.util.PreferenceStore
import cn.telvenia.zdstob.util.RealtimeConnection
import cn.telvenia.zdstob.util.TaskUtils
import cn.telvenia.zdstob.util.ThreadPools
import cn.telvenia.zdstob.util.ToastUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import org.lzh.framework.updatepluginlib.UpdateBuilder
import org.lzh.framework.updatepluginlib.UpdateConfig
import org.lzh.framework.updatepluginlib.impl.DefaultInstallStrategy

/**
 * Receives presenter results through CaseUploadView. replenishDialog and mainFragment are internal
 * so other classes in this package, such as UploadClickListener, can reach them.
 */
open class CaseIndexActivity : BaseActivity<CaseUploadPresenter>(), CaseUploadView {

    private lateinit var role: String
    private lateinit var connection: RealtimeConnection
    /**
     * The same sequence number is passed to setAlias in initData and to deleteAlias in
     * clearSession.
     */
    private val aliasSequence = 102
    private lateinit var forceLogoutDialog: AlertDialog
    /**
     * Used by the notification builder and, from Android O, by the channel created in
     * initNotification, so both ids must match.
     */
    private val channelId = "mychannelb"
    /**
     * There is one fixed id, so each incoming-call notify replaces the previous notification and
     * every cancel(notificationId) removes it.
     */
    private val notificationId = 2
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var notificationManager: NotificationManager
    private lateinit var vibrator: Vibrator
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Set by notifyIncomingCall and cleared by the hangup, CallBackCancel and Kickout paths. While
     * it is true, onResume reopens ReverseCallActivity with kefuInfo.
     */
    private var hasPendingCall = false
    private var kefuInfo: String? = null
    internal var mainFragment: CaseTabFragment? = null
    private var secondaryFragment: TuanCaiCaseFragment? = null
    /**
     * Holds the checked RadioButton id, not an index. The value -1 means no tab has been shown
     * yet, so the first switch has no previous fragment to hide.
     */
    private var selectedTab = -1
    /**
     * Created once by showNeedUploadList and never set back to null, so the replenish dialog is
     * built and shown at most once per activity instance.
     */
    internal var replenishDialog: CaseDialog? = null
    private var logoutDialog: AlertDialog? = null
    /**
     * The Kickout handler overwrites the message here before each show. Because the dialog is not
     * cancelable, only the positive button closes it, and that button calls logout.
     */
    private fun createForceLogoutDialog() {
        forceLogoutDialog = AlertDialog.Builder(this)
                .setMessage("账户已在其他设备登录，您已被强制下线")
                .setPositiveButton("退出") { dialog1, id -> logout() }
                .setCancelable(false)
                .setOnKeyListener(ForceLogoutKeyListener)
                .create()
    }
    /**
     * The ringtone loops until it is stopped. Each stop site calls prepare afterwards, because a
     * stopped MediaPlayer must be prepared again before start can be called on it.
     */
    private fun initMediaPlayer() {
        mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call)
        mediaPlayer.isLooping = true
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Builds a reusable builder for the incoming-call notification. Tapping the notification
     * reopens this activity through a PendingIntent with request code 1, and FLAG_CANCEL_CURRENT
     * replaces any earlier matching one.
     */
    private fun initNotification() {
        val intent = Intent(this, CaseIndexActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationBuilder = NotificationCompat.Builder(this, channelId)
        notificationBuilder.setContentTitle(getString(R.string.app_name))
        notificationBuilder.setContentText(getString(R.string.incoming_call_desc))
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setTicker("您有一条新消息,请查看")
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        // Notification channels exist only from Android O, so on older releases the builder's
        // priority setting applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, "默认通知", importance)
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(channelId)
        }
    }

    private fun registerBusListeners() {
        RxBus.getInstance().register("uploadImgState", EventPayload::class.java,
                object : EventConsumer<EventPayload> {
                    override fun onEvent(payload: EventPayload?) {
                        runOnUiThread {
                            // When flag is true, a nonzero code is written into the progress text
                            // and a code of 0 switches to the success text. When flag is false,
                            // the failure branch below runs.
                            if (payload!!.flag) {
                                var tv_state = findViewById<TextView>(R.id.tv_upload_state)
                                tv_state!!.setText("案件图片补传中，请稍后")
                                val progressBar = findViewById<ProgressBar>(R.id.progressBar_uploading)
                                progressBar!!.setVisibility(View.VISIBLE)
                                val ll_upload_finish = findViewById<LinearLayout>(R.id.ll_upload_finish)
                                ll_upload_finish!!.setVisibility(View.VISIBLE)
                                if (payload.code == 0) {
                                    val progressBar = findViewById<ProgressBar>(R.id.progressBar_uploading)
                                    progressBar!!.setVisibility(View.GONE)
                                    tv_state = findViewById<TextView>(R.id.tv_upload_state)
                                    tv_state!!.setText("案件图片补传成功")
                                    // After 1000 ms the status text is cleared and the banner is
                                    // hidden. The failure branch uses the same "upload_finish"
                                    // timer key.
                                    TimerHelper.delay("upload_finish", 1000, object : TimerHelper.TickListener {
                                        override fun onTick() {
                                            val tv_state = findViewById<TextView>(R.id.tv_upload_state)
                                            tv_state!!.setText("")
                                            val ll_upload_finish = findViewById<LinearLayout>(R.id.ll_upload_finish)
                                            ll_upload_finish!!.setVisibility(View.GONE)
                                        }
                                    }, AndroidSchedulers.mainThread())
                                } else {
                                    tv_state!!.setText("案件图片补传中,剩余: " + payload.code + " 张")
                                }
                            } else {
                                val progressBar = findViewById<ProgressBar>(R.id.progressBar_uploading)
                                progressBar!!.setVisibility(View.GONE)
                                val tv_state = findViewById<TextView>(R.id.tv_upload_state)
                                tv_state!!.setText("图片补传失败,稍后继续上传")
                                TimerHelper.delay("upload_finish", 1000, object : TimerHelper.TickListener {
                                    override fun onTick() {
                                        val tv_state = findViewById<TextView>(R.id.tv_upload_state)
                                        tv_state!!.setText("")
                                        val ll_upload_finish = findViewById<LinearLayout>(R.id.ll_upload_finish)
                                        ll_upload_finish!!.setVisibility(View.GONE)
                                    }
                                }, AndroidSchedulers.mainThread())
                                // A failed upload also drops the queued uploads; their files stay for the next pass.
                                ThreadPools.getInstance().clearQueue()
                            }
                        }
                    }
                })
        RxBus.getInstance().register("callInstruct", StringPair::class.java, object : EventConsumer<StringPair> {
            @SuppressLint("NewApi")
            override fun onEvent(event: StringPair?) {
                // Ping instructions are not logged; every other instruction is logged together
                // with its parameter.
                if (event?.first != "Ping") {
                    logger?.error("Call inStruct:" + event?.first + ",param:" + event?.second)
                }
                when (event?.first) {
                    (CallInStructEnum.Kickout.name) -> {
                        runOnUiThread {
                            // Reads the top of the application's activity stack. Unless
                            // RoomActivity is on top, this activity is started again before the
                            // forced-logout dialog appears.
                            val activity = MyApplication.activityStack.lastElement()
                            if (null != activity) {
                                LoggerProvider.getLogger().debug("activity.componentName.className:" + activity.componentName.className)
                                if (activity.componentName.className != "cn.telvenia.zdstob.ui.activity.RoomActivity") {
                                    IntentUtil.startActivity(this@CaseIndexActivity, CaseIndexActivity::class.java)
                                }
                            }
                            // The session is torn down before the dialog shows, so the dialog's
                            // button only has to navigate, through logout.
                            clearSession()
                            // An empty parameter falls back to the default forced-logout message;
                            // otherwise the server's text is shown as it is.
                            if (TextUtils.isEmpty(event?.second)) {
                                forceLogoutDialog.setMessage("账户已在其他设备登录，您已被强制下线")
                            } else {
                                forceLogoutDialog.setMessage(event?.second)
                            }
                            forceLogoutDialog.show()

                            // Silences the call only if the player is playing. Stop followed by
                            // prepare leaves the player ready for the next start.
                            if (mediaPlayer.isPlaying) {
                                mediaPlayer.stop()
                                mediaPlayer.prepare()
                                vibrator.cancel()
                                hasPendingCall = false
                                notificationManager.cancel(notificationId)
                            }
                        }
                    }
                    (CallInStructEnum.CallBack.name) -> {

                        runOnUiThread {
                            // The instruction's second value becomes kefuInfo, which is handed on
                            // to ReverseCallActivity.
                            notifyIncomingCall(event?.second)
                        }
                    }
                    (CallInStructEnum.CallBackCancel.name) -> {

                        runOnUiThread {
                            hasPendingCall = false
                            // The toast appears only when ReverseCallActivity is in the
                            // foreground. In both cases this activity is started again after 500
                            // ms under the "closeReverse" timer key.
                            if (TaskUtils.isForeground(this@CaseIndexActivity, ReverseCallActivity::class.java.getName())) {
                                showToast(getString(R.string.call_back_cancel))
                            }
                            TimerHelper.delay("closeReverse", 500, object : TimerHelper.TickListener {
                                override fun onTick() {
                                    IntentUtil.startActivity(this@CaseIndexActivity, CaseIndexActivity::class.java)
                                }
                            }, AndroidSchedulers.mainThread())

                            notificationManager.cancel(notificationId)
                            mediaPlayer.stop()
                            mediaPlayer.prepare()
                            vibrator.cancel()
                            hasPendingCall = false
                        }
                    }
                }
            }
        })
        RxBus.getInstance().register("hangup", EventSignal::class.java,
                object : EventConsumer<EventSignal> {
                    override fun onEvent(signal: EventSignal?) {
                        // Stops ringing the same way the CallBackCancel branch does, clearing
                        // hasPendingCall and removing the notification.
                        mediaPlayer.stop()
                        mediaPlayer.prepare()
                        vibrator.cancel()
                        hasPendingCall = false
                        notificationManager.cancel(notificationId)
                    }
                }
        )
    }

    /**
     * The check compares by fully qualified class name, so moving or renaming UploadImgService
     * requires updating this string to keep the duplicate-start guard working.
     */
    private fun startUploadImgServiceIfNeeded() {
        // check whether service has started
        val flag = TaskUtils.isServiceRunning(this, "cn.telvenia.zdstob.ui.service.UploadImgService")
        logger?.error("startImgService flag:$flag")
        if (!flag) {
            startService(Intent(this, UploadImgService::class.java))
        }
    }

    /**
     * now must be non-null. It is added to fl_container on first use and only shown afterwards,
     * while old is hidden rather than removed, so its state survives tab switches.
     */
    private fun commitFragmentSwitch(now: Fragment?, old: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (now!!.isAdded) {
            transaction.show(now)
        } else {
            transaction.add(R.id.fl_container, now)
        }
        old?.let { transaction.hide(it) }
        transaction.commit()
    }

    /**
     * Checking the tab that is already current is ignored. For example, moving from task to
     * setting hides the CaseTabFragment and adds or shows the TuanCaiCaseFragment, while the first
     * check, made from -1, has no previous fragment to hide.
     */
    private val tabCheckListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
        if (this@CaseIndexActivity.selectedTab == checkedId) {
            return@OnCheckedChangeListener
        }
        val pre = when (this@CaseIndexActivity.selectedTab) {
            R.id.task -> this@CaseIndexActivity.obtainMainFragment()
            R.id.setting -> this@CaseIndexActivity.obtainSecondaryFragment()
            else -> null
        }
        val now = when (checkedId) {
            R.id.task -> {
                var fragment = this@CaseIndexActivity.obtainMainFragment()
                this@CaseIndexActivity.logger.error("111")
                fragment
            }
            R.id.setting -> this@CaseIndexActivity.obtainSecondaryFragment()
            else -> null
        }
        this@CaseIndexActivity.selectedTab = checkedId
        this@CaseIndexActivity.commitFragmentSwitch(now, pre)

    }

    /**
     * Creates the fragment lazily on first request and reuses that same field value on later tab
     * switches.
     */
    private fun obtainMainFragment(): Fragment? {
        if (mainFragment == null) {
            mainFragment = CaseTabFragment.getInstance()
        }
        return mainFragment
    }

    private fun obtainSecondaryFragment(): Fragment? {
        if (secondaryFragment == null) {
            secondaryFragment = TuanCaiCaseFragment()
        }
        return secondaryFragment
    }

    /**
     * role is read here from preferences and is required before any tab logic runs.
     */
    override fun initView() {
        applyStatusBarPadding(findViewById<View>(R.id.ll_main))

        role = PreferenceStore.getString("role")
        logger.error("role:$role")
        // Roles containing "b-adjuster" get the bottom bar. Every other role gets CaseTabFragment
        // placed directly into fragment_container, with no tab listener.
        if (role.contains("b-adjuster")) {
            var bottom_bar = findViewById<View>(R.id.bottom_bar)
            bottom_bar.visibility = View.VISIBLE
            val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
            radioGroup.setOnCheckedChangeListener(tabCheckListener)
            // Checking the first radio button fires tabCheckListener, which shows that button's
            // fragment as the initial tab.
            val miscellaneous = radioGroup.getChildAt(0) as BadgeRadioButton
            miscellaneous.isChecked = true
        } else {
            mainFragment = CaseTabFragment.getInstance()
            replaceFragment(mainFragment!!, R.id.fragment_container)

        }

    }

    /**
     * Handles a push payload that the activity was opened with. Payloads containing "smartds" are
     * skipped. Otherwise n_extras is kept as jpushKefuInfo and its caseId goes to the presenter,
     * whose answer arrives in showUploadJson.
     */
    private fun handleJPushMessage() {
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("JMessageExtra")) {
            val jmessage = bundle.getString("JMessageExtra")
            if (jmessage!!.contains("smartds")) {
                return
            }
            val msgJson = JSON.parseObject(jmessage)
            logger?.error("checkJpushMsg:" + msgJson.getString("n_extras"))
            jpushKefuInfo = msgJson.getString("n_extras")
            val caseId = JSON.parseObject(msgJson.getString("n_extras")).getString("caseId")
            presenter?.checkCallBackValidity(caseId)
        }
    }

    /**
     * Back sends the whole task to the background instead of finishing this screen, so this
     * activity and its listeners stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * Order matters here. createForceLogoutDialog runs before registerBusListeners so a Kickout
     * can show the dialog, and ApiUrls is switched before loadServerInfo is called.
     */
    override fun initData() {
        JPushInterface.setAlias(this, aliasSequence, PreferenceStore.getString("userId"))
        startService(Intent(this, JpushService::class.java))
        loginServerIsOwn = PreferenceStore.getBoolean("login_server_is_yhl")
        if (loginServerIsOwn) {
            // clearSession resets insuranceBaseUrl to defaultBaseUrl.
            ApiUrls.insuranceBaseUrl = ApiUrls.ownServerUrl
        }
        presenter?.loadServerInfo()
        initUpdatePlugin()
        prepareVoiceFile()
        createForceLogoutDialog()
        connection = RealtimeConnection.getInstance()
        // Opens the SignalR hub off the main thread (nothing to open on the Socket.IO path).
        RxHelper.getInstance().subscribeSilently(Observable.fromCallable { connection.start() })
        initNotification()
        startUploadImgServiceIfNeeded()
        registerBusListeners()
        initMediaPlayer()
        handleJPushMessage()
        // Registered with this activity as the key. Any EventKey post shows a toast, starts
        // LoginActivity and then calls finishAllActivities.
        RxBus.getInstance().register(this, EventKey::class.java, object : EventConsumer<EventKey> {
            override fun onEvent(event: EventKey?) {
                ToastUtils.showToast(this@CaseIndexActivity, "登录状态失效，重新登录")
                IntentUtil.startActivity(this@CaseIndexActivity, LoginActivity::class.java)
                MyApplication.getInstance().finishAllActivities()
            }
        })
    }


    /**
     * Returns only the task-tab fragment, which stays null until initView or a tab switch creates
     * it.
     */
    fun getCurrentFragment(): CaseTabFragment? {
        return mainFragment
    }

    /**
     * The current token is sent as a Bearer header. updateCallback is registered as both the check
     * and the download callback.
     */
    private fun initUpdatePlugin() {
        // The token is read once when the header is built, so a token change after this point is
        // not reflected in this check.
        updateCallback = ToastUpdateListener(this)
        val config = UpdateConfig.getConfig()
        config.checkEntity.headers["Authorization"] = "Bearer " + PreferenceStore.getToken()
        val builder = UpdateBuilder.create(config)
        builder.setCheckCallback(updateCallback)
        builder.setDownloadCallback(updateCallback)
        builder.setUpdateStrategy(UpdateOptions())
        builder.setInstallStrategy(DefaultInstallStrategy())
        builder.setDownloadWorker(FileDownloader::class.java)
        builder.check()
    }

    /**
     * copy voice file into the app's resource folder if it is missing
     */
    private fun prepareVoiceFile() {
        // For example, a storage path of /sdcard gives /sdcard/zdstob/res/ and then
        // /sdcard/zdstob/res//voice.mp3; java.io.File collapses the doubled separator.
        val basePath = FileUtil.getStoragePath(this) + "/zdstob/res/"
        val fileDir = File(basePath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        val filePath = basePath + "/voice.mp3"
        val file = File(filePath)
        // The copy happens only when the file is missing, so an existing voice.mp3 is never
        // refreshed here.
        if (!file.exists()) {
            FileUtil.copyVoiceFile(this, filePath)
        }
    }

    /**
     * Loaded from "login_server_is_yhl" in initData; clearSession resets that preference to false.
     */
    private var loginServerIsOwn: Boolean = false


    /**
     * Set only by handleJPushMessage. showUploadJson reads it, so it must be set before the
     * presenter's validity answer arrives.
     */
    private lateinit var jpushKefuInfo: String
    /**
     * Only navigates: it starts LoginActivity with the logout animation and finishes the top
     * activity. Session state must be cleared separately with clearSession, as both callers in
     * this class do before reaching here.
     */
    fun logout() {
        runOnUiThread {
            logger?.debug("logout")
            IntentUtil.startActivity(this, LoginActivity::class.java)
            overridePendingTransition(R.anim.logout_enter, R.anim.none)
            MyApplication.getInstance().finishTopActivity()
        }
    }

    /**
     * On every resume, caches the SIM operator, network state and local IP in the application's
     * networkInfoMap.
     */
    private fun reportNetworkInfo() {
        val tm: TelephonyManager? = ContextCompat.getSystemService(this, TelephonyManager::class.java)
        if (null != tm) {
            var simOperator: String = tm.simOperator
            logger.error("simOperator:" + simOperator)
            logger.error("simOperatorName:" + tm.simOperatorName)
            val networkState = NetUtil.getNetworkState(this)
            logger.error("network state:" + networkState)
            val localIp = NetUtil.getLocalIp()
            logger.error("network ip:" + localIp + ", " + Build.BRAND + "," + Build.MODEL)
            // A blank operator code becomes "0" so toInt is not called on an empty string.
            if (simOperator.isBlank()) {
                simOperator = "0"
            }
            NetworkOperator.fromCode(simOperator.toInt())

            val tempCache = MyApplication.getInstance().networkInfoMap
            tempCache.put("simOperator", simOperator)
            tempCache.put("networkState", networkState)
            tempCache.put("networkIp", localIp)
        }
    }

    /**
     * Undoes login state. It logs out on the server, disconnects the realtime connection and
     * clears its instance, and clears push notifications and the alias. It also empties the upload
     * queue, stops the upload service, blanks the stored token and seat info, and clears
     * SessionManager and Glide's memory cache. It does not navigate.
     */
    fun clearSession() {
        presenter?.logout()
        connection.disconnect()
        connection.clearInstance()
        JPushInterface.clearAllNotifications(this)
        JPushInterface.deleteAlias(this, aliasSequence)
        ThreadPools.getInstance().clearQueue()
        stopService(Intent(this, UploadImgService::class.java))

        PreferenceStore.putString("token", "")
        PreferenceStore.putString("SeatInfo", "")
        PreferenceStore.putBoolean("login_server_is_yhl", false)
        ApiUrls.insuranceBaseUrl = ApiUrls.defaultBaseUrl
        SessionManager.clear()
        com.bumptech.glide.Glide.get(this).clearMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ringtone and vibration end with the screen.
        mediaPlayer.release()
        vibrator.cancel()
    }

    /**
     * Each resume refreshes network info, the pending-upload list and the app config. A call still
     * marked pending reopens ReverseCallActivity unless the forced-logout dialog is showing, so a
     * user who was kicked out is not sent to the call screen.
     */
    override fun onResume() {
        super.onResume()
        reportNetworkInfo()
        presenter?.loadNeedUploadList()
        presenter?.loadAppConfig(null)
        if (!forceLogoutDialog.isShowing) {
            if (hasPendingCall) {
                val bundle = Bundle()
                bundle.putString("kefuInfo", kefuInfo)
                IntentUtil.startActivity(this, ReverseCallActivity::class.java, bundle)
                overridePendingTransition(R.anim.anim_slide_right_enter, R.anim.none)
            }

        }
    }

    /**
     * The dialog is built once and reused. Confirming clears the session first and then calls
     * logout to navigate to the login screen.
     */
    fun showLogoutConfirm() {
        if (logoutDialog == null) {
            logoutDialog = AlertDialog.Builder(this)
                    .setMessage("是否退出当前登录状态？")
                    .setNegativeButton("取消") { dialog, which -> logoutDialog?.dismiss() }
                    .setPositiveButton("确定") { dialogInterface, j ->
                        clearSession()
                        logout()
                    }
                    .create()
        }
        logoutDialog?.show()
    }

    /**
     * The notification, hasPendingCall and kefuInfo are updated on every call. Ringing, vibration
     * and the ReverseCallActivity launch happen only when the player is not already playing, so a
     * second CallBack during ringing only replaces kefuInfo.
     */
    private fun notifyIncomingCall(kefuInfo: String?) {
        notificationManager.notify(notificationId, notificationBuilder.build())
        hasPendingCall = true
        this.kefuInfo = kefuInfo
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
            // The pattern waits 500 ms, vibrates 1000 ms, waits 500 ms and vibrates 1000 ms.
            // Repeat index 0 loops it from the start until vibrator.cancel is called.
            val pattern = longArrayOf(500, 1000, 500, 1000)
            vibrator.vibrate(pattern, 0)
            val bundle = Bundle()
            bundle.putString("kefuInfo", kefuInfo)
            IntentUtil.startActivity(this, ReverseCallActivity::class.java, bundle)
            overridePendingTransition(R.anim.anim_slide_right_enter, R.anim.none)
        }
    }

    /**
     * isValid answers the caseId check started in handleJPushMessage. A valid case rings as an
     * incoming call using the stored push extras; an invalid one shows a notice that cannot be
     * cancelled.
     */
    override fun showUploadJson(jsonObject: JSONObject) {
        val isValid = jsonObject.getBoolean("isValid")
        if (isValid) {
            notifyIncomingCall(jpushKefuInfo)
        } else {
            AlertDialog.Builder(this)
                    .setMessage("会话已结束")
                    .setPositiveButton("确定", null)
                    .setCancelable(false)
                    .setOnKeyListener(SessionEndKeyListener)
                    .create().show()
        }
    }

    private lateinit var updateCallback: ToastUpdateListener



    override fun createPresenter(): CaseUploadPresenter? {

        return CaseUploadPresenter(this)
    }

    /**
     * A non-empty list shows the red dot and, only the first time, a dialog for the first case in
     * the list. An empty list hides the dot.
     */
    override fun showNeedUploadList(list: List<CaseNeedUploadListBean>) {
        if (list.isNotEmpty()) {
            var red_dot = findViewById<TextView>(R.id.tv_red_dot)
            red_dot.visibility = View.VISIBLE
            val caseNeedUploadListBean = list[0]

            if (replenishDialog == null) {
                replenishDialog = CaseDialog(this, R.style.Dialog_Fullscreen)
                replenishDialog?.setCancelable(false)
                replenishDialog?.setCanceledOnTouchOutside(false)
                replenishDialog?.setCloseVisible(true)
                replenishDialog?.create()
                var builder = StringBuffer()


                // Exactly four entries use the template that takes only registNo. Other sizes
                // build a list of labels from the codes "6" to "9" and skip any other code, so the
                // list ["6", "9"] yields two labels.
                if (caseNeedUploadListBean.replenishList.size == 4) {


                    replenishDialog?.setMessage(String.format(getString(R.string.tips_case_upload_2), caseNeedUploadListBean.registNo))
                } else {
                    for (replenish in caseNeedUploadListBean.replenishList) {
                        when (replenish) {
                            "6" -> {
                                builder.append("驾驶证照片、")
                            }
                            "7" -> {
                                builder.append("行驶证照片、")
                            }
                            "8" -> {
                                builder.append("身份证照片、")
                            }
                            "9" -> {
                                builder.append("银行卡照片、")
                            }
                            else -> {
                            }
                        }
                    }
                    // Deletes the separator character left after the last label. The guard keeps
                    // an all-unknown code list from failing on an empty builder.
                    if (builder.isNotEmpty()) builder.deleteCharAt(builder.length - 1)
                    replenishDialog?.setMessage(String.format(getString(R.string.tips_case_upload_1), caseNeedUploadListBean.registNo, builder.toString()))

                }
                // The click handler receives the first case, which is the one whose registNo and
                // codes the message describes.
                replenishDialog?.setUploadButton(getString(R.string.goto_upload), UploadClickListener(caseNeedUploadListBean, this, list))
                replenishDialog?.show()
            }

        } else {
            var red_dot = findViewById<TextView>(R.id.tv_red_dot)
            red_dot.visibility = View.GONE
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_case_index
    }

}
