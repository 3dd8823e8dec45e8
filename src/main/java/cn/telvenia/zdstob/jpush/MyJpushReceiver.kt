/*
 * Receives push-service callbacks and writes each alias result, custom message and arrived
 * notification to the app logger at error level. An alias result whose error code is 6002 triggers
 * a fresh setAlias call with the stored "userId". Nothing else from these callbacks reaches the
 * rest of the app.
 */
package cn.telvenia.zdstob.jpush

import android.content.Context

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.util.PreferenceStore

// 极光消息接收
class MyJpushReceiver : JPushMessageReceiver() {

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        LoggerProvider.getLogger().error("onAliasOperatorResult:${jPushMessage}" )
        // Every result carrying 6002 re-issues the call, so a repeated 6002 leads to repeated
        // setAlias requests; any other code, or a null message, only gets logged.
        if(jPushMessage?.errorCode == 6002) {
            // The alias is read from PreferenceStore at the time of the retry, and 102 is passed
            // as the request's sequence number.
            JPushInterface.setAlias(context, 102, PreferenceStore.getString("userId"))
        }
    }

    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
        LoggerProvider.getLogger().error("onMessage:${message}" )
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        LoggerProvider.getLogger().error("onNotifyMessageArrived:${message}" )
    }
}
