/*
 * On each timer tick, asks the application to finish activities of class RoomActivity.
 */
package cn.telvenia.zdstob.ui.activity

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.event.TimerHelper

internal object RoomLeaveAction : TimerHelper.TickListener {
    override fun onTick() {
        MyApplication.getInstance().finishActivitiesOfClass(RoomActivity::class.java)
    }
}
