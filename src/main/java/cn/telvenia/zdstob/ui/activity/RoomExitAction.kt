/*
 * Timer listener that, on tick, asks the application object to finish activities of class
 * RoomActivity.
 */
package cn.telvenia.zdstob.ui.activity

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.event.TimerHelper

internal object RoomExitAction : TimerHelper.TickListener {
    override fun onTick() {
        MyApplication.getInstance().finishActivitiesOfClass(RoomActivity::class.java)
    }
}
