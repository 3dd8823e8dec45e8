/*
 * Checks the push alias set once the case screen opens, and how the app's push receiver reacts to
 * alias results and to custom messages. The receiver class is found through the package manager by
 * the push library's message action, created by reflection and then called directly, so no push
 * service has to run.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AdjusterTest {

    @Test
    public void aliasSetOnTheCaseScreenAndSetAgainAfter6002() throws Exception {
        openCases("zhangwei", "Adjuster#2024");
        assertEquals("u1001", JPushInterface.getAlias());

        // Limited to this app's package and category so that only the app's own declared receiver
        // resolves; the first match is used.
        Intent push = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app().getPackageName()).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(push, 0);
        JPushMessageReceiver receiver = (JPushMessageReceiver) Class.forName(found.get(0).activityInfo.name).newInstance();
        JPushMessage result = new JPushMessage();
        // The alias is deleted first, so a result with error code 0 leaves it null while code 6002
        // makes the receiver set the user id u1001 again.
        JPushInterface.deleteAlias(app(), 102);
        receiver.onAliasOperatorResult(app(), result);
        assertNull(JPushInterface.getAlias());
        result.setErrorCode(6002);
        receiver.onAliasOperatorResult(app(), result);
        assertEquals("u1001", JPushInterface.getAlias());

        // An empty CustomMessage is enough; the receiver writes it to the log under the "msg" tag.
        receiver.onMessage(app(), new CustomMessage());
        assertTrue(ShadowLog.getLogsForTag("msg").stream().anyMatch(l -> l.msg.contains("onMessage:CustomMessage")));
    }
}
