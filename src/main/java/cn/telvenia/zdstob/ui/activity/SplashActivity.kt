/*
 * Startup screen that loads remote app config, asks for location and phone-state permissions, then
 * routes to login or a case screen. initData starts the config request and reads any launch
 * payload; the config callback, on success or error, sets caseHistoryEnabled and calls
 * requestPermissions. Once both permissions are granted, or at once below Android M,
 * gotoMainActivity prepares storage folders and after 1.5 s picks the next activity from the
 * stored token, expiry, flags and role. intentData and caseHistoryEnabled carry state between
 * these steps.
 */
package cn.telvenia.zdstob.ui.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.api.CasePresenter
import cn.telvenia.zdstob.presenter.CaseUploadPresenter
import cn.telvenia.zdstob.ui.bean.AppConfigBean
import cn.telvenia.zdstob.util.FileUtil
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.PermissionDialog
import cn.telvenia.zdstob.util.PreferenceStore

import support.permission.rx.PermissionRequester
import support.permission.rx.PermissionResult

import cn.telvenia.zdstob.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.File
import java.util.Calendar

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class SplashActivity : BaseActivity<CasePresenter>() {

    /**
     * Set while a permission request runs; cleared when routing begins.
     */
    private var permissionRequester: PermissionRequester? = null
    /**
     * Launch payload from the opening intent; when non-null it is forwarded as the JMessageExtra
     * extra.
     */
    private var intentData: String? = null
    /**
     * Granted permissions counted in the current request; reaching 2 triggers navigation and
     * resets it.
     */
    private var permissionCount = 0
    /**
     * True keeps CaseIndexActivity when there is no payload; false on config error, unchanged if
     * the caseHistory key is absent.
     */
    private var caseHistoryEnabled: Boolean = true


    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }


    /**
     * No presenter here; config is loaded through a CaseUploadPresenter built in initData.
     */
    override fun createPresenter(): CasePresenter? {
        return null
    }

    private fun gotoMainActivity() {
        permissionRequester = null
        // Upload folder under the storage path; missing parents are created by mkdirs, whose
        // result is not checked.
        val externalFilePath: String = FileUtil.getStoragePath(this) + "/zdstob/upload/"
        val tempFilePath: String = FileUtil.getTempDir()
        val externalPrivateDir: File = File(externalFilePath)
        if (!externalPrivateDir.exists()) {
            externalPrivateDir.mkdirs()
        }
        val tempPrivateDir: File = File(tempFilePath)
        if (!tempPrivateDir.exists()) {
            tempPrivateDir.mkdirs()
        }
        // The listener is delivered on the Android main thread after 1500 ms.
        TimerHelper.delay("gotoMainActivity", 1500L, object : TimerHelper.TickListener {
            override fun onTick() {
            val instance = Calendar.getInstance()

            logger?.error("current time:" + instance.timeInMillis + ",exp:" + PreferenceStore.getExpiresIn() * 1000
            )
            val token = PreferenceStore.getToken()
            // A null or blank token means no session, so the user goes to login.
            if (token.isNullOrBlank()) {
                IntentUtil.startActivity(this@SplashActivity, LoginActivity::class.java)
            } else {
                // Expiry is stored in seconds and scaled to milliseconds; e.g. 100 becomes 100000
                // ms, far below the current time, so login follows.
                val expiry = PreferenceStore.getExpiresIn() * 1000
                val current = Calendar.getInstance().timeInMillis
                if (expiry > current) {
                    // A missing flag reads as false: no forced change.
                    if (PreferenceStore.getBoolean("force_password_change")) {
                        // A pending forced password change wins over every role and payload
                        // branch.
                        IntentUtil.startActivity(this@SplashActivity, ForcePasswordChangeActivity::class.java)
                    } else {
                        val isServerYHL = PreferenceStore.getBoolean("login_server_is_yhl")
                        val role = PreferenceStore.getString("role")
                        // With a launch payload, caseHistoryEnabled is not consulted.
                        if (intentData != null) {
                            val extra = Bundle()
                            extra.putString("JMessageExtra", intentData)
                            logger!!.debug("role:$role")
                            // contains matches any role string holding b-coadjuster, such as a
                            // list of roles; a YHL server always gets the case index instead.
                            if (role.contains("b-coadjuster") && !isServerYHL) {
                                IntentUtil.startActivity(this@SplashActivity, CoadJusterActivity::class.java, extra)
                            } else {
                                IntentUtil.startActivity(this@SplashActivity, CaseIndexActivity::class.java, extra)
                            }
                        } else {
                            val role = PreferenceStore.getString("role")
                            if (role.contains("b-coadjuster") && !isServerYHL) {
                                IntentUtil.startActivity(this@SplashActivity, CoadJusterActivity::class.java)
                            } else {
                                // Only here does the config flag matter: true opens the case
                                // index, false the YHL case list.
                                if (caseHistoryEnabled){
                                IntentUtil.startActivity(this@SplashActivity, CaseIndexActivity::class.java)
                                }else{
                                    IntentUtil.startActivity(this@SplashActivity, YHLCaseListActivity::class.java)
                                }
                            }
                        }
                    }
                } else {
                    // Expiry at or before the current time also means login.
                    IntentUtil.startActivity(this@SplashActivity, LoginActivity::class.java)
                }
            }
            // Runs after whichever activity was started above, on every branch.
            MyApplication.getInstance().finishTopActivity()
            }
        }, AndroidSchedulers.mainThread())
    }

    /**
     * The data URI wins; the JMessageExtra string extra is read only when intentData is still
     * empty.
     */
    private fun handleOpenClick() {
        if (intent.data != null) {
            intentData = intent.data.toString()
        }
        if (TextUtils.isEmpty(intentData) && intent.extras != null) {
            intentData = intent.extras!!.getString("JMessageExtra")
        }
logger!!.error("[handleOpenClick] data:$intentData")

    }

    override fun initData() {
        // Both onNext and onError call requestPermissions, so navigation waits for this request to
        // end.
        CaseUploadPresenter(null).loadAppConfig(object : ResponseCallback<List<AppConfigBean>> {
            override fun complete() {

            }

            override fun onSubscribe(disposable: Disposable?) {

            }

            override fun onNext(result: List<AppConfigBean>?) {
                // The flag comes from the application's appConfigMap, not from result; any value
                // except the string false enables case history.
                if (MyApplication.getInstance().appConfigMap.containsKey("caseHistory")) {
                    val config = MyApplication.getInstance().appConfigMap["caseHistory"]
                    caseHistoryEnabled = config != "false"
                }
                requestPermissions()
            }

         // On failure case history is off; if starting the permission request throws, the activity
         // is recreated to start over.
         override fun onError(throwable: ExceptionHandle.ResponeThrowable?) {
                try {
                    caseHistoryEnabled = false
                    requestPermissions()
                } catch (e: Exception) {
                    recreate()
                }
            }

        });
        handleOpenClick()
    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {

        // Runtime permissions exist from Android M on; older versions go straight to navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequester = PermissionRequester(this)
            permissionRequester?.let {
                it.requestEach(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                )
                    .subscribe(object : Consumer<PermissionResult> {
                        override fun accept(permission: PermissionResult) {
                            logger?.warn(
                                "permission.name:" + permission.name + ",permission.granted:" + permission.granted + ",permissionNum:" + permissionCount
                            )
                            if (permission.granted) {
                                if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {

                                    // A granted location only counts and never navigates by
                                    // itself.
                                    permissionCount++
                                } else if (permission.name == Manifest.permission.READ_PHONE_STATE) {
                                    // Navigation is checked only on the phone-state result, so it
                                    // needs the location grant counted first: location gives 1,
                                    // phone state 2.
                                    permissionCount++
                                    if (permissionCount == 2) {
                                        // Reset so a later request counts from zero.
                                        permissionCount = 0
                                        gotoMainActivity()
                                    }
                                }
                            } else {
                                // Denied, with or without "never ask again": the dialog points
                                // to the settings page.
                                if (permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                                    if (!permission.granted) {
                                        // A denial shows the settings dialog and leaves the count
                                        // short, so this request never reaches gotoMainActivity.
                                        PermissionDialog.showPermissionDialog(
                                            this@SplashActivity, "在设置-应用-" + getString(
                                                R.string.app_name
                                            ) + "-权限中开启定位权限，以正常使用App功能", false
                                        )
                                    }
                                } else if (permission.name == Manifest.permission.READ_PHONE_STATE) {
                                    if (!permission.granted) {
                                        PermissionDialog.showPermissionDialog(
                                            this@SplashActivity, "在设置-应用-" + getString(
                                                R.string.app_name
                                            ) + "-权限中开启网络状态权限，以正常使用App功能", false
                                        )
                                    }
                                }
                            }
                        }
                    })
            }

        } else {
            gotoMainActivity()
        }

    }

    override fun initView() {

    }

}
