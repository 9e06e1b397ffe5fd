/*
 * Stand-in for the tracker server the app talks to (and for its server list and reverse
 * geocoding), used by the tests and the start example.
 *
 * TCP on a loopback port: reads the JSON values a client sends back to back (the heartbeat is
 * the bare word Online), answers each method from the state it keeps in memory (accounts,
 * groups, devices, settings, track points, alarms; loaded from /tracker-data.json on the class
 * path), and pushes TRACKER and alarm messages when a device report or alarm is fed to it.
 * HTTP on another loopback port (HttpPart), reached as the JVM's http proxy: the server list,
 * reverse geocoding from the named places in the data, and placeholder camera images; HTTPS for
 * the server list through a third port, the JVM's https proxy.
 * Request handling is in Requests. No reply is canned: each is computed from state + request.
 */
package tracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TrackerServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Charset GBK = Charset.forName("GBK");
    /** Device fields in the order they appear in GPSList and pushes. */
    static final String[] FIELDS = {"IMEI", "Name", "Type", "Group", "Lat", "Lng", "Speed",
            "Direction", "Altitude", "Oil", "Oil2", "Tempereture", "LBS", "AccStatus", "DoorStatus",
            "DateTime", "LastOnlineTime", "ExpiryDate", "GpsAddress", "StockadePoint", "MoveAlarmCircle"};
    private static final Set<String> TEXT_FIELDS = Set.of("Name", "DateTime", "LastOnlineTime",
            "ExpiryDate", "GpsAddress", "StockadePoint", "MoveAlarmCircle");
    private static final int MAX_VALUE_CHARS = 1 << 20;

    // ---- state (guarded by this) ----
    static final class Account {
        final String name; String pwd; final String main; // main == null for a main account
        final Map<String, String[]> perms = new HashMap<>(); // IMEI -> {view, control}
        Account(String name, String pwd, String main) { this.name = name; this.pwd = pwd; this.main = main; }
        String owner() { return main == null ? name : main; }
    }
    static final class Group {
        final String id, owner; String name;
        Group(String id, String name, String owner) { this.id = id; this.name = name; this.owner = owner; }
    }
    record Point(LocalDateTime t, double lat, double lng, double speed, double dir, double oil, boolean acc) {}
    record Alarm(String code, LocalDateTime t, double lat, double lng) {}
    record Place(String name, double lat, double lng) {}
    static final class Device {
        final String owner;
        final JsonObject f = new JsonObject();
        final Map<String, String> settings = new HashMap<>(); // speed limit, track interval, ARM ...
        final List<Point> track = new ArrayList<>();
        final List<Alarm> alarms = new ArrayList<>();
        Device(String owner) { this.owner = owner; }
        String s(String k) { return f.get(k).getAsString(); }
        double d(String k) { return parseDouble(s(k), 0); }
        void set(String k, String v) { f.addProperty(k, v); }
        String imei() { return s("IMEI"); }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();
    String serverName = "Local test server";
    int nextGroupId = 1;

    // ---- network ----
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Requests requests = new Requests(this);
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tracker-later");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private HttpPart http;
    private volatile boolean running;

    private TrackerServer() {}

    /** Loads /tracker-data.json and listens on free loopback ports (TCP and HTTP). */
    public static TrackerServer start() throws IOException {
        TrackerServer s = new TrackerServer();
        s.load();
        s.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        s.running = true;
        s.acceptThread = new Thread(s::acceptLoop, "tracker-accept");
        s.acceptThread.setDaemon(true);
        s.acceptThread.start();
        s.http = HttpPart.start(s);
        return s;
    }

    public int tcpPort() { return serverSocket.getLocalPort(); }

    public int httpPort() { return http.port(); }

    /** The port to give the JVM as https.proxyPort. */
    public int httpsProxyPort() { return http.tunnelPort(); }

    /** For the client's HTTPS: an SSL context that trusts the stand-in's certificate. */
    public static javax.net.ssl.SSLContext tls() { return HttpPart.tls(); }

    public void stop() {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        for (Conn c : conns) c.close();
        http.stop();
        later.shutdownNow();
        try { acceptThread.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public List<String> received() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    public synchronized JsonObject device(String imei) {
        Device d = devices.get(imei);
        return d == null ? null : d.f.deepCopy();
    }

    /** A Control setting the device keeps (speedLimit, armed, ...); null if unset or no device. */
    public synchronized String setting(String imei, String key) {
        Device d = devices.get(imei);
        return d == null ? null : d.settings.get(key);
    }

    public synchronized List<JsonObject> groups(String user) {
        List<JsonObject> out = new ArrayList<>();
        Account a = accounts.get(user);
        if (a == null) return out;
        for (Group g : groups.values()) {
            if (g.owner.equals(a.owner())) out.add(obj("GroupID", g.id, "GroupName", g.name));
        }
        return out;
    }

    public synchronized List<String> subAccounts(String mainUser) {
        List<String> out = new ArrayList<>();
        for (Account a : accounts.values()) if (mainUser.equals(a.main)) out.add(a.name);
        return out;
    }

    /** {view, control} as "0"/"1"; null for an unknown sub-account. */
    public synchronized String[] permission(String subAccount, String imei) {
        Account a = accounts.get(subAccount);
        if (a == null || a.main == null) return null;
        return perm(a, imei).clone();
    }

    public synchronized String password(String user) {
        Account a = accounts.get(user);
        return a == null ? null : a.pwd;
    }

    /** A device report: moves the device, adds a track point, pushes TRACKER and any alarm due. */
    public void feedReport(String imei, double lat, double lng, double speed, boolean accOn) {
        List<Object[]> out = new ArrayList<>();
        synchronized (this) {
            Device d = known(imei);
            LocalDateTime now = now();
            double oldLat = d.d("Lat"), oldLng = d.d("Lng");
            if (distanceM(oldLat, oldLng, lat, lng) > 1) d.set("Direction", num(bearing(oldLat, oldLng, lat, lng), 0));
            d.set("Lat", num(lat, 6));
            d.set("Lng", num(lng, 6));
            d.set("Speed", num(speed, 1));
            d.set("AccStatus", accOn ? "1" : "0");
            d.set("DateTime", TIME.format(now));
            d.set("LastOnlineTime", TIME.format(now));
            d.set("GpsAddress", nearestName(lat, lng));
            d.track.add(new Point(now, lat, lng, speed, d.d("Direction"), d.d("Oil"), accOn));
            out.add(pushTo(d, pushMessage(d, "TRACKER")));
            String limit = d.settings.get("speedLimit");
            if (limit != null && speed > parseDouble(limit, Double.MAX_VALUE)) out.add(alarm(d, "SPEED", now));
            double[] c = numbers(d.s("MoveAlarmCircle"), 3);
            if (c != null && distanceM(c[0], c[1], lat, lng) > c[2]) out.add(alarm(d, "MOVE", now));
            double[] r = numbers(d.s("StockadePoint"), 4);
            if (r != null && !(between(lat, r[0], r[2]) && between(lng, r[1], r[3]))) out.add(alarm(d, "STOCKADE", now));
        }
        for (Object[] o : out) send(o);
    }

    /** Pushes the alarm code as is to the device's viewers and records it in the alarm history. */
    public void feedAlarm(String imei, String alarmCode) {
        Object[] o;
        synchronized (this) {
            o = alarm(known(imei), alarmCode, now());
        }
        send(o);
    }

    // ---- helpers used by Requests and HttpPart ----

    private Device known(String imei) {
        Device d = devices.get(imei);
        if (d == null) throw new IllegalArgumentException("unknown IMEI " + imei);
        return d;
    }

    /** Records an alarm and returns {recipients, message} for it. */
    private Object[] alarm(Device d, String code, LocalDateTime t) {
        d.alarms.add(new Alarm(code, t, d.d("Lat"), d.d("Lng")));
        return pushTo(d, pushMessage(d, code));
    }

    private Object[] pushTo(Device d, JsonObject msg) {
        List<Conn> to = new ArrayList<>();
        for (Conn c : conns) {
            String u = c.user;
            if (u != null && canView(accounts.get(u), d)) to.add(c);
        }
        return new Object[] {to, msg.toString()};
    }

    @SuppressWarnings("unchecked")
    private static void send(Object[] o) {
        for (Conn c : (List<Conn>) o[0]) c.send((String) o[1]);
    }

    static JsonObject pushMessage(Device d, String code) {
        JsonObject m = new JsonObject();
        m.addProperty("IMEI", d.imei());
        m.addProperty("AlarmCode", code);
        for (Map.Entry<String, JsonElement> e : d.f.entrySet()) {
            if (!e.getKey().equals("IMEI")) m.add(e.getKey(), e.getValue().deepCopy());
        }
        return m;
    }

    static String[] perm(Account a, String imei) {
        String[] p = a.perms.get(imei);
        return p == null ? new String[] {"0", "0"} : p;
    }

    static boolean canView(Account a, Device d) {
        if (a == null || !d.owner.equals(a.owner())) return false;
        return a.main == null || "1".equals(perm(a, d.imei())[0]);
    }

    static boolean canControl(Account a, Device d) {
        if (a == null || !d.owner.equals(a.owner())) return false;
        return a.main == null || "1".equals(perm(a, d.imei())[1]);
    }

    /** Sends a message to one connection after a delay (a separate write). */
    void sendLater(Conn c, String msg, long millis) {
        try {
            later.schedule(() -> c.send(msg), millis, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.RejectedExecutionException stopped) {
            // the server is stopping
        }
    }

    Device newDevice(String owner, JsonObject src) {
        Device d = new Device(owner);
        for (String k : FIELDS) {
            JsonElement v = src.get(k);
            d.set(k, v != null && !v.isJsonNull() ? v.getAsString() : TEXT_FIELDS.contains(k) ? "" : "0");
        }
        return d;
    }

    synchronized Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if (best == null || distanceM(lat, lng, p.lat(), p.lng()) < distanceM(lat, lng, best.lat(), best.lng())) best = p;
        }
        return best;
    }

    String nearestName(double lat, double lng) {
        Place p = nearest(lat, lng);
        return p == null ? "" : p.name();
    }

    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    static double distanceM(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static boolean between(double v, double a, double b) { return v >= Math.min(a, b) && v <= Math.max(a, b); }

    static double parseDouble(String s, double fallback) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return fallback; }
    }

    /** "a,b,c" -> exactly n numbers, or null. */
    static double[] numbers(String s, int n) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != n) return null;
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            out[i] = parseDouble(parts[i], Double.NaN);
            if (Double.isNaN(out[i])) return null;
        }
        return out;
    }

    /** A number as text with at most the given decimals, no trailing zeros. */
    static String num(double v, int decimals) {
        return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    // ---- loading ----

    private void load() throws IOException {
        JsonObject root;
        try (InputStream in = TrackerServer.class.getResourceAsStream("/tracker-data.json")) {
            if (in == null) throw new IOException("/tracker-data.json is not on the class path");
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LocalDate today = LocalDate.now();
        LocalDateTime now = now();
        if (root.has("serverName")) serverName = root.get("serverName").getAsString();
        for (JsonElement e : root.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            places.add(new Place(p.get("name").getAsString(), p.get("lat").getAsDouble(), p.get("lng").getAsDouble()));
        }
        for (JsonElement e : root.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account acc = new Account(a.get("user").getAsString(), a.get("pwd").getAsString(),
                    a.has("main") ? a.get("main").getAsString() : null);
            if (a.has("permissions")) {
                for (Map.Entry<String, JsonElement> p : a.getAsJsonObject("permissions").entrySet()) {
                    JsonArray vc = p.getValue().getAsJsonArray();
                    acc.perms.put(p.getKey(), new String[] {vc.get(0).getAsString(), vc.get(1).getAsString()});
                }
            }
            accounts.put(acc.name, acc);
        }
        for (JsonElement e : root.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            Group grp = new Group(g.get("GroupID").getAsString(), g.get("GroupName").getAsString(), g.get("owner").getAsString());
            groups.put(grp.id, grp);
            nextGroupId = Math.max(nextGroupId, (int) parseDouble(grp.id, 0) + 1);
        }
        for (JsonElement e : root.getAsJsonArray("devices")) {
            JsonObject src = e.getAsJsonObject();
            Device d = newDevice(src.get("owner").getAsString(), src);
            String seen = TIME.format(now.minusMinutes(src.get("onlineMinutesAgo").getAsLong()));
            d.set("LastOnlineTime", seen);
            d.set("DateTime", seen);
            d.set("GpsAddress", nearestName(d.d("Lat"), d.d("Lng")));
            for (JsonElement te : src.getAsJsonArray("track")) {
                JsonObject t = te.getAsJsonObject();
                d.track.add(new Point(today.atTime(LocalTime.parse(t.get("t").getAsString())),
                        t.get("lat").getAsDouble(), t.get("lng").getAsDouble(), t.get("speed").getAsDouble(),
                        t.get("dir").getAsDouble(), t.get("oil").getAsDouble(), t.get("acc").getAsInt() != 0));
            }
            d.track.sort(Comparator.comparing(Point::t));
            for (JsonElement ae : src.getAsJsonArray("alarms")) {
                JsonObject a = ae.getAsJsonObject();
                d.alarms.add(new Alarm(a.get("code").getAsString(), today.atTime(LocalTime.parse(a.get("t").getAsString())),
                        a.get("lat").getAsDouble(), a.get("lng").getAsDouble()));
            }
            devices.put(d.imei(), d);
        }
    }

    // ---- TCP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(c, "tracker-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** One client connection: a reader thread, synchronized writes, the logged-in user. */
    final class Conn implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        volatile String user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String json) {
            try {
                out.write(json.getBytes(GBK));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
            conns.remove(this);
        }

        /**
         * Splits the stream into JSON values by bracket depth (strings and escapes respected) and
         * the bare word Online. A lenient JsonReader would also split them, but it reads past a
         * bare word to find its end, so a lone heartbeat would wait for the next request.
         */
        @Override
        public void run() {
            try (Reader r = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder value = new StringBuilder(), word = new StringBuilder();
                int depth = 0;
                boolean inString = false, escaped = false;
                for (int ch; (ch = r.read()) >= 0; ) {
                    char c = (char) ch;
                    if (depth == 0) {
                        if (c == '{' || c == '[') {
                            depth = 1;
                            value.setLength(0);
                            value.append(c);
                            word.setLength(0);
                        } else {
                            word.append(c);
                            if (!"Online".startsWith(word.toString())) {
                                word.setLength(0);
                                if (c == 'O') word.append(c);
                            } else if (word.length() == 6) {
                                word.setLength(0);
                                received.add("Online");
                                send(obj("Online", "OK").toString());
                            }
                        }
                        continue;
                    }
                    value.append(c);
                    if (inString) {
                        if (escaped) escaped = false;
                        else if (c == '\\') escaped = true;
                        else if (c == '"') inString = false;
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{' || c == '[') {
                        depth++;
                    } else if (c == '}' || c == ']') {
                        depth--;
                    }
                    if (depth == 0) onValue(value.toString());
                    else if (value.length() > MAX_VALUE_CHARS) { depth = 0; inString = false; }
                }
            } catch (IOException ignored) {
                // connection closed
            } finally {
                close();
            }
        }

        private void onValue(String text) {
            JsonElement el;
            try {
                el = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return; // unparseable: ignored
            }
            received.add(el.toString());
            if (!el.isJsonObject() || el.getAsJsonObject().size() == 0) return;
            Map.Entry<String, JsonElement> first = el.getAsJsonObject().entrySet().iterator().next();
            List<String> params = new ArrayList<>();
            if (first.getValue().isJsonArray()) {
                for (JsonElement p : first.getValue().getAsJsonArray()) {
                    params.add(p.isJsonPrimitive() ? p.getAsString() : p.toString());
                }
            }
            JsonObject reply = requests.handle(this, first.getKey(), params);
            if (reply != null) send(reply.toString());
        }
    }
}
