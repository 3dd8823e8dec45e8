/*
 * Main screen for a collaborating surveyor. It lists cases from CasePresenter, lets the user
 * accept, deny or open a case, and reacts to call-back requests that arrive over RxBus or a push
 * launch intent. initView wires pull-to-refresh. initData then builds the list adapter, starts the
 * update check, the upload service and the realtime connection, and registers bus listeners that
 * ring, vibrate, notify and open ReverseCallActivity. reverseCallPending, kefuInfo, the
 * MediaPlayer, the Vibrator and the notification id are shared by those listeners,
 * showIncomingCall and onResume. Logout, by button or kickout, tears down the connection and
 * stored session and returns to LoginActivity.
 */
package cn.telvenia.zdstob.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jpush.android.api.JPushInterface
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.config.RxHelper
import cn.telvenia.zdstob.config.SessionManager
import cn.telvenia.zdstob.event.EventConsumer
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.event.message.EventKey
import cn.telvenia.zdstob.event.message.EventPayload
import cn.telvenia.zdstob.event.message.EventSignal
import cn.telvenia.zdstob.event.message.StringPair
import cn.telvenia.zdstob.presenter.CasePresenter
import cn.telvenia.zdstob.presenter.CaseUploadPresenter
import cn.telvenia.zdstob.update.FileDownloader
import cn.telvenia.zdstob.update.ToastUpdateListener
import cn.telvenia.zdstob.update.UpdateOptions
import cn.telvenia.zdstob.caseview.CoadJustCaseView
import cn.telvenia.zdstob.ui.adapter.CoadJustCaseListAdapter
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean
import cn.telvenia.zdstob.ui.bean.CoadJustCaseStatusBean
import cn.telvenia.zdstob.ui.service.CallInStructEnum
import cn.telvenia.zdstob.ui.service.UploadImgService
import cn.telvenia.zdstob.ui.widget.ListDividerDecoration
import cn.telvenia.zdstob.util.DpUtils
import cn.telvenia.zdstob.util.FileUtil
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.NetUtil
import cn.telvenia.zdstob.util.NetworkOperator
import cn.telvenia.zdstob.util.PreferenceStore
import cn.telvenia.zdstob.util.RealtimeConnection
import cn.telvenia.zdstob.util.TaskUtils
import cn.telvenia.zdstob.util.ThreadPools
import cn.telvenia.zdstob.util.ToastUtils

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_coadjuster.*

import org.lzh.framework.updatepluginlib.UpdateBuilder
import org.lzh.framework.updatepluginlib.UpdateConfig
import org.lzh.framework.updatepluginlib.impl.DefaultInstallStrategy

import plugin.platform.core.PlatformHelper

/**
 * Presenter results come back through the CoadJustCaseView methods showCases, showStatus,
 * showResult and showJsonResult. The activity is itself the click listener for the logout button.
 */
class CoadJusterActivity : BaseActivity<CasePresenter>(), View.OnClickListener, CoadJustCaseView {

    private lateinit var listAdapter: CoadJustCaseListAdapter
    /**
     * One listener serves as both the check callback and the download callback of the update
     * builder in initData.
     */
    private var updateCallback: ToastUpdateListener? = null

    private lateinit var logoutAlert: AlertDialog
    private lateinit var conn: RealtimeConnection
    private lateinit var notificationManager: NotificationManager
    private lateinit var vibrator: Vibrator
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * The builder is created with this id, and on Android O and later a NotificationChannel is
     * created with the same id, so the two always match.
     */
    private val channelId = "mychannelb"
    private lateinit var notificationBuilder: NotificationCompat.Builder
    /**
     * notify in showIncomingCall and every cancel call use this one id, so at most one call-back
     * notification exists, and a new notify replaces the old one.
     */
    private val notificationId = 2
    /**
     * showIncomingCall sets this to true; the cancel, hangup and kickout paths set it to false.
     * While it is true, onResume reopens ReverseCallActivity. Every assignment in this class is
     * non-null.
     */
    private var reverseCallPending: Boolean? = false

    /**
     * Latest call-back payload. It is forwarded under the key kefuInfo both on the first launch of
     * ReverseCallActivity and on each reopen from onResume.
     */
    private var kefuInfo: String? = null
    /**
     * setAlias in initData and deleteAlias at logout pass the same sequence number.
     */
    private val aliasSequence = 102
    /**
     * Assigned only when the launch intent carries a JMessageExtra that does not start with
     * smartds. It is read in showJsonResult when the check reports isValid.
     */
    private lateinit var jpushKefuInfo: String

    override fun getLayoutId(): Int {
        return R.layout.activity_coadjuster
    }

    override fun createPresenter(): CasePresenter? {
        return CasePresenter(this)
    }

    /**
     * Load-more is switched off, so pull-to-refresh is the only reload gesture. The spinner it
     * starts is stopped by refreshComplete in showCases.
     */
    override fun initView() {
        setTitleText(getString(R.string.collaborate_survey))
        toolbar?.setNavigationIcon(null)
        this.findViewById<Button>(R.id.btn_logout).setOnClickListener(this)
        my_recyclerview.setLayoutManager(LinearLayoutManager(this))
        my_recyclerview.addItemDecoration(ListDividerDecoration(DpUtils.dp2px(this, 10f), true, DpUtils.dp2px(this, 10f), "#00000000"))
        refreshLayout.setLoadMoreModel(LoadModel.NONE)
        refreshLayout.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onRefreshing() {
                presenter?.loadCaseList()
            }

            override fun onLoadMore() {}
        })
    }

    /**
     * Replaces the whole list rather than appending to it. A null list is passed straight to
     * setNewData.
     */
    override fun showCases(list: List<CoadJustCaseBean>?) {
        listAdapter.setNewData(list)
        refreshLayout.refreshComplete()
    }

    /**
     * Status 1 means the case can be opened, and the row at position supplies a trimmed caseId and
     * the registNo for RoomActivity. Any other status, including null, only shows a toast.
     * Example: capacity 25 shows the low-battery dialog first, while 80 or 0 opens the room
     * directly, because only 1 to 40 inclusive reach the else branch.
     */
    override fun showStatus(status: CoadJustCaseStatusBean?, position: Int) {
        if (status?.status == 1) {
            val item = listAdapter.getItem(position)
            val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            logger?.error("当前电量：$capacity")
            // 电量在 1~40% 之间时先弹窗确认
            if (1 > capacity || 40 < capacity) {
                val bundle = Bundle()
                bundle.putString("caseId", item?.caseId?.trim())
                bundle.putString("registNo", item?.registNo)
                IntentUtil.startActivity(this, RoomActivity::class.java, bundle)
            } else {
                // Confirming builds the same bundle as the direct path. Cancelling only dismisses
                // the dialog.
                AlertDialog.Builder(this)
                        .setTitle("电量不足")
                        .setMessage("您的电量可能不足以支持完整的视频通话，确定要继续吗？")
                        .setNegativeButton("取消", DismissClickListener)
                        .setPositiveButton("确认") { dialog, which ->
                            val bundle = Bundle()
                            bundle.putString("caseId", item?.caseId?.trim())
                            bundle.putString("registNo", item?.registNo)
                            IntentUtil.startActivity(this@CoadJusterActivity, RoomActivity::class.java, bundle)
                        }.show()
            }
        } else {
            showToast("该案件已作废")
        }
    }

    /**
     * Back moves the task to the background instead of finishing the activity. onDestroy therefore
     * does not run, and the bus listeners, ringtone player and realtime connection stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * The session is torn down before LoginActivity is opened.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_logout -> {
                logoutFromActivity()
                navigateToLogin()
            }
        }
    }

    override fun initData() {
        // Binds the push alias to the stored userId. logoutCurrentSession deletes it with the same
        // sequence.
        JPushInterface.setAlias(this, aliasSequence, PreferenceStore.getString("userId"))
        updateCallback = ToastUpdateListener(this)

        presenter?.loadCaseList()
        presenter?.loadStaff()
        listAdapter = CoadJustCaseListAdapter(R.layout.item_coadjust_case_list)
        listAdapter.setEmptyView(R.layout.layout_empty_view, my_recyclerview)
        // Row taps and child-button taps are routed to the two listener properties declared near
        // the end of the class.
        listAdapter.onItemChildClickListener = itemChildClickListener
        listAdapter.onItemClickListener = itemClickListener
        my_recyclerview.adapter = listAdapter
        run {
            val config = UpdateConfig.getConfig()
            // The bearer token is written into the update check headers before the builder is
            // created from the config.
            config.checkEntity.headers["Authorization"] = "Bearer " + PreferenceStore.getToken()
            val builder = UpdateBuilder.create(config)
            builder.setCheckCallback(updateCallback)
            builder.setDownloadCallback(updateCallback)
            builder.setUpdateStrategy(UpdateOptions())
            builder.setInstallStrategy(DefaultInstallStrategy())
            builder.setDownloadWorker(FileDownloader::class.java)
            builder.check()
        }

        run {
            // Copies the bundled voice file to storage only once. The directory is created first
            // so the copy has a target, and later launches find voice.mp3 and skip the copy.
            val voiceRootPath = FileUtil.getStoragePath(this) + "/zdstob/res/"
            val voicePath = File(voiceRootPath)
            if (!voicePath.exists()) {
                voicePath.mkdirs()
            }
            val voiceFilePath = "$voiceRootPath/voice.mp3"
            val voiceFile = File(voiceFilePath)
            if (!voiceFile.exists()) FileUtil.copyVoiceFile(this, voiceFilePath)
        }

        run {
            // The service is looked up by its class name written as a string. Renaming or moving
            // UploadImgService means this string must change too.
            val isRunning = TaskUtils.isServiceRunning(this, "cn.telvenia.zdstob.ui.service.UploadImgService")
            logger?.error("startImgService flag:$isRunning")
            if (!isRunning) startService(Intent(this, UploadImgService::class.java))
        }

        // flag true means an upload is in progress and code is the number of images still left:
        // code 3 shows 3 remaining. Code 0 switches to the success text and hides the banner after
        // 2000 ms. flag false shows the failure text, hides the banner after 2000 ms and clears
        // the thread pool queue. Views are touched only inside runOnUiThread.
        RxBus.getInstance().register("uploadImgState", EventPayload::class.java, object : EventConsumer<EventPayload> {
            override fun onEvent(evt: EventPayload?) {
                runOnUiThread {
                    if (evt!!.flag) {
                        this@CoadJusterActivity.findViewById<TextView>(R.id.tv_upload_state).text = "案件图片补传中，请稍后"
                        this@CoadJusterActivity.findViewById<ProgressBar>(R.id.progressBar_uploading).visibility = View.VISIBLE
                        this@CoadJusterActivity.findViewById<LinearLayout>(R.id.ll_upload_finish).visibility = View.VISIBLE
                        if (evt!!.code == 0) {
                            this@CoadJusterActivity.findViewById<ProgressBar>(R.id.progressBar_uploading).visibility = View.GONE
                            this@CoadJusterActivity.findViewById<TextView>(R.id.tv_upload_state).text = "案件图片补传成功"
                            TimerHelper.delay("upload_finish", 2000, object : TimerHelper.TickListener {
                                override fun onTick() {
                                    this@CoadJusterActivity.findViewById<TextView>(R.id.tv_upload_state).text = ""
                                    this@CoadJusterActivity.findViewById<LinearLayout>(R.id.ll_upload_finish).visibility = View.GONE
                                }
                            }, AndroidSchedulers.mainThread())
                        } else {
                            this@CoadJusterActivity.findViewById<TextView>(R.id.tv_upload_state).text = "案件图片补传中,剩余: " + evt.code + " 张"
                        }
                    } else {
                        this@CoadJusterActivity.findViewById<ProgressBar>(R.id.progressBar_uploading).visibility = View.GONE
                        this@CoadJusterActivity.findViewById<TextView>(R.id.tv_upload_state).text = "图片补传失败,稍后继续上传"
                        TimerHelper.delay("upload_finish", 2000, object : TimerHelper.TickListener {
                            override fun onTick() {
                                this@CoadJusterActivity.findViewById<TextView>(R.id.tv_upload_state).text = ""
                                this@CoadJusterActivity.findViewById<LinearLayout>(R.id.ll_upload_finish).visibility = View.GONE
                            }
                        }, AndroidSchedulers.mainThread())
                        // On failure the queued uploads are dropped; the next upload pass queues their
                        // files again.
                        ThreadPools.getInstance().clearQueue()
                    }
                }
            }
        })

        // first carries an instruction name, compared with CallInStructEnum names, and second
        // carries its parameter.
        RxBus.getInstance().register("callInstruct", StringPair::class.java, object : EventConsumer<StringPair> {
            @SuppressLint("NewApi")
            override fun onEvent(evt: StringPair?) {
                logger?.error("Call inStruct:" + evt?.first + ",param:" + evt?.second)
                // The session is torn down first. A non-empty second replaces the alert's message;
                // otherwise the text set in initData stays. Ringing is stopped only if the player
                // is playing, and the non-cancelable alert then leads to login.
                if (evt?.first == CallInStructEnum.Kickout.name) {
                    runOnUiThread {
                        logoutFromActivity()
                        if (evt?.second!!.length > 0) {
                            this@CoadJusterActivity.logoutAlert.setMessage(evt?.second)
                        }
                        IntentUtil.startActivity(this@CoadJusterActivity, CoadJusterActivity::class.java)
                        if (this@CoadJusterActivity.mediaPlayer.isPlaying()) {
                            // A stopped MediaPlayer has to be prepared again before start can be
                            // called. The next showIncomingCall depends on this.
                            mediaPlayer.stop()
                            mediaPlayer.prepare()

                            vibrator.cancel()
                            this@CoadJusterActivity.reverseCallPending = false
                            this@CoadJusterActivity.notificationManager.cancel(this@CoadJusterActivity.notificationId)
                        }

                        this@CoadJusterActivity.logoutAlert.show()
                    }
                } else if (evt?.first == CallInStructEnum.CallBack.name) {
                    runOnUiThread { this@CoadJusterActivity.showIncomingCall(evt?.second) }
                } else if (evt?.first == CallInStructEnum.CallBackCancel.name) {
                    // Clearing the flag stops onResume from reopening ReverseCallActivity. The
                    // toast appears only when ReverseCallActivity is in the foreground, and 500 ms
                    // later this activity is started again.
                    this@CoadJusterActivity.runOnUiThread {
                        this@CoadJusterActivity.reverseCallPending = false
                        if (TaskUtils.isForeground(this@CoadJusterActivity, ReverseCallActivity::class.java.name)) {
                            this@CoadJusterActivity.showToast(this@CoadJusterActivity.getString(R.string.call_back_cancel))
                        }
                        TimerHelper.delay("closeReverse", 500, object : TimerHelper.TickListener {
                            override fun onTick() {
                                IntentUtil.startActivity(this@CoadJusterActivity, CoadJusterActivity::class.java)
                            }
                        }, AndroidSchedulers.mainThread())
                        this@CoadJusterActivity.notificationManager.cancel(this@CoadJusterActivity.notificationId)

                        this@CoadJusterActivity.mediaPlayer.stop()
                        this@CoadJusterActivity.mediaPlayer.prepare()
                        this@CoadJusterActivity.vibrator.cancel()
                        this@CoadJusterActivity.reverseCallPending = false
                    }
                }
            }
        })
        // Ends ringing in the same order as the cancel branch, but without the toast or the
        // relaunch.
        RxBus.getInstance().register("hangup", EventSignal::class.java, object : EventConsumer<EventSignal> {
            override fun onEvent(t: EventSignal?) {
                this@CoadJusterActivity.mediaPlayer.stop()
                this@CoadJusterActivity.mediaPlayer.prepare()
                this@CoadJusterActivity.vibrator.cancel()
                this@CoadJusterActivity.reverseCallPending = false
                this@CoadJusterActivity.notificationManager.cancel(this@CoadJusterActivity.notificationId)
            }
        })

        CaseUploadPresenter(null).loadServerInfo()

        conn = RealtimeConnection.getInstance()
        // Opens the SignalR hub off the main thread (nothing to open on the Socket.IO path).
        RxHelper.getInstance().subscribeSilently(Observable.fromCallable { conn.start() })

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for request code 1 and this
        // Intent before creating a new one. Tapping the notification opens this activity.
        val pendingIntent = PendingIntent.getActivity(this, 1,
                Intent(this, CoadJusterActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each setDefaults call replaces the previous defaults, so the last one, DEFAULT_SOUND, is
        // the value the builder keeps.
        notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.background_call_notice)).setSmallIcon(R.mipmap.ic_txl)
                .setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(pendingIntent).setAutoCancel(true)
                .setContentInfo("您有一条新消息,请查看").setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
        // Notification channels exist only from Android O on, so the channel is created just
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, "默认通知", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(channelId)
        }

        // Built once and reused by the Kickout handler, which may replace its message. Being
        // non-cancelable, it closes only through the button that opens login.
        logoutAlert = AlertDialog.Builder(this)
                .setMessage("账户已在其他设备登录，您已被强制下线")
                .setPositiveButton("退出") { dialog, which -> navigateToLogin() }.setCancelable(false)
                .setOnKeyListener(PassThroughKeyListener).create()

        run {
            // MediaPlayer.create returns a prepared player, so the first showIncomingCall can
            // start it at once. Looping keeps the ringtone going until stop.
            mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call)
            /* 循环播放 */
            mediaPlayer.setLooping(true)
            /* 震动声明 */
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        // Payloads starting with smartds are ignored. Others are parsed as JSON: their n_extras
        // string is kept for showIncomingCall, and the caseId inside it goes to
        // checkCallBackValidity. showJsonResult reads an isValid field to decide whether to ring.
        if (intent.extras != null && intent.extras!!.containsKey("JMessageExtra")) {
            val jpushMessageExtra = intent.extras!!.getString("JMessageExtra")
            if (jpushMessageExtra!!.startsWith("smartds")) {
            } else {
                val msgBean = JSON.parseObject(jpushMessageExtra)
                logger?.error("checkJpushMsg:" + msgBean.getString("n_extras"))
                jpushKefuInfo = msgBean.getString("n_extras")
                val caseId = JSON.parseObject(
                        msgBean.getString("n_extras")).getString("caseId")
                presenter?.checkCallBackValidity(caseId)
            }
        }

        // Registered with the activity as key, unlike the string keys above. It sends the user to
        // login and finishes all activities.
        RxBus.getInstance().register(this, EventKey::class.java, object : EventConsumer<EventKey> {
            override fun onEvent(t: EventKey?) {
                ToastUtils.showToast(this@CoadJusterActivity, "登录状态失效，重新登录")
                IntentUtil.startActivity(this@CoadJusterActivity, LoginActivity::class.java)
                MyApplication.getInstance().finishAllActivities()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The call and hangup listeners are removed before the player is released below, because
        // both handlers call stop and prepare on it.
        RxBus.getInstance().unregister("callInstruct")
        RxBus.getInstance().unregister("hangup")
        RxBus.getInstance().unregisterAll()
        // The ringtone and vibration end with the screen.
        mediaPlayer.release()
        vibrator.cancel()
    }

    /**
     * Runs on every return to this screen. Network info is refreshed, and while a call-back is
     * pending and the kickout alert is hidden, ReverseCallActivity is reopened with the stored
     * kefuInfo.
     */
    override fun onResume() {
        super.onResume()
        reportNetworkInfo()
        if (!logoutAlert.isShowing && reverseCallPending!!) {
            val bundle = Bundle()
            bundle.putString("kefuInfo", kefuInfo)
            IntentUtil.startActivity(this, ReverseCallActivity::class.java, bundle)
            overridePendingTransition(R.anim.activity_open_anim, R.anim.from_left_out)
        }
    }

    /**
     * Status 1 sends the case id and row position to updateStatus; showStatus takes a position and
     * reads the row back from listAdapter. Status -1 and 2 only show a toast, and a null or other
     * status does nothing.
     */
    private var itemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
        val item = listAdapter.getItem(position)
        if (item?.status != null && item.status == 1) {
            presenter?.updateStatus(item.id!!, position)
        } else if (item?.status != null && item.status == -1) {
            showToast("该案件已拒绝")
        } else if (item?.status != null && item.status == 2) {
            showToast("该案件已作废")
        }
    }

    /**
     * Accept sends option 1 and deny sends -1 for the row's id. showResult reloads the whole list
     * on any result.
     */
    private var itemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
        when (view.id) {
            R.id.btn_accept -> {
                val item = listAdapter.getItem(position)
                if (item != null) {
                    presenter?.updateOption(item.id, 1)
                }
            }
            R.id.btn_denied -> {
                val item = listAdapter.getItem(position)
                if (item != null) {
                    presenter?.updateOption(item.id, -1)
                }
            }
        }
    }

    override fun showResult(t: Any?) {
        presenter?.loadCaseList()
    }

    /**
     * isValid true rings for the stored jpushKefuInfo. false shows a one-button dialog that cannot
     * be cancelled.
     */
    override fun showJsonResult(jsonObject: JSONObject) {
        val isValid = jsonObject.getBoolean("isValid")
        if (isValid) {
            showIncomingCall(jpushKefuInfo)
        } else {
            val alert = AlertDialog.Builder(this).setMessage("会话已结束")
                    .setPositiveButton("确定", null).setCancelable(false)
                    .setOnKeyListener(BackPassKeyListener).create()
            alert.show()
        }
    }

    /**
     * Every call posts the notification, marks the call-back pending and stores kefuInfo. Ringing,
     * vibration and the ReverseCallActivity launch happen only when the player is not already
     * playing, so a repeat call-back while ringing only updates the stored payload.
     */
    private fun showIncomingCall(kefuInfo: String?) {
        notificationManager.notify(notificationId, notificationBuilder.build())
        reverseCallPending = true

        this.kefuInfo = kefuInfo
        if (mediaPlayer.isPlaying()) {

        } else { //是否正在输出
            // One cycle lasts 3000 ms. Repeat index 0 loops the whole pattern until
            // vibrator.cancel().
            val pattern = longArrayOf(500, 1000, 500, 1000) // 停止 开启 停止 开启
            mediaPlayer.start()
            vibrator.vibrate(pattern, 0)
            val bundle = Bundle()
            bundle.putString("kefuInfo", kefuInfo)
            IntentUtil.startActivity(this, ReverseCallActivity::class.java, bundle)

            overridePendingTransition(R.anim.activity_open_anim, R.anim.from_left_out)
        }
    }

    /**
     * Does nothing when no TelephonyManager is available. Otherwise it logs the operator, network
     * state and IP, then stores three values in the application's networkInfoMap on each resume.
     */
    private fun reportNetworkInfo() {
        val telephonyManager = ContextCompat.getSystemService(this, TelephonyManager::class.java)
        if (telephonyManager != null) {
            var simOperator = telephonyManager.simOperator
            logger.error("simOperator:$simOperator")
            logger.error("simOperatorName:" + telephonyManager.simOperatorName)
            val networkState = NetUtil.getNetworkState(this)
            logger.error("network state:$networkState")
            val ipAddress = NetUtil.getLocalIp()
            logger.error("network ip:$ipAddress, " + Build.BRAND)
            // A blank operator becomes 0 before parseInt: an empty string is parsed as 0 and
            // stored as "0".
            if (simOperator.isBlank()) { //未知网络
                simOperator = "0"
            }
            NetworkOperator.fromCode(Integer.parseInt(simOperator))
            MyApplication.getInstance().networkInfoMap.put("simOperator", simOperator)
            MyApplication.getInstance().networkInfoMap.put("networkState", networkState)
            MyApplication.getInstance().networkInfoMap.put("networkIp", ipAddress)
        }
    }

    /**
     * runOnUiThread allows calls from dialog buttons and other threads. finishTopActivity runs
     * after LoginActivity has been started.
     */
    private fun navigateToLogin() {
        runOnUiThread {
            IntentUtil.startActivity(this@CoadJusterActivity, LoginActivity::class.java)
            overridePendingTransition(R.anim.from_left_pop_enter, R.anim.from_left_out)
            MyApplication.getInstance().finishTopActivity()
        }
    }

    /**
     * The connection is disconnected before its instance is cleared, and only then is the session
     * cleared. Both the logout button and kickout go through here.
     */
    private fun logoutFromActivity() {
        conn.disconnect()
        conn.clearInstance()
        logoutCurrentSession()
    }

    /**
     * Clears the push notifications and alias, stops the upload service, and empties the stored
     * token and seat info. It also resets the server flag, returns the insurance base URL to the
     * survey default, and releases the platform helper.
     */
    private fun logoutCurrentSession() {
        presenter?.logout()
        JPushInterface.clearAllNotifications(this)
        JPushInterface.deleteAlias(this, aliasSequence)
        stopService(Intent(this, UploadImgService::class.java))
        PreferenceStore.putString("token", "")
        PreferenceStore.putBoolean("login_server_is_yhl", false)
        PreferenceStore.putString("SeatInfo", "")
        ApiUrls.insuranceBaseUrl = ApiUrls.surveyDefaultBaseUrl
        SessionManager.clear()
        PlatformHelper.getInstance(this).release()
    }

    /**
     * Shared negative button that only dismisses the dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Returning false leaves every key event to the dialog's default handling. Because of
     * setCancelable(false), back still does not close it.
     */
    private object BackPassKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }
    }

    /**
     * Used by the kickout alert and also returns false for every key. Key handling stays with the
     * dialog, which is non-cancelable.
     */
    private object PassThroughKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }
    }
}
