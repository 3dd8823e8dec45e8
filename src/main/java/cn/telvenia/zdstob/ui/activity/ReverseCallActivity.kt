/*
 * Shows an incoming call-back screen with the code and alias read from the JSON string extra
 * kefuInfo, and lets the user answer or hang up. Answering posts an EventSignal on RxBus and
 * forwards all extras to RoomActivity; hanging up ends the case when a caseId is present, posts
 * the same signal, plays the hang-up tone and closes after a delay. The MediaPlayer is created in
 * initData and released in onDestroy.
 */
package cn.telvenia.zdstob.ui.activity

import android.media.MediaPlayer
import android.view.View
import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.TimerHelper
import cn.telvenia.zdstob.event.message.EventSignal
import cn.telvenia.zdstob.api.CasePresenter
import cn.telvenia.zdstob.util.IntentUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.yhl_activity_reverse_call.*

class ReverseCallActivity : BaseActivity<CasePresenter>(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_hang_up -> {
                // The extra is parsed again here, because json is left unset when the extra was
                // missing at startup; without it there is no call-back to refuse.
                var caseId = JSON.parseObject(intent.getStringExtra("kefuInfo"))?.getString("caseId")
                if (caseId != null) presenter?.endCase(caseId)
                RxBus.getInstance().post(EventSignal())
                mediaPlayer.start()
                // Finishing waits 500 ms on the main thread, giving the tone that long to play
                // before the screen closes.
                TimerHelper.delay("hangUp", 500, object : TimerHelper.TickListener {
                    override fun onTick() {
                        MyApplication.getInstance().finishTopActivity()
                    }
                }, AndroidSchedulers.mainThread())
            }
            R.id.btn_answer -> {
                RxBus.getInstance().post(EventSignal())
                // Passes the incoming extras unchanged, so RoomActivity receives the same
                // kefuInfo.
                IntentUtil.startActivity(this, RoomActivity::class.java, intent.extras)
                MyApplication.getInstance().finishTopActivity()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.yhl_activity_reverse_call
    }

    override fun createPresenter(): CasePresenter? {
        return CasePresenter(ApiUrls.insuranceBaseUrl, null)
    }

    override fun initView() {
        btn_hang_up.setOnClickListener(this)
        btn_answer.setOnClickListener(this)
    }

    private lateinit var json: JSONObject

    private lateinit var mediaPlayer: MediaPlayer

    override fun initData() {
        intent.getStringExtra("kefuInfo")?.also {
            json = JSON.parseObject(it)
            // The format string takes the code first, then the alias.
            tv_kefu_info.text = String.format(getString(R.string.reverse_kefu_info), json.getString("code"), json.getString("alias"))
        }
        // 挂断提示音，不循环播放
        mediaPlayer = MediaPlayer.create(this, R.raw.hang_up)
        mediaPlayer.isLooping = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // reset then release frees the player; this relies on initData having assigned the
        // lateinit field.
        mediaPlayer.reset()
        mediaPlayer.release()
    }
}
