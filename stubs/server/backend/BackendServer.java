// Backend stand-in: plays the app's remote servers (REST API, file site, update server and the
// SignalR hub on one NanoWSD port; Socket.IO push server via Realtime) with in-memory state seeded
// from /backend/seed.json. For tests (in-process) and local runs (main).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static fi.iki.elonen.NanoHTTPD.getMimeTypeForFile;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class BackendServer {
    public static final String ALREADY_LOGGED_IN = "账号已登录，请先退出之前登录的账号";
    static final String KICK_MSG = "账户已在其他设备登录，您已被强制下线";
    static final int PAGE_SIZE = 5, MAX_QUEUE = 20, CERT_CATEGORY = 21;
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS");

    /** Error answer: HTTP status + {"code","message"}. */
    static class Http extends RuntimeException {
        final int code;
        Http(int code, String msg) { super(msg); this.code = code; }
    }

    static class Session { String token, account; long exp; }

    final JSONObject seed;
    final Map<String, JSONObject> users = new LinkedHashMap<>(); // by account
    final JSONArray regions, seats, cases, history, replenish, tuanCai, notices, config;
    final JSONObject serverInfo, latestApp;
    final List<JSONObject> files = new ArrayList<>();           // files registered with cases
    final Map<String, Session> live = new HashMap<>();           // account -> live session
    final Map<String, JSONObject> scrips = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();       // account -> last verification code
    final Map<String, JSONObject> callBacks = new LinkedHashMap<>(); // caseId -> pending call-back
    final LinkedHashMap<String, JSONObject> rooms = new LinkedHashMap<>(); // account -> video room
    final JSONObject records = new JSONObject(true);             // caseId -> what happened
    final JSONArray events = new JSONArray();                    // realtime events sent
    final JSONArray updateChecks = new JSONArray();              // update checks: when, whose token
    final PrivateKey rsaKey;
    final byte[] hmacKey = new byte[32], apk;
    final Path dir;
    final SecureRandom rnd = new SecureRandom();
    int nextFileId = 1000, nextRecording = 1, seatsOnline;
    long tokenTtl = 7200, scripTtl = 300;
    final NanoWSD web;
    Realtime rt;

    BackendServer(int port) throws Exception {
        web = new NanoWSD(InetAddress.getLoopbackAddress().getHostAddress(), port) {
            @Override public Response serve(IHTTPSession s) { return isWebsocketRequested(s) ? hubUpgrade(s, super::serve) : super.serve(s); }
            @Override protected WebSocket openWebSocket(IHTTPSession s) {
                String[] who = rt.negotiated.remove(s.getParms().get("id"));
                return rt.new Hub(s, who[0], who[1]);
            }
            @Override protected Response serveHttp(IHTTPSession s) { return BackendServer.this.serveHttp(s); }
        };
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        for (Object u : seed.getJSONArray("users")) users.put(((JSONObject) u).getString("account"), (JSONObject) u);
        regions = seed.getJSONArray("regions"); seats = seed.getJSONArray("seats"); cases = seed.getJSONArray("cases");
        history = seed.getJSONArray("history"); replenish = seed.getJSONArray("replenish");
        tuanCai = seed.getJSONArray("tuanCai"); notices = seed.getJSONArray("notices"); config = seed.getJSONArray("config");
        serverInfo = seed.getJSONObject("serverInfo"); latestApp = seed.getJSONObject("latestApp");
        seatsOnline = seats.size();
        for (Object o : cases) ((JSONObject) o).put("regionName", regionName(((JSONObject) o).getString("region")));
        String pem = new String(readAll(BackendServer.class.getResourceAsStream("/backend/rsa_1024_priv.pem")), StandardCharsets.US_ASCII);
        rsaKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(pem.replaceAll("(?s).*-----BEGIN [A-Z ]+-----|-----END [A-Z ]+-----.*|\\s", ""))));
        rnd.nextBytes(hmacKey);
        dir = Files.createTempDirectory("backend-files");
        for (Object o : seed.getJSONArray("photos")) {   // seeded certificate photos get generated bytes
            JSONObject p = (JSONObject) o;
            String path = store(p.getString("caseId") + "-" + p.getString("fileName"), image(p.getString("fileName")));
            register(p.getString("caseId"), "system", o("picpath", path, "categoryId", p.getIntValue("categoryId")));
        }
        // The download built here is a zip holding only META-INF/version.txt, which contains the
        // version name plus a random UUID, so its bytes differ on every run. It is not an app
        // package: it has no AndroidManifest.xml and no signature. Android's package installer,
        // which the update flow opens on the downloaded file, would reject it, whereas a real
        // update server serves an installable APK.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("META-INF/version.txt"));
            z.write((latestApp.getString("versionName") + " " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        }
        apk = b.toByteArray();
    }

    // ---------------------------------------------------------------- lifecycle and Java API

    public static BackendServer start() { return start(0, 0); }

    public static BackendServer start(int httpPort, int socketIoPort) {
        try {
            BackendServer s = new BackendServer(httpPort);
            s.web.start(60_000, true);
            s.rt = new Realtime(s, socketIoPort);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public void stop() {
        if (rt != null) rt.stop();
        web.stop();
        try (java.util.stream.Stream<Path> w = Files.walk(dir)) { w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); } catch (IOException ignored) { }
    }

    public String baseUrl() { return "http://localhost:" + web.getListeningPort(); }
    public String socketIoUrl() { return "http://localhost:" + rt.port; }

    /** Sends a realtime event to all of the account's Socket.IO and SignalR connections; returns how many got it. */
    public int emit(String account, String event, String payload) {
        int n = rt.emit(account, event, payload, null);
        synchronized (this) { events.add(o("at", now(), "account", account, "event", event, "payload", payload, "delivered", n)); }
        return n;
    }

    public synchronized String lastCode(String account) { return lastCodes.get(account); }

    public synchronized void setConfig(String key, String value) {
        for (Object o : config) if (key.equals(((JSONObject) o).getString("key"))) { ((JSONObject) o).put("value", value); return; }
        config.add(o("key", key, "value", value, "domain", "app-b", "created_on", now()));
    }

    public synchronized void setTokenTtlSeconds(long s) { tokenTtl = s; }
    public synchronized void setSeatsOnline(int n) { seatsOnline = Math.max(0, Math.min(n, seats.size())); dispatch(); }
    public synchronized void setLatestVersion(int code, String name, boolean forced) {
        latestApp.put("versionCode", code); latestApp.put("versionName", name); latestApp.put("forced", forced);
    }
    public synchronized void setNoticeStatus(int id, int status) { notice(id, null).put("status", status); }

    /** A seat calls the adjuster back: remembers the pending call-back and emits CallBack {"caseId","code","alias"}. */
    public synchronized JSONObject startCallBack(String account, String caseId, String seatCode) {
        if (!users.containsKey(account)) throw new IllegalArgumentException("no account " + account);
        caseById(caseId);
        JSONObject seat = seatCode == null ? seats.getJSONObject(0) : seat(seatCode);
        String payload = o("caseId", caseId, "code", seat.getString("code"), "alias", seat.getString("alias")).toJSONString();
        JSONObject cb = o("account", account, "caseId", caseId, "seat", seat, "createdOn", now());
        callBacks.put(caseId, cb);
        record(caseId, "calls", o("at", now(), "account", account, "what", "callBack", "seat", seat.getString("code")));
        emit(account, "CallBack", payload);
        return cb;
    }

    public synchronized boolean cancelCallBack(String caseId) {
        JSONObject cb = callBacks.remove(caseId);
        if (cb == null) return false;
        record(caseId, "calls", o("at", now(), "account", cb.getString("account"), "what", "callBackCancel"));
        emit(cb.getString("account"), "CallBackCancel", o("caseId", caseId).toJSONString());
        return true;
    }

    /** Copy of everything that happened: sessions, rooms, call-backs, per-case records, files, events, hub messages. */
    public synchronized JSONObject state() {
        JSONArray sess = new JSONArray();
        for (Session s : live.values()) if (s.exp > epoch()) sess.add(o("account", s.account, "exp", s.exp));
        JSONObject st = o("sessions", sess, "rooms", rooms.values(), "seatsOnline", seatsOnline, "callBacks", callBacks.values(),
                "records", records, "files", files, "events", events, "hubMessages", rt.hubMessages, "codes", lastCodes,
                "updateChecks", updateChecks, "notices", notices, "config", config, "replenishOutstanding", replenishFor(null));
        return JSON.parseObject(JSON.toJSONString(st));
    }

    public synchronized JSONObject records(String caseId) { return JSON.parseObject(JSON.toJSONString(record(caseId))); }

    public static void main(String[] a) throws Exception {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 0, a.length > 1 ? Integer.parseInt(a[1]) : 0);
        System.out.println("REST + SignalR: " + s.baseUrl());
        System.out.println("Socket.IO:      " + s.socketIoUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** WebSocket upgrade: only to the hub, with a live token and a connection token from negotiate. */
    Response hubUpgrade(IHTTPSession s, java.util.function.Function<IHTTPSession, Response> upgrade) {
        if (!"/RemoteFunctionHub".equals(s.getUri())) return error(404, "not found");
        if (accountOf(token(s)) == null) return error(401, "未登录或登录已过期，请重新登录");
        if (!rt.negotiated.containsKey(String.valueOf(s.getParms().get("id")))) return error(404, "unknown connection id");
        return upgrade.apply(s);
    }

    Response serveHttp(IHTTPSession s) {
        String path = s.getUri(), m = s.getMethod().name();
        try {
            if (m.equals("GET") && path.startsWith("/files/")) return file(path.substring(7));
            if (m.equals("GET") && path.equals("/download/app.apk"))
                return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", new ByteArrayInputStream(apk), apk.length);
            if (m.equals("POST") && path.equals("/api/upload")) return json(upload(s));
            String body = new String(readBody(s), StandardCharsets.UTF_8).trim();
            JSONObject in;
            try { in = body.isEmpty() ? new JSONObject() : JSON.parseObject(body); }
            catch (RuntimeException e) { throw new Http(400, "请求体不是合法的 JSON"); }
            synchronized (this) { return json(route(m, path, s, in)); }
        } catch (Http e) {
            return error(e.code, e.getMessage());
        } catch (Exception e) {
            return error(500, "服务器异常: " + e);
        }
    }

    static Response json(Object o) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", JSON.toJSONString(o));
    }

    static Response error(int code, String msg) {
        Response.IStatus st = Arrays.stream(Response.Status.values()).filter(x -> x.getRequestStatus() == code).findFirst()
                .map(x -> (Response.IStatus) x).orElse(new Response.IStatus() {
                    public String getDescription() { return code + " Error"; }
                    public int getRequestStatus() { return code; }
                });
        return newFixedLengthResponse(st, "application/json; charset=utf-8", o("code", code, "message", msg).toJSONString());
    }

    static byte[] readBody(IHTTPSession s) throws IOException {
        String cl = s.getHeaders().get("content-length");
        byte[] b = new byte[cl == null ? 0 : Integer.parseInt(cl.trim())];
        new DataInputStream(s.getInputStream()).readFully(b);
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) throw new FileNotFoundException("backend resource missing from class path");
        try (InputStream i = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toByteArray();
        }
    }

    static String token(IHTTPSession s) {
        String h = s.getHeaders().get("authorization");
        if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) return h.substring(7).trim();
        return s.getParms().get("access_token");
    }

    // ---------------------------------------------------------------- routes

    Object route(String m, String path, IHTTPSession s, JSONObject in) {
        Map<String, String> q = s.getParms();
        String[] p = path.split("/");   // p[0] is ""
        String get = m.equals("GET") ? path : "", post = m.equals("POST") ? path : "";

        // ---- open endpoints
        if (post.equals("/api/login")) return login(in);
        if (post.equals("/api/v2/buser/login-scrips")) {
            JSONObject u = checkCredentials(in);
            String scrip = UUID.randomUUID().toString().replace("-", "");
            scrips.put(scrip, o("account", u.getString("account"), "exp", epoch() + scripTtl));
            return o("scrip", scrip, "expiredIn", String.valueOf(scripTtl), "isLoggedIn", liveSession(u.getString("account")) != null);
        }
        if (post.equals("/api/v2/buser/verification-codes")) {
            JSONObject sc = scrip(in);
            long gap = Long.parseLong(configValue("createVerifCodeDuration", "0"));
            if (sc.getLongValue("sentAt") + gap > epoch()) throw new Http(429, "验证码发送过于频繁，请稍后再试");
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            sc.put("code", code); sc.put("sentAt", epoch()); sc.put("codeExp", epoch() + scripTtl);
            lastCodes.put(sc.getString("account"), code);
            String phone = users.get(sc.getString("account")).getString("mobilePhone");
            return o("mobilePhone", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4), "msg", "验证码已发送");
        }
        if (post.equals("/api/v2/buser/login-credentials")) {
            JSONObject sc = scrip(in);
            if (sc.getString("code") == null || !sc.getString("code").equals(in.getString("code")) || sc.getLongValue("codeExp") <= epoch())
                throw new Http(400, "验证码错误");
            scrips.remove(in.getString("scrip"));
            Session ns = newSession(users.get(sc.getString("account")));
            return o("jwt", ns.token, "expiredIn", String.valueOf(tokenTtl));
        }
        if (get.equals("/api/config/app")) return config;
        if (get.equals("/api/v2/apk-latest-info/b")) {   // open; the account whose token came along is noted
            updateChecks.add(o("at", now(), "account", accountOf(token(s))));
            return o("versionCode", latestApp.getIntValue("versionCode"), "versionName", latestApp.getString("versionName"),
                    "updateUrl", baseUrl() + "/download/app.apk", "updateContent", latestApp.getString("updateContent"),
                    "forced", latestApp.getBooleanValue("forced"));
        }
        if (path.startsWith("/control/")) return control(path, q, in);

        // ---- everything else needs a live session
        JSONObject u = auth(s);
        String acct = u.getString("account");

        if (post.equals("/RemoteFunctionHub/negotiate")) {
            String id = UUID.randomUUID().toString(), tok = UUID.randomUUID().toString();
            rt.negotiated.put(tok, new String[]{acct, token(s)});
            return o("connectionId", id, "connectionToken", tok, "negotiateVersion", 1, "availableTransports",
                    Arrays.asList(o("transport", "WebSockets", "transferFormats", Arrays.asList("Text", "Binary"))));
        }
        if (get.equals("/api/logout")) { endSession(live.get(acct), null); return new JSONObject(); }
        if (post.equals("/api/v2/users/current/password")) {
            String pw = decrypt(in.getString("password"));
            if (pw == null) throw new Http(400, "密码解密失败");
            if (pw.length() < 9 || pw.length() > 20) throw new Http(400, "密码长度最少9位，最长20位");
            if (pw.equals(u.getString("password"))) throw new Http(400, "新密码不能与旧密码相同");
            u.put("password", pw); u.put("modifiedOn", now());
            return o("msg", "密码修改成功");
        }
        if (get.equals("/api/users/current")) return staff(u);
        if (get.equals("/api/regions")) return regions;
        if (get.equals("/api/server-info")) {
            JSONObject r = (JSONObject) serverInfo.clone();
            r.put("fileSiteUrl", baseUrl()); r.put("androidUrl", baseUrl() + "/download/app.apk"); r.put("android2bUrl", baseUrl() + "/download/app.apk");
            return r;
        }
        // ---- cases
        if (get.startsWith("/api/cases/registno/") && p.length == 5)
            return filter(cases, c -> c.getString("registNo").equals(p[4].trim()));
        if (get.startsWith("/api/cases/carnumber/") && p.length == 5)
            return filter(cases, c -> c.getString("carNumber").equalsIgnoreCase(p[4].trim()));
        if (get.startsWith("/api/case/") && p.length == 5) {
            if (!p[4].matches("\\d{6}")) throw new Http(400, "请输入报案号后六位");
            if (regionName(p[3]) == null) throw new Http(404, "地区不存在");
            return filter(cases, c -> c.getString("region").equals(p[3]) && c.getString("registNo").endsWith(p[4]));
        }
        if (get.equals("/api/v2/replenish/histroy")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject h : filter(history, h -> acct.equals(h.getString("adjuster")))) {
                JSONObject c = (JSONObject) h.clone();
                c.put("replenishList", outstanding(h.getString("caseId")));
                mine.add(c);
            }
            return page(mine, intParam(q, "page", 1));
        }
        if (get.equals("/api/v2/case/app")) {
            int cat = intParam(q, "categoryId", 0);
            return page(filter(tuanCai, t -> t.getIntValue("categoryId") == cat && acct.equals(t.getString("dispatchBuserCode"))), intParam(q, "page", 1));
        }
        if (post.equals("/api/v1/task/check")) {
            JSONObject c = cases.stream().map(x -> (JSONObject) x).filter(x -> x.getString("registNo").equals(in.getString("registNo")))
                    .findFirst().orElseThrow(() -> new Http(404, "案件不存在"));
            return o("success", o("resultCode", "0000", "resultMsg", "查询成功", "surveyStatus", c.getString("surveyStatus")));
        }
        if (get.equals("/api/v2/replenish/getRep")) return replenishFor(acct);
        if (get.equals("/api/v2/replenish/photoList")) {
            String caseId = caseById(q.get("caseId")).getString("id");
            return o("photoList", files.stream().filter(f -> f.getString("caseId").equals(caseId) && f.getIntValue("categoryId") == CERT_CATEGORY)
                    .map(f -> o("id", f.getIntValue("id"), "attachmentPath", f.getString("attachmentPath"))).collect(Collectors.toList()));
        }
        if (m.equals("DELETE") && path.startsWith("/api/v2/photo/") && p.length == 5) {
            JSONObject f = fileById(p[4]);
            files.remove(f);
            record(f.getString("caseId"), "uploads", o("at", now(), "account", acct, "what", "delete", "id", f.getIntValue("id")));
            return new JSONObject();
        }
        if (post.startsWith("/api/file/upload/") && p.length == 5) {
            caseById(p[4]);
            if (in.containsKey("lastId")) {
                JSONObject old = fileById(in.getString("lastId"));
                if (!old.getString("caseId").equals(p[4])) throw new Http(404, "照片不存在");
                files.remove(old);
            }
            return register(p[4], acct, in);
        }
        // ---- co-adjust
        if (get.equals("/api/coadjust/notice"))
            return filter(notices, n -> n.getString("userId").equals(u.getString("id"))).stream()
                    .map(n -> pick(n, "id", "caseId", "registNo", "name", "carNumber", "address", "reportTime", "status")).collect(Collectors.toList());
        if (get.startsWith("/api/coadjust/notice/") && p.length == 5) return noticeStatus(notice(parseInt(p[4]), u));
        if (post.equals("/api/coadjust/notice/reply")) {
            JSONObject n = notice(in.getIntValue("id"), u);
            int opt = in.getIntValue("option");
            if (opt != 1 && opt != -1) throw new Http(400, "option 只能为 1 或 -1");
            if (n.getIntValue("status") == 2) throw new Http(409, "该案件已作废");
            if (n.getIntValue("status") != 0) throw new Http(409, "该通知已处理");
            n.put("status", opt); n.put("operatedOn", now());
            return noticeStatus(n);
        }
        if (get.startsWith("/api/call/back/answer/validity-check/") && p.length == 7) {
            JSONObject cb = callBacks.get(p[6]);
            return o("isValid", cb != null && cb.getString("account").equals(acct));
        }
        // ---- video room
        if (get.startsWith("/api/session-in/") && p.length == 4) return sessionIn(u, caseById(p[3]));
        if (get.startsWith("/api/call/in/") && p.length == 5) {
            JSONObject c = caseById(p[4]), cb = callBacks.get(p[4]);
            if (cb == null || !cb.getString("account").equals(acct)) throw new Http(410, "回拨已失效");
            callBacks.remove(p[4]);
            leaveRoom(acct, false);
            JSONObject room = o("account", acct, "caseId", c.getString("id"), "registNo", c.getString("registNo"), "since", now(), "seat", null);
            rooms.put(acct, room);
            record(c.getString("id"), "calls", o("at", now(), "account", acct, "what", "callIn"));
            assign(room, cb.getJSONObject("seat"));
            return roomResult(room, false);
        }
        if (get.startsWith("/api/call/back/refuse/") && p.length == 6) {
            JSONObject cb = callBacks.get(p[5]);
            if (cb == null || !cb.getString("account").equals(acct)) throw new Http(410, "回拨已失效");
            callBacks.remove(p[5]);
            record(p[5], "calls", o("at", now(), "account", acct, "what", "refuse"));
            return new JSONObject();
        }
        if (post.equals("/api/app-info")) {
            record(String.valueOf(in.getString("caseId")), "appInfo", o("at", now(), "account", acct, "body", in));
            return new JSONObject();
        }
        if (get.startsWith("/api/recording/start/") && p.length == 5) {
            caseById(p[4]);
            String id = "VR" + (nextRecording++);
            record(p[4], "recordings", o("videoRecordId", id, "account", acct, "address", q.get("address"), "startedOn", now(), "stoppedOn", null));
            return o("videoRecordId", id);
        }
        if (get.startsWith("/api/recording/stop/") && p.length == 6) {
            JSONObject r = record(p[4]).getJSONArray("recordings").stream().map(x -> (JSONObject) x)
                    .filter(x -> x.getString("videoRecordId").equals(p[5])).findFirst().orElseThrow(() -> new Http(404, "录制不存在"));
            if (r.get("stoppedOn") == null) r.put("stoppedOn", now());
            return new JSONObject();
        }
        if (get.startsWith("/api/call/hang-up/") && p.length == 5) {
            JSONObject c = caseById(p[4]), room = rooms.get(acct);
            boolean self = Boolean.parseBoolean(q.get("selfRecordingMode"));
            boolean hadSeat = room != null && room.getString("caseId").equals(p[4]) && room.get("seat") != null;
            if (room != null && room.getString("caseId").equals(p[4])) leaveRoom(acct, true);
            boolean recorded = record(p[4]).getJSONArray("recordings").stream().anyMatch(r -> ((JSONObject) r).get("stoppedOn") != null);
            if (hadSeat || (self && recorded)) c.put("surveyStatus", "2");
            record(p[4], "hangUps", o("at", now(), "account", acct, "selfRecordingMode", self, "hadSeat", hadSeat));
            return new JSONObject();
        }
        if (post.equals("/api/upload/log")) {
            record(String.valueOf(in.getString("caseId")), "logs", o("at", now(), "account", acct, "body", in));
            return new JSONObject();
        }
        throw new Http(404, "接口不存在: " + m + " " + path);
    }

    Object control(String path, Map<String, String> q, JSONObject in) {
        switch (path) {
            case "/control/emit": return o("delivered", emit(in.getString("account"), in.getString("event"), in.getString("payload")));
            case "/control/code": {
                String c = lastCodes.get(q.get("account"));
                if (c == null) throw new Http(404, "no code for " + q.get("account"));
                return o("account", q.get("account"), "code", c);
            }
            case "/control/state": return state();
            case "/control/callback": return startCallBack(in.getString("account"), in.getString("caseId"), in.getString("seat"));
            case "/control/callback/cancel": return o("cancelled", cancelCallBack(in.getString("caseId")));
            case "/control/config": setConfig(in.getString("key"), in.getString("value")); return config;
            case "/control/seats": setSeatsOnline(in.getIntValue("online")); return o("seatsOnline", seatsOnline);
            case "/control/notice": setNoticeStatus(in.getIntValue("id"), in.getIntValue("status")); return notice(in.getIntValue("id"), null);
            case "/control/token-ttl": setTokenTtlSeconds(in.getLongValue("seconds")); return o("tokenTtl", tokenTtl);
            default: throw new Http(404, "unknown control " + path);
        }
    }

    // ---------------------------------------------------------------- login and sessions

    Object login(JSONObject in) {
        JSONObject u = checkCredentials(in);
        if (liveSession(u.getString("account")) != null && !in.getBooleanValue("forceLogin")) throw new Http(409, ALREADY_LOGGED_IN);
        Session ns = newSession(u);
        return o("token", ns.token, "expiresIn", tokenTtl);
    }

    JSONObject checkCredentials(JSONObject in) {
        JSONObject u = users.get(String.valueOf(in.getString("account")).trim());
        String pw = decrypt(in.getString("password"));
        if (u == null || pw == null || !pw.equals(u.getString("password"))) throw new Http(400, "账号或密码错误");
        if (u.getBooleanValue("isLockout")) throw new Http(403, "账号已被锁定，请联系管理员");
        return u;
    }

    JSONObject scrip(JSONObject in) {
        JSONObject sc = scrips.get(String.valueOf(in.getString("scrip")));
        if (sc == null || sc.getLongValue("exp") <= epoch()) throw new Http(412, "登录凭证已失效，请重新登录");
        return sc;
    }

    String decrypt(String b64) {
        if (b64 == null) return null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsaKey);
            return new String(c.doFinal(Base64.getDecoder().decode(b64.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts a session; a live older one of the same account ends and its connections get Kickout. */
    Session newSession(JSONObject u) {
        String acct = u.getString("account");
        endSession(liveSession(acct), KICK_MSG);
        Session s = new Session();
        s.account = acct;
        s.exp = epoch() + tokenTtl;
        JSONObject payload = o("sub", u.getString("id"), "role", u.getString("role"), "account", acct, "exp", s.exp,
                "iat", epoch(), "jti", UUID.randomUUID().toString());
        String signed = b64u("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64u(payload.toJSONString());
        s.token = signed + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(signed));
        live.put(acct, s);
        return s;
    }

    void endSession(Session s, String kickMessage) {
        if (s == null) return;
        live.remove(s.account, s);
        rooms.remove(s.account);
        dispatch();
        int n = rt.drop(s.token, kickMessage);
        if (kickMessage != null) events.add(o("at", now(), "account", s.account, "event", "Kickout", "payload", kickMessage, "delivered", n));
    }

    Session liveSession(String acct) {
        Session s = live.get(acct);
        if (s != null && s.exp <= epoch()) { live.remove(acct); rt.drop(s.token, null); return null; }
        return s;
    }

    /** Account of a token with a valid signature, not expired, whose session is live; else null. */
    synchronized String accountOf(String token) {
        if (token == null) return null;
        String[] t = token.split("\\.");
        if (t.length != 3 || !MessageDigest.isEqual(Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(t[0] + "." + t[1]))
                .getBytes(StandardCharsets.US_ASCII), t[2].getBytes(StandardCharsets.US_ASCII))) return null;
        JSONObject pl;
        try { pl = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[1]), StandardCharsets.UTF_8)); } catch (RuntimeException e) { return null; }
        if (pl.getLongValue("exp") <= epoch()) return null;
        Session s = liveSession(pl.getString("account"));
        return s != null && s.token.equals(token) ? s.account : null;
    }

    JSONObject auth(IHTTPSession s) {
        String acct = accountOf(token(s));
        if (acct == null) throw new Http(401, "未登录或登录已过期，请重新登录");
        return users.get(acct);
    }

    byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
    }

    static String b64u(String s) { return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    // ---------------------------------------------------------------- video room queue

    Object sessionIn(JSONObject u, JSONObject c) {
        String acct = u.getString("account"), caseId = c.getString("id");
        JSONObject room = rooms.get(acct);
        if (room != null && room.getString("caseId").equals(caseId)) return roomResult(room, true);
        if (room != null) throw new Http(409, "您有正在进行中的案件：" + room.getString("registNo"));
        if (rooms.values().stream().filter(r -> r.get("seat") == null).count() >= MAX_QUEUE)
            return o("registNo", c.getString("registNo"), "caseId", caseId, "isFull", true, "isReconnect", false,
                    "waitingCount", MAX_QUEUE, "message", "排队人数已满，请稍后再试", "currentSeat", null);
        room = o("account", acct, "caseId", caseId, "registNo", c.getString("registNo"), "since", now(), "seat", null);
        rooms.put(acct, room);
        record(caseId, "calls", o("at", now(), "account", acct, "what", "sessionIn"));
        dispatch();
        return roomResult(room, false);
    }

    JSONObject roomResult(JSONObject room, boolean reconnect) {
        return o("registNo", room.getString("registNo"), "caseId", room.getString("caseId"), "isFull", false, "isReconnect", reconnect,
                "waitingCount", position(room), "message", null, "currentSeat", room.get("seat"));
    }

    int position(JSONObject room) {
        if (room.get("seat") != null) return 0;
        int i = 1;
        for (JSONObject r : rooms.values()) { if (r == room) return i; if (r.get("seat") == null) i++; }
        return 0;
    }

    /** Gives free online seats to waiting rooms in arrival order and tells the waiting ones their place. */
    void dispatch() {
        for (JSONObject r : new ArrayList<>(rooms.values())) {
            if (r.get("seat") != null) continue;
            JSONObject free = null;
            for (int i = 0; i < seatsOnline && free == null; i++) {
                String code = seats.getJSONObject(i).getString("code");
                if (rooms.values().stream().noneMatch(x -> x.get("seat") != null && code.equals(x.getJSONObject("seat").getString("code"))))
                    free = seats.getJSONObject(i);
            }
            if (free == null) break;
            assign(r, free);
        }
        for (JSONObject r : rooms.values()) {
            int pos = position(r);
            if (pos > 0 && pos != r.getIntValue("notifiedPos")) { r.put("notifiedPos", pos); later(r.getString("account"), "WaittingNum", String.valueOf(pos)); }
        }
    }

    void assign(JSONObject room, JSONObject seat) {
        room.put("seat", seat); room.put("assignedOn", now());
        String acct = room.getString("account"), caseId = room.getString("caseId");
        record(caseId, "calls", o("at", now(), "account", acct, "what", "assigned", "seat", seat.getString("code")));
        later(acct, "InspectorId", seat.getString("inspectorId"));
        later(acct, "AssignmentResult", o("caseId", caseId, "registNo", room.getString("registNo"), "code", seat.getString("code"),
                "inspectorId", seat.getString("inspectorId"), "realName", seat.getString("realName"), "alias", seat.getString("alias")).toJSONString());
        later(acct, "JoinChannel", o("caseId", caseId, "channel", "case_" + caseId, "inspectorId", seat.getString("inspectorId")).toJSONString());
    }

    void leaveRoom(String acct, boolean hangUp) {
        JSONObject r = rooms.remove(acct);
        if (r != null) { r.put("left", hangUp ? "hangUp" : "replaced"); dispatch(); }
    }

    /** Events caused by a request go out shortly after its answer. */
    void later(String acct, String event, String payload) { rt.timer.schedule(() -> emit(acct, event, payload), 200, java.util.concurrent.TimeUnit.MILLISECONDS); }

    // ---------------------------------------------------------------- files

    Object upload(IHTTPSession s) throws Exception {
        Map<String, String> parts = new HashMap<>();
        synchronized (this) { auth(s); }
        s.parseBody(parts);
        String tmp = parts.get("file");
        if (tmp == null) throw new Http(400, "缺少文件 (part \"file\")");
        String name = s.getParms().getOrDefault("file", "upload.bin");
        String path = store(UUID.randomUUID().toString().substring(0, 8) + "-" + name, Files.readAllBytes(Paths.get(tmp)));
        return o("path", path);
    }

    String store(String name, byte[] bytes) throws IOException {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(dir.resolve(safe), bytes);
        return "files/" + safe;
    }

    Response file(String name) throws IOException {
        Path f = dir.resolve(name.replaceAll("[^A-Za-z0-9._-]", "_"));
        if (name.contains("..") || !Files.isRegularFile(f)) return error(404, "文件不存在");
        byte[] b = Files.readAllBytes(f);
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new ByteArrayInputStream(b), b.length);
    }

    JSONObject register(String caseId, String by, JSONObject in) {
        String pic = in.getString("picpath");
        if (pic == null || !Files.isRegularFile(dir.resolve(pic.replaceFirst("^/?files/", "")))) throw new Http(400, "文件不存在，请先上传");
        JSONObject f = o("id", nextFileId++, "caseId", caseId, "attachmentPath", pic.replaceFirst("^/", ""), "categoryId", in.getIntValue("categoryId"),
                "createdOn", now(), "createdBy", by, "description", in.getString("description"), "fileName", pic.substring(pic.lastIndexOf('/') + 1).replaceFirst("^[0-9a-f]{8}-", ""),
                "lossId", in.getString("lossId"), "longitud", in.get("longitud"), "latitude", in.get("latitude"), "replaced", in.get("lastId"));
        files.add(f);
        record(caseId, "uploads", o("at", now(), "account", by, "what", "register", "id", f.get("id"), "categoryId", f.get("categoryId"), "path", pic));
        return f;
    }

    JSONObject fileById(String id) {
        return files.stream().filter(f -> f.getString("id").equals(id)).findFirst().orElseThrow(() -> new Http(404, "照片不存在"));
    }

    /** A case still needs its replenish documents until enough certificate photos are registered (6,7,8: two each; 9: one). */
    List<String> outstanding(String caseId) {
        for (Object o : replenish) {
            JSONObject r = (JSONObject) o;
            if (!r.getString("caseId").equals(caseId)) continue;
            List<String> list = r.getJSONArray("replenishList").toJavaList(String.class);
            int need = list.stream().mapToInt(x -> x.equals("9") ? 1 : 2).sum();
            long have = files.stream().filter(f -> f.getString("caseId").equals(caseId) && f.getIntValue("categoryId") == CERT_CATEGORY).count();
            return have < need ? list : new ArrayList<>();
        }
        return new ArrayList<>();
    }

    List<JSONObject> replenishFor(String acct) {
        return filter(replenish, r -> (acct == null || acct.equals(r.getString("account"))) && !outstanding(r.getString("caseId")).isEmpty())
                .stream().map(r -> o("caseId", r.getString("caseId"), "registNo", r.getString("registNo"), "replenishList", outstanding(r.getString("caseId"))))
                .collect(Collectors.toList());
    }

    /**
     * Seeded certificate photos get a generated 32x20 colour pattern encoded as JPEG instead of
     * real pictures. If ImageIO cannot encode it, the photo's bytes are just the UTF-8 text "image
     * " followed by the label, which is not a valid image file.
     */
    static byte[] image(String label) {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) for (int y = 0; y < 20; y++) img.setRGB(x, y, (label.hashCode() * (x + 1) + y * 977) & 0xFFFFFF);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", b);
            return b.toByteArray();
        } catch (Throwable t) {
            return ("image " + label).getBytes(StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- small helpers

    JSONObject record(String caseId) {
        JSONObject r = records.getJSONObject(caseId);
        if (r == null) records.put(caseId, r = o("uploads", new JSONArray(), "recordings", new JSONArray(), "hangUps", new JSONArray(),
                "logs", new JSONArray(), "appInfo", new JSONArray(), "calls", new JSONArray()));
        return r;
    }

    void record(String caseId, String kind, JSONObject entry) { record(caseId).getJSONArray(kind).add(entry); }

    JSONObject caseById(String id) {
        return cases.stream().map(x -> (JSONObject) x).filter(c -> c.getString("id").equals(id)).findFirst().orElseThrow(() -> new Http(404, "案件不存在"));
    }

    JSONObject seat(String code) {
        return seats.stream().map(x -> (JSONObject) x).filter(c -> c.getString("code").equals(code)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no seat " + code));
    }

    JSONObject notice(int id, JSONObject u) {
        return notices.stream().map(x -> (JSONObject) x).filter(n -> n.getIntValue("id") == id && (u == null || n.getString("userId").equals(u.getString("id"))))
                .findFirst().orElseThrow(() -> new Http(404, "通知不存在"));
    }

    static JSONObject noticeStatus(JSONObject n) { return pick(n, "id", "caseId", "seatId", "status", "userId", "operatedOn", "createdOn"); }

    JSONObject staff(JSONObject u) {
        JSONObject s = (JSONObject) u.clone();
        s.remove("password"); s.remove("role");
        s.put("roleKey", Arrays.asList(u.getString("role")));
        s.put("regionName", u.getJSONArray("region").stream().map(r -> regionName((String) r)).collect(Collectors.toList()));
        return s;
    }

    String regionName(String id) {
        return regions.stream().map(x -> (JSONObject) x).filter(r -> r.getString("id").equals(id)).map(r -> r.getString("name")).findFirst().orElse(null);
    }

    String configValue(String key, String def) {
        return config.stream().map(x -> (JSONObject) x).filter(c -> key.equals(c.getString("key"))).map(c -> c.getString("value")).findFirst().orElse(def);
    }

    static List<JSONObject> filter(JSONArray a, java.util.function.Predicate<JSONObject> f) {
        return a.stream().map(x -> (JSONObject) x).filter(f).collect(Collectors.toList());
    }

    static JSONObject page(List<JSONObject> all, int page) {
        page = Math.max(1, page);
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        return o("page", page, "lastPage", to >= all.size(), "data", new ArrayList<>(all.subList(from, to)));
    }

    static int intParam(Map<String, String> q, String k, int def) { return q.get(k) == null ? def : parseInt(q.get(k)); }

    static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { throw new Http(400, "参数错误: " + s); }
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys) r.put(k, src.get(k));
        return r;
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static long epoch() { return System.currentTimeMillis() / 1000; }
    static String now() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(TS); }
}
