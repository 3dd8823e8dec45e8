/*
 * Waits out millisInFuture, ignoring each tick, and when finished shows the recordDialog of the
 * RoomActivity passed in.
 */
package cn.telvenia.zdstob.ui.activity

import android.os.CountDownTimer

class RoomCountdownTimer internal constructor(
        millisInFuture: Long,
        countDownInterval: Long,
        private val activity:RoomActivity
) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        activity.recordDialog.show()
    }
}
