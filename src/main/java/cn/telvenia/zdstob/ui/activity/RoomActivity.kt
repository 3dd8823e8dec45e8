/*
 * Runs a case's video survey session: it takes or fetches the session through the presenter, then
 * reacts to realtime instructions arriving from the bus on the UI thread and to engine and
 * presenter callbacks. A JoinChannel instruction joins the video channel, and the remote seat's
 * video appears on PublishStream or when the remote user joins. A TakePhoto instruction saves a
 * snapshot; onSnapshotTaken uploads it, onImageUploaded registers it with the case, and
 * onFileUploaded reports success. While no seat is assigned, a self-recording can be started and
 * runs under a countdown. Each way out goes through leave.
 */
package cn.telvenia.zdstob.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.view.SurfaceView
import android.view.View
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.api.CaseApiView
import cn.telvenia.zdstob.api.CasePresenter
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.event.EventConsumer
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.event.message.EventSignal
import cn.telvenia.zdstob.event.message.StringPair
import cn.telvenia.zdstob.ui.bean.SelfRecordingResult
import cn.telvenia.zdstob.ui.bean.SessionInResult
import cn.telvenia.zdstob.ui.bean.StaffBean
import cn.telvenia.zdstob.ui.common.bean.AppInfoCmdBody
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import cn.telvenia.zdstob.ui.service.CallInStructEnum
import cn.telvenia.zdstob.util.AppUtils
import cn.telvenia.zdstob.util.FileUtil
import cn.telvenia.zdstob.util.NetUtil
import cn.telvenia.zdstob.util.PreferenceStore
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.bumptech.glide.Glide
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_room.*
import location.amap.helper.LocationHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The video survey room. Entered from a case (extras caseId, registNo) it takes the case with
 * startSession; entered from an answered call-back (extra kefuInfo {"caseId","code","alias"}) it
 * fetches the call-back's session. Realtime events arrive on the bus under the key "roomInstruct".
 *
 * TakePhoto payload: a JSON object with TakeCategoryType and, optionally, TakeMessage, GuidePic
 * (as the GuidePic event: type "image" and a data array of picture URLs), EvidenceSuggestion and
 * LossId. Without TakeCategoryType the last CategoryId event's value is used; without LossId the
 * file name carries "null".
 */
class RoomActivity : BaseActivity<CasePresenter>(), CaseApiView {

    /**
     * RECORD_MILLIS works out to 10 × 60 × 1000 = 600000 ms, which is ten minutes.
     */
    companion object {
        /** How long a self-recording may run before recordDialog asks to end it. */
        const val RECORD_MILLIS = 10 * 60 * 1000L
    }

    /** Shown by RoomCountdownTimer when the recording time is up. */
    lateinit var recordDialog: AlertDialog
    /**
     * Asked by the hang-up button and by the back key; only its positive button hangs up.
     */
    private lateinit var hangUpDialog: AlertDialog
    private lateinit var disconnectDialog: AlertDialog
    /**
     * Shown on CommReconnectError and dismissed on CommReconnect.
     */
    private lateinit var networkDialog: AlertDialog
    /**
     * A single dialog is reused, and each Chat instruction replaces its message before showing it.
     */
    private lateinit var chatDialog: AlertDialog

    /**
     * Set once in initData and passed to every presenter call, so using it before initData throws.
     */
    private lateinit var caseId: String
    /**
     * Taken from the extra, or else filled in by onSessionInLoaded; it goes into the snapshot file
     * name, where null is written as "null".
     */
    private var registNo: String? = null
    private var rtcEngine: RtcEngine? = null
    private var channel: String? = null
    /**
     * Set by InspectorId or JoinChannel; PublishStream parses it as the remote uid, so it has to
     * be an integer string.
     */
    private var inspectorId: String? = null
    private var categoryId: String? = null
    private var agoraQuality: Int? = null
    /**
     * The latest location fix, from initData or the record button; it stays null until the first
     * fix, and its coordinates are sent with each picture.
     */
    private var location: AMapLocation? = null
    /**
     * Non-null once a self-recording has started; hangUp then stops the recording, and showWaiting
     * stops offering the record button.
     */
    private var videoRecordId: String? = null
    private var countdown: RoomCountdownTimer? = null
    /**
     * Set when a snapshot is requested and sent with its upload; a second TakePhoto before the
     * first snapshot returns overwrites it.
     */
    private var photoStartTime = 0L

    override fun getLayoutId(): Int = R.layout.activity_room

    /**
     * The presenter is built for the base URL in force when the activity creates it.
     */
    override fun createPresenter(): CasePresenter? = CasePresenter(ApiUrls.insuranceBaseUrl, this)

    override fun initView() {
        recordDialog = AlertDialog.Builder(this)
                .setMessage(R.string.room_record_time_up)
                .setPositiveButton(R.string.room_end_record) { _, _ -> hangUp() }
                .setCancelable(false)
                .setOnKeyListener(RoomBackKeyConsumer)
                .create()
        hangUpDialog = AlertDialog.Builder(this)
                .setMessage(R.string.room_hang_up_confirm)
                .setNegativeButton(R.string.room_cancel, RoomCancelDismissClick)
                .setPositiveButton(R.string.room_confirm) { _, _ -> hangUp() }
                .setOnKeyListener(RoomKeyPassThrough)
                .create()
        // Acknowledging the end of the session leaves the room.
        disconnectDialog = AlertDialog.Builder(this)
                .setMessage(R.string.room_session_timeout)
                .setPositiveButton(R.string.room_confirm, RoomDismissOnClick)
                .setOnDismissListener { hangUp() }
                .setCancelable(false)
                .setOnKeyListener(RoomBackKeyGuard)
                .create()
        // Stays up until the realtime link is back (CommReconnect); hanging up is the way out.
        networkDialog = AlertDialog.Builder(this)
                .setMessage(R.string.room_network_lost)
                .setNegativeButton(R.string.room_hang_up) { _, _ -> hangUp() }
                .setCancelable(false)
                .setOnKeyListener(RoomBackKeyHandler)
                .create()
        chatDialog = AlertDialog.Builder(this)
                .setTitle(R.string.room_seat_message)
                .setMessage("")
                .setPositiveButton(R.string.btn_text_i_know, RoomDialogDismissClick)
                .setOnKeyListener(RoomNestedKeyPassThrough)
                .create()
        // The button only asks for confirmation; hangUp runs from the dialog.
        btn_hang_up.setOnClickListener { hangUpDialog.show() }
        btn_record.setOnClickListener {
            // Disabled so that a second submit cannot start while the location and the request are
            // pending; onError enables it again, and on success onRecordingStarted hides it.
            btn_record.isEnabled = false
            LocationHelper.getInstance(this).requestLocation { loc ->
                location = loc
                // When the fix has no address, "longitude,latitude" is sent instead, e.g.
                // "120.15,30.28".
                val address = if (loc.address.isNullOrEmpty()) "${loc.longitude},${loc.latitude}" else loc.address
                presenter?.submitRecording(caseId, address)
            }
        }
    }

    override fun initData() {
        val kefuInfo = intent.getStringExtra("kefuInfo")
        registNo = intent.getStringExtra("registNo")
        // kefuInfo takes precedence over the caseId extra; if neither extra is present, the !!
        // throws.
        caseId = if (kefuInfo != null) JSON.parseObject(kefuInfo).getString("caseId") else intent.getStringExtra("caseId")!!
        // Events may be posted from any thread and are handled on the UI thread; a null event
        // throws at event!!.
        RxBus.getInstance().register("roomInstruct", StringPair::class.java, object : EventConsumer<StringPair> {
            override fun onEvent(event: StringPair?) {
                runOnUiThread { onInstruct(event!!.first, event.second) }
            }
        })
        // The engine's app id is chosen by the stored login_server_is_yhl flag.
        val agoraAppId =
            if (PreferenceStore.getBoolean("login_server_is_yhl")) "YOUR_AGORA_APP_ID_A" else "YOUR_AGORA_APP_ID_B"
        rtcEngine = RtcEngine.create(this, agoraAppId, engineHandler)
        rtcEngine?.enableVideo()
        // The local camera preview is a SurfaceView inside fl_local, bound to uid 0, which is this
        // device.
        val preview = SurfaceView(this)
        fl_local.addView(preview)
        rtcEngine?.setupLocalVideo(VideoCanvas(preview, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        // Asks for an early fix so that pictures carry coordinates even if recording is never
        // started.
        LocationHelper.getInstance(this).requestLocation { location = it }
        // A call-back has already been assigned to its seat; any other entry takes the case.
        if (kefuInfo != null) presenter?.fetchSession(caseId) else presenter?.startSession(caseId)
    }

    /**
     * Matches the instruction name against CallInStructEnum names; an unknown name is ignored.
     */
    private fun onInstruct(name: String?, value: String?) {
        when (name) {
            CallInStructEnum.WaittingNum.name -> showWaiting(getString(R.string.room_waiting, value))
            CallInStructEnum.InspectorId.name -> inspectorId = value
            // The value is JSON with "alias" and "code"; showing the seat also withdraws
            // self-recording.
            CallInStructEnum.AssignmentResult.name -> JSON.parseObject(value).let { showSeat(it.getString("alias"), it.getString("code")) }
            CallInStructEnum.JoinChannel.name -> {
                val json = JSON.parseObject(value)
                inspectorId = json.getString("inspectorId")
                channel = json.getString("channel")
                // Joins the channel named in the event with a uid of 0; success is reported by
                // onJoinChannelSuccess.
                rtcEngine?.joinChannel(null, channel, "", 0)
            }
            // Does nothing until some inspectorId is known.
            CallInStructEnum.PublishStream.name -> inspectorId?.let { showRemote(it.toInt()) }
            CallInStructEnum.CategoryId.name -> categoryId = value
            CallInStructEnum.TakePhoto.name -> takePhoto(JSON.parseObject(value))
            CallInStructEnum.GuidePic.name -> showGuide(value)
            CallInStructEnum.EvidenceSuggestion.name, CallInStructEnum.TipMessage.name -> tv_tip.text = value
            CallInStructEnum.Chat.name -> {
                chatDialog.setMessage(value)
                chatDialog.show()
            }
            CallInStructEnum.TurnOnLights.name -> rtcEngine?.setCameraTorchOn(true)
            CallInStructEnum.TurnOffLights.name -> rtcEngine?.setCameraTorchOn(false)
            // An empty or missing value falls back to the session-timeout text.
            CallInStructEnum.Disconnect.name -> showDisconnect(if (value.isNullOrEmpty()) getString(R.string.room_session_timeout) else value)
            CallInStructEnum.SeatDisconnected.name -> showDisconnect(getString(R.string.room_seat_disconnected))
            // The check keeps repeated errors from showing the dialog again while it is already
            // up.
            CallInStructEnum.CommReconnectError.name -> if (!networkDialog.isShowing) networkDialog.show()
            CallInStructEnum.CommReconnect.name -> networkDialog.dismiss()
        }
    }

    /** Saves the local camera's picture as the img_ file that is uploaded here or later by UploadImgService. */
    private fun takePhoto(json: JSONObject?) {
        // Tips are joined one per line; for example, TakeMessage "Front" with EvidenceSuggestion
        // "Plate" shows "Front\nPlate", and with neither the current tip stays.
        val tips = listOfNotNull(json?.getString("TakeMessage"), json?.getString("EvidenceSuggestion"))
        if (tips.isNotEmpty()) tv_tip.text = tips.joinToString("\n")
        json?.getString("GuidePic")?.let { showGuide(it) }
        val category = json?.getString("TakeCategoryType") ?: categoryId
        val lossId = json?.getString("LossId") ?: "null"
        // The folder sits under the storage root; when it already exists, mkdirs leaves it as it
        // is.
        val folder = File(FileUtil.getStoragePath(this) + "/zdstob/")
        folder.mkdirs()
        photoStartTime = System.currentTimeMillis()
        // Snapshots uid 0, the local camera. For example, caseId "C1", category "3", registNo "R9"
        // and no LossId give img_C1_3_R9_null.jpg; the result arrives in onSnapshotTaken.
        rtcEngine?.takeSnapshot(channel, 0, File(folder, "img_${caseId}_${category}_${registNo}_$lossId.jpg").path)
    }

    /**
     * Shows only the first picture of the data array, and the guide view then stays visible.
     */
    private fun showGuide(guide: String?) {
        val pictures = JSON.parseObject(guide).getJSONArray("data")
        iv_guide.visibility = View.VISIBLE
        Glide.with(this).load(pictures.getString(0)).into(iv_guide)
    }

    /**
     * The remote video is removed before the dialog is shown, and dismissing the dialog hangs up.
     */
    private fun showDisconnect(message: String) {
        fl_remote.removeAllViews()
        disconnectDialog.setMessage(message)
        disconnectDialog.show()
    }

    private fun showSeat(alias: String?, code: String?) {
        tv_seat.text = getString(R.string.room_seat, alias, code)
        btn_record.visibility = View.GONE
    }

    /** No seat yet: self-recording is offered when the staff supports it and none is running. */
    private fun showWaiting(status: String) {
        tv_status.text = status
        val staff = PreferenceStore.getObject<StaffBean?>("staff_bean")
        // Recording is offered only when the stored staff has recordingSupport true and no
        // recording has been started.
        btn_record.visibility = if (staff?.recordingSupport == true && videoRecordId == null) View.VISIBLE else View.GONE
    }

    /**
     * Replaces any earlier remote view, so the view from onUserJoined and the one from
     * PublishStream do not stack.
     */
    private fun showRemote(uid: Int) {
        val view = SurfaceView(this)
        fl_remote.removeAllViews()
        fl_remote.addView(view)
        rtcEngine?.setupRemoteVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
    }

    /** A running self-recording is stopped first (which hangs up in self-recording mode). */
    private fun hangUp() {
        // A running recording is stopped with its record id; otherwise the case state is set to
        // false.
        if (videoRecordId != null) presenter?.updateCaseStatus(caseId, videoRecordId) else presenter?.setCaseState(caseId, false)
        reportAppInfo("hangUp")
        // Posts an EventSignal on the bus for whoever listens to it.
        RxBus.getInstance().post(EventSignal())
        leave(RoomExitAction)
    }

    /**
     * Cancels the countdown and leaves the channel, then runs the action on the main thread after
     * 500 ms under the key "roomExit".
     */
    private fun leave(action: TimerHelper.TickListener) {
        countdown?.cancel()
        rtcEngine?.leaveChannel()
        TimerHelper.delay("roomExit", 500, action, AndroidSchedulers.mainThread())
    }

    private fun reportAppInfo(operation: String) {
        // The same timestamp is used for createdOn and sendOn.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        val info = AppInfoCmdBody.AppInfo()
        info.createdOn = now
        // Battery charge as a percentage from 0 to 100.
        info.battery = (getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Stays null until the engine reports this device's quality.
        info.agoraQuality = agoraQuality
        info.networkAccess = NetUtil.getNetworkState(this)
        info.appVersion = AppUtils.getVersionName(this)
        info.operation = operation
        info.sendOn = now
        info.osVersion = "Android " + Build.VERSION.RELEASE
        info.deviceBrand = Build.BRAND
        info.deviceModel = Build.MODEL
        val body = AppInfoCmdBody()
        body.caseId = caseId
        body.detailInfo = info
        presenter?.reportAppInfo(body)
    }

    /**
     * Back does not close the room; it asks to hang up.
     */
    override fun onBackPressed() {
        hangUpDialog.show()
    }

    /**
     * Unregistering stops the bus from calling this activity once it is destroyed; the channel is
     * left before the engine is destroyed.
     */
    override fun onDestroy() {
        RxBus.getInstance().unregister("roomInstruct")
        countdown?.cancel()
        rtcEngine?.leaveChannel()
        RtcEngine.destroy()
        super.onDestroy()
    }

    /** Engine callbacks come on the engine's thread. */
    private val engineHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            runOnUiThread { tv_status.setText(R.string.room_video_connected) }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            runOnUiThread { showRemote(uid) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread { fl_remote.removeAllViews() }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            // uid 0 is this device; the worse direction is kept for reportAppInfo.
            if (uid == 0) agoraQuality = maxOf(txQuality, rxQuality)
        }

        override fun onSnapshotTaken(channel: String?, uid: Int, filePath: String?, width: Int, height: Int, errCode: Int) {
            // Only errCode 0 uploads; registNo.toString() gives "null" while the case number is
            // unknown.
            if (errCode == 0) runOnUiThread { presenter?.uploadCaseImage(File(filePath!!), caseId, registNo.toString(), photoStartTime) }
        }
    }

    /** A result carrying only `message` is a failure the presenter has already shown: leave. */
    override fun onSessionInLoaded(result: SessionInResult?) {
        // A null result or one without caseId leaves the room.
        if (result?.caseId == null) {
            leave(RoomLeaveAction)
            return
        }
        // A case number from the extra is kept over the result's.
        registNo = registNo ?: result.registNo
        val seat = result.currentSeat
        // A seat takes precedence, then a full room, then the waiting count.
        when {
            seat != null -> showSeat(seat.alias, seat.code)
            result.isFull -> showWaiting(getString(R.string.room_full))
            else -> showWaiting(getString(R.string.room_waiting, result.waitingCount.toString()))
        }
        reportAppInfo("sessionIn")
    }

    /**
     * A status result is handled exactly like a session-in result.
     */
    override fun onSessionStatusLoaded(result: SessionInResult?) = onSessionInLoaded(result)

    /** The call-back is no longer valid (the presenter has shown why). */
    override fun onCallRefused(msg: String?) = leave(RoomLeaveAction)

    override fun onRecordingStarted(result: SelfRecordingResult?) {
        videoRecordId = result?.videoRecordId
        btn_record.visibility = View.GONE
        tv_status.setText(R.string.room_recording)
        // Counts down RECORD_MILLIS with a tick every 1000 ms.
        countdown = RoomCountdownTimer(RECORD_MILLIS, 1000, this)
        countdown?.start()
    }

    /** The recording did not start (the presenter has shown why): it may be tried again. */
    override fun onError(msg: String) {
        btn_record.isEnabled = true
    }

    /** Registers the uploaded picture with the case, read from its name as UploadImgService does. */
    override fun onImageUploaded(result: UploadImageResult, file: File) {
        // The name is cut at its first "." and split on "_". For example, img_C1_3_R9_null.jpg
        // gives [img, C1, 3, R9, null]: index 2, "3", is the category, and a last part of "null"
        // sends no lossId.
        val split = file.name.substring(0, file.name.indexOf(".")).split("_")
        val body = JSONObject()
        body["categoryId"] = split[2]
        if ("null" != split[split.size - 1]) body["lossId"] = split[split.size - 1]
        // With no fix yet, both coordinates are sent as null.
        body["longitud"] = location?.longitude
        body["latitude"] = location?.latitude
        body["picpath"] = result.path
        presenter?.uploadFileInfo(caseId, body, file)
    }

    override fun onFileUploaded(jsonObject: JSONObject?) {
        tv_tip.setText(R.string.room_photo_uploaded)
    }

    /**
     * The report's reply needs no action.
     */
    override fun onAppInfoLoaded(jsonObject: JSONObject?) {}
}
