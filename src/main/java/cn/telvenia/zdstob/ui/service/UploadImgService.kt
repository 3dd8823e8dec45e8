/*
 * Uploads locally stored photos, with the device location attached, from a background service.
 * onStartCommand starts location updates with this service as listener. onLocationChanged keeps
 * the latest fix and registers the interval timer, whose ticks call uploadImages unless
 * RoomActivity is on top. uploadImages walks the img_ files on an io scheduler and hands each
 * valid one to CasePresenter on the shared thread pool. It deletes invalid files and reports
 * progress counts over RxBus.
 */
package cn.telvenia.zdstob.ui.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.event.message.EventPayload
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.api.CasePresenter
import cn.telvenia.zdstob.util.FileUtil
import cn.telvenia.zdstob.util.ThreadPools
import com.amap.api.location.AMapLocation
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import location.amap.helper.EventBusListener
import location.amap.helper.ZdstobAMapServiceHelper
import java.io.File
import java.io.FilenameFilter
import java.util.Calendar

/**
 * Starts location updates. The first fix schedules a 15 s timer under the key "uploadImgEnqueue",
 * which onDestroy cancels with the location updates, and each tick uploads the img_ files in
 * <storage>/zdstob/.
 */
class UploadImgService : Service(), EventBusListener {


    /***
     * 上传图片的回调
     */
    interface UploadCallback {
        /**
         * Passed to CasePresenter.uploadLocatedImage for each file; the implementation in
         * uploadImages re-counts the folder and forwards this flag in an EventPayload.
         */
        fun onUploadFinished(success: Boolean)
    }

    /**
     * Set only in onLocationChanged, which is also the only place the timer is scheduled, so a
     * tick never reads it before it is initialized.
     */
    private lateinit var aMapLocation: AMapLocation
    private lateinit var commonPresenter: CasePresenter

    override fun onCreate() {
        super.onCreate()
        LoggerProvider.getLogger().error("看门狗服务创建onCreate")
        commonPresenter = CasePresenter(ApiUrls.insuranceBaseUrl, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggerProvider.getLogger().info("UploadImgService onDestroy")
        //取消定时任务
        TimerHelper.cancel("uploadImgEnqueue")
        // Stops the location updates started in onStartCommand; together with the cancel above,
        // this ends both sources of upload work.
        ZdstobAMapServiceHelper.getInstance(this).stop()

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LoggerProvider.getLogger().info("B端运行启动看门狗服务,每10s后开始上传图片")
        ZdstobAMapServiceHelper.getInstance(this).start(this)
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // again and restarts location updates; the intent may then be null and is not read.
        return START_STICKY
    }

    @SuppressLint("NewApi")
    override fun onLocationChanged(location: AMapLocation?) {
        // A null location throws here, before the timer is touched.
        this.aMapLocation = location!!
        LoggerProvider.getLogger().info("定位成功，每15s后开始上传图片")
        //定时任务,每15s调用一次
        TimerHelper.interval("uploadImgEnqueue", 15000, object : TimerHelper.TickListener {
            override fun onTick() {
                // With an empty activity stack the tick does nothing; otherwise only the top
                // (last) activity is checked.
                if (MyApplication.activityStack.size > 0) {
                    var activity = MyApplication.activityStack.lastElement()
                    LoggerProvider.getLogger().debug("activity.componentName.className:${activity.componentName.className}")


                    if (activity.componentName.className != "cn.telvenia.zdstob.ui.activity.RoomActivity") {
                        //不在RoomActivity界面时才上传图片
                        uploadImages()
                    }
                }
            }
        })
    }


    //上传图片
    private fun uploadImages() {
        val path = FileUtil.getStoragePath(this) + "/zdstob/"
        val folder = File(path);
        LoggerProvider.getLogger().debug("folder:${folder}")
        if (folder.exists()) {
            // listFiles gives null when the folder is not a directory or cannot be read, and the
            // pass then ends silently.
            val fileList = folder.listFiles(ImgFilenameFilter)?.toList() ?: return
            LoggerProvider.getLogger().debug("files:${fileList.size}")
            if (fileList.isNotEmpty()) {
                //准备线程池
                ThreadPools.getInstance().warmUp()

                // Files are emitted one by one on an io thread; the subscriber only filters and
                // dispatches, while the upload itself runs on ThreadPools.
                Observable.fromIterable(fileList)
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Consumer<File> {
                            override fun accept(file: File) {
                                val nameParts = file.name.split("_")
                                // A valid name has at least five underscore-separated parts, e.g.
                                // img_a_b_c_d.jpg splits into 5, and the file must exceed 10240
                                // bytes; anything else is deleted in the else branch and never
                                // uploaded.
                                if (nameParts.size >= 5 && file.length() > 10240) {
                                    if (fileList.isNotEmpty()) {
                                        // Posted once per valid file before its upload, carrying
                                        // the count found at the start of this pass.
                                        RxBus.getInstance().post(EventPayload(fileList.size, true))
                                    }
                                    var startTime = Calendar.getInstance().getTimeInMillis()
                                    ThreadPools.getInstance().execute(Runnable {
                                        commonPresenter.uploadLocatedImage(file, aMapLocation, object : UploadCallback {
                                            override fun onUploadFinished(success: Boolean) {
                                                // Re-lists the folder after each upload, so the
                                                // posted number is the current backlog rather than
                                                // the count from the start of the pass.
                                                var remainingFiles = folder.listFiles(ImgFilenameFilterAlt)!!.toList()
                                                LoggerProvider.getLogger().info("notifyPicNum:${remainingFiles.size}")
                                                RxBus.getInstance().post(EventPayload(remainingFiles.size, success))
                                            }
                                        }, startTime)
                                    })
                                } else {
                                    LoggerProvider.getLogger().info("图片文件不符合要求：" + nameParts.size)
                                    //名称不对，损坏的文件,直接删除
                                    file.delete()
                                }
                            }
                        })
            }
        }
    }

    /**
     * 定义文件过滤器
     */
    private object ImgFilenameFilter : FilenameFilter {
        override fun accept(dir: File?, name: String): Boolean {
            //返回当前目录所有以img_开头的文件
            return name.startsWith("img_", ignoreCase = true)
        }
    }

    /**
     * Same case-insensitive img_ test as ImgFilenameFilter, so IMG_ names match too; used only for
     * the recount after each upload.
     */
    private object ImgFilenameFilterAlt : FilenameFilter {
        override fun accept(dir: File?, name: String): Boolean {
            return name.startsWith("img_", ignoreCase = true)
        }
    }

}
