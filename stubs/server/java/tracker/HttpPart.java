/*
 * The HTTP side of the tracker server stand-in (see TrackerServer): the server list, reverse
 * geocoding from the named places in its data, and placeholder camera images. The app reaches it
 * as the JVM's http proxy, so requests arrive with absolute targets; only the path is routed.
 * HTTPS (the server list) comes through the JVM's https proxy: a CONNECT tunnel to a TLS server
 * with the same routes, which shows the certificate in tracker-tls.p12 (www.servers.example).
 */
package tracker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class HttpPart {

    private final TrackerServer s;
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnel;

    private HttpPart(TrackerServer s, HttpServer server, HttpsServer tls, ServerSocket tunnel) {
        this.s = s;
        this.server = server;
        this.tls = tls;
        this.tunnel = tunnel;
    }

    static HttpPart start(TrackerServer s) throws IOException {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer server = HttpServer.create(loopback, 0);
        HttpsServer tls = HttpsServer.create(loopback, 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(tls()));
        HttpPart part = new HttpPart(s, server, tls, new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        server.createContext("/", part::handle);
        tls.createContext("/", part::handle);
        // The dispatcher threads take the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> {
            server.start();
            tls.start();
        }, "tracker-http-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Thread proxy = new Thread(part::tunnelLoop, "tracker-https-proxy");
        proxy.setDaemon(true);
        proxy.start();
        return part;
    }

    int port() { return server.getAddress().getPort(); }

    int tunnelPort() { return tunnel.getLocalPort(); }

    void stop() {
        try { tunnel.close(); } catch (IOException ignored) { }
        server.stop(0);
        tls.stop(0);
    }

    /** The stand-in's key and certificate; as a client's context it trusts that certificate. */
    static SSLContext tls() {
        char[] pwd = "tracker".toCharArray();
        try (InputStream in = HttpPart.class.getResourceAsStream("/tracker-tls.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pwd);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(ks, pwd);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(ks);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The https proxy: answers each CONNECT, then carries the bytes both ways to the TLS server. */
    private void tunnelLoop() {
        while (true) {
            Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException e) {
                return; // stopped
            }
            Thread t = new Thread(() -> carry(client), "tracker-https-tunnel");
            t.setDaemon(true);
            t.start();
        }
    }

    private void carry(Socket client) {
        try (client; Socket to = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // The CONNECT request's head ends with an empty line.
            for (int ends = 0, b; ends < 4 && (b = in.read()) != -1; ) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> {
                try (client) {
                    to.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException ignored) {
                    // either side closed
                }
            }, "tracker-https-tunnel-back");
            back.setDaemon(true);
            back.start();
            in.transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // either side closed
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/serverlist.txt") || path.equals("/serverlist_en.txt")) {
                JsonArray list = new JsonArray();
                list.add(TrackerServer.obj("servername", s.serverName, "serverip", "127.0.0.1",
                        "port", String.valueOf(s.tcpPort())));
                reply(ex, 200, "text/plain; charset=UTF-8", list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/maps/api/geocode/json")) {
                reply(ex, 200, "application/json; charset=UTF-8", geocode(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/image/") && path.endsWith(".png")) {
                String imei = path.substring("/image/".length(), path.length() - ".png".length());
                if (s.device(imei) == null) {
                    reply(ex, 404, "text/plain", "no such device".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, "image/png", png(16, 16, imei.hashCode() & 0xFFFFFF));
                }
            } else {
                reply(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** latlng=LAT,LNG -> the nearest named place with its distance. */
    private String geocode(String query) {
        double[] ll = null;
        if (query != null) {
            for (String kv : query.split("&")) {
                // Only latlng is read; key, language and result_type are ignored here, whereas the
                // Geocoding API uses them.
                if (kv.startsWith("latlng=")) ll = TrackerServer.numbers(URLDecoder.decode(kv.substring(7), StandardCharsets.UTF_8), 2);
            }
        }
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        o.add("results", results);
        if (ll == null) {
            o.addProperty("status", "INVALID_REQUEST");
            return o.toString();
        }
        TrackerServer.Place p = s.nearest(ll[0], ll[1]);
        if (p == null) {
            o.addProperty("status", "ZERO_RESULTS");
            return o.toString();
        }
        double km = TrackerServer.distanceM(ll[0], ll[1], p.lat(), p.lng()) / 1000;
        // Only one result is sent, holding just formatted_address as the place name plus its
        // distance; the Geocoding API answers with street addresses, address_components, geometry
        // and types, often in several results.
        results.add(TrackerServer.obj("formatted_address", p.name() + " (" + String.format(java.util.Locale.ROOT, "%.1f", km) + " km)"));
        o.addProperty("status", "OK");
        return o.toString();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
