/*
 * Checks that the realtime connection delivers server events to RxBus as StringPair values, first
 * over Socket.IO and then over the hub used when login_server_is_yhl is set. Each event is
 * recorded in heard as "name:payload", so a connect event with no payload shows up as "Connect:".
 * The list is a CopyOnWriteArrayList because the bus adds to it while the test thread keeps
 * reading it in waitFor.
 */
package cn.telvenia.zdstob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.telvenia.zdstob.event.RxBus;
import cn.telvenia.zdstob.event.message.StringPair;
import cn.telvenia.zdstob.util.PreferenceStore;
import cn.telvenia.zdstob.util.RealtimeConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RealtimeTest extends AppTest {

    private final List<String> heard = new CopyOnWriteArrayList<>();

    private void listen() {
        // Registers under the key "test"; calling this twice is how the tests check that a key
        // keeps only one subscription.
        RxBus.getInstance().register("test", StringPair.class, pair -> heard.add(pair.getFirst() + ":" + pair.getSecond()));
    }

    @Test
    public void socketIoCarriesServerEventsToTheBus() throws Exception {
        loginAs("zhangwei", "Adjuster#2024");
        listen();
        listen();   // again under the same key: the earlier subscription ends
        RealtimeConnection connection = RealtimeConnection.Companion.getInstance();
        waitFor("the Socket.IO connection", () -> heard.contains("Connect:"));
        assertTrue(connection.isConnected());
        assertEquals(1, server.emit("zhangwei", "TakePhoto", "{\"categoryId\":2}"));
        server.emit("zhangwei", "CallBackCancel", "{\"caseId\":\"C0101\"}");
        waitFor("the events", () -> heard.contains("CallBackCancel:"));
        // Exactly one matching entry shows the first subscription under "test" has ended; two
        // would mean both listeners still ran.
        assertEquals(1, heard.stream().filter("TakePhoto:{\"categoryId\":2}"::equals).count());
        // the library sends reconnect_failed with no arguments
        RealtimeConnection.ReconnectFailedListener.INSTANCE.call();
    }

    @Test
    public void signalRWhenLoggedInToTheAppServer() throws Exception {
        loginAs("zhangwei", "Adjuster#2024");
        // Set before start so that start takes the path this test is named for, the app-server
        // hub, rather than Socket.IO.
        PreferenceStore.putBoolean("login_server_is_yhl", true);
        listen();
        RealtimeConnection connection = RealtimeConnection.Companion.getInstance();
        connection.start();
        assertTrue(connection.isConnected());
        assertEquals(1, server.emit("zhangwei", "InspectorId", "9001"));
        waitFor("the hub event", () -> heard.contains("InspectorId:9001"));
        server.emit("zhangwei", "Ping", "p1");
        waitFor("the hub's ping", () -> heard.contains("Ping:p1"));
        // Disconnecting is asynchronous here, so the test waits for isConnected to turn false
        // instead of asserting it at once.
        connection.disconnect();
        waitFor("the hub to close", () -> !connection.isConnected());
    }
}
