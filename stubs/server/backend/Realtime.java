// Backend stand-in: the realtime side of the app's servers - the Socket.IO push server (own port,
// netty-socketio) and the SignalR "RemoteFunctionHub" WebSocket (JSON hub protocol) served on
// BackendServer's NanoWSD port. Both deliver named events with one String argument to a user.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;

class Realtime {
    static final String RS = "\u001e";
    final SocketIOServer io;
    final int port;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-realtime");
        t.setDaemon(true);
        return t;
    });
    final Map<SocketIOClient, String[]> ioClients = new ConcurrentHashMap<>(); // client -> {account, jwt}
    final List<Hub> hubs = new CopyOnWriteArrayList<>();
    final Map<String, String[]> negotiated = new ConcurrentHashMap<>();      // connectionToken -> {account, jwt}
    final JSONArray hubMessages = new JSONArray();                           // invocations sent by hub clients

    Realtime(BackendServer srv, int wantedPort) throws IOException {
        port = wantedPort != 0 ? wantedPort : freePort();
        Configuration c = new Configuration();
        c.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        c.setPort(port);
        c.setBossThreads(1);
        c.setWorkerThreads(2);
        c.setAuthorizationListener(d -> srv.accountOf(d.getSingleUrlParam("token")) != null);
        io = new SocketIOServer(c);
        io.addConnectListener(client -> {
            String token = client.getHandshakeData().getSingleUrlParam("token"), acct = srv.accountOf(token);
            if (acct == null) client.disconnect();
            else ioClients.put(client, new String[]{acct, token});
        });
        io.addDisconnectListener(ioClients::remove);
        io.start();
        timer.scheduleAtFixedRate(() -> { for (Hub h : hubs) if (h.ready) h.write("{\"type\":6}"); }, 10, 10, TimeUnit.SECONDS);
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    void stop() {
        timer.shutdownNow();
        for (Hub h : hubs) h.shut();
        try {   // netty's default graceful shutdown waits 2 s per group; shut them down without the quiet period first
            for (String f : new String[]{"bossGroup", "workerGroup"}) {
                java.lang.reflect.Field g = SocketIOServer.class.getDeclaredField(f);
                g.setAccessible(true);
                ((io.netty.channel.EventLoopGroup) g.get(io)).shutdownGracefully(0, 1, TimeUnit.SECONDS);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) { }
        io.stop();
    }

    /** Sends event(payload) to the account's connections (only those of jwt when it is not null). */
    int emit(String account, String event, String payload, String jwt) {
        int n = 0;
        for (Map.Entry<SocketIOClient, String[]> e : ioClients.entrySet())
            if (e.getValue()[0].equals(account) && (jwt == null || jwt.equals(e.getValue()[1]))) { e.getKey().sendEvent(event, payload); n++; }
        String msg = JSON.toJSONString(BackendServer.o("type", 1, "target", event, "arguments", Collections.singletonList(payload)));
        for (Hub h : hubs)
            if (h.ready && h.account.equals(account) && (jwt == null || jwt.equals(h.jwt))) { h.write(msg); n++; }
        return n;
    }

    /** A session ended: optionally send Kickout, then close every connection opened with that token. */
    int drop(String jwt, String kickMessage) {
        String acct = null;
        for (String[] v : ioClients.values()) if (v[1].equals(jwt)) acct = v[0];
        for (Hub h : hubs) if (h.jwt.equals(jwt)) acct = h.account;
        if (acct == null) return 0;
        int n = kickMessage == null ? 0 : emit(acct, "Kickout", kickMessage, jwt);
        timer.schedule(() -> {
            for (Map.Entry<SocketIOClient, String[]> e : ioClients.entrySet()) if (e.getValue()[1].equals(jwt)) e.getKey().disconnect();
            for (Hub h : hubs) if (h.jwt.equals(jwt)) h.shut();
        }, 300, TimeUnit.MILLISECONDS);
        return n;
    }

    /** One SignalR WebSocket connection speaking the JSON hub protocol (records separated by 0x1E). */
    class Hub extends NanoWSD.WebSocket {
        final String account, jwt;
        volatile boolean ready;

        Hub(NanoHTTPD.IHTTPSession s, String account, String jwt) {
            super(s);
            this.account = account;
            this.jwt = jwt;
        }

        @Override protected void onOpen() { hubs.add(this); }
        @Override protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean remote) { hubs.remove(this); }
        @Override protected void onPong(NanoWSD.WebSocketFrame f) { }
        @Override protected void onException(IOException e) { hubs.remove(this); }

        @Override protected void onMessage(NanoWSD.WebSocketFrame frame) {
            for (String text : frame.getTextPayload().split(RS)) {
                if (text.trim().isEmpty()) continue;
                JSONObject m = JSON.parseObject(text);
                if (!ready) {
                    if ("json".equals(m.getString("protocol"))) { ready = true; write("{}"); }
                    else { write("{\"error\":\"Requested protocol '" + m.getString("protocol") + "' is not available.\"}"); shut(); }
                } else if (m.getIntValue("type") == 6) {
                    write("{\"type\":6}");
                } else if (m.getIntValue("type") == 7) {
                    shut();
                } else if (m.getIntValue("type") == 1) {
                    // Unlike a real SignalR hub, which runs the named hub method and returns its
                    // result or error, this stub only appends the invocation to hubMessages and,
                    // when an invocationId is present, always completes it with a null result.
                    synchronized (hubMessages) { hubMessages.add(BackendServer.o("account", account, "target", m.getString("target"), "arguments", m.get("arguments"))); }
                    if (m.getString("invocationId") != null)
                        write(JSON.toJSONString(BackendServer.o("type", 3, "invocationId", m.getString("invocationId"), "result", null)));
                }
            }
        }

        void write(String record) {
            try { send(record + RS); } catch (IOException e) { hubs.remove(this); }
        }

        void shut() {
            hubs.remove(this);
            try { close(NanoWSD.WebSocketFrame.CloseCode.NormalClosure, "closed", false); } catch (IOException ignored) { }
        }
    }
}
