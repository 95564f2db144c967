/*
 * Stand-in for the billing server api.example and the update server update.example (not
 * reachable from here), for the tests: one JDK HTTP server on 127.0.0.1:80, which stubs/hosts
 * maps both names to. It answers from what is posted and its own small data, keeps every post,
 * and marks nothing paid.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    public static final String GAME = "cn.allerix.badmintonRR";
    public static final String LATEST_SDK = "1.1";

    private static StubServer running;

    private final Map<String, String> latestVersions = new HashMap<String, String>();
    private final String[] unsafeApps = { "com.example.speedhack", "com.example.smsblock" };
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private final Set<String> launches = new HashSet<String>();
    private final HttpServer server;

    private StubServer() throws IOException {
        latestVersions.put(GAME, "1.0");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** The posts to that path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> posts = received.get(path);
        return posts == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(posts);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        synchronized (this) {
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<Map<String, String>>());
            }
            received.get(path).add(form);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] reply = "api.example".equals(host) ? billing(path, form) : update(path, form);
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply);
        os.close();
    }

    private byte[] billing(String path, Map<String, String> form) throws IOException {
        String text;
        if (path.equals("/poly/unsafeapps")) {
            text = "<response><code>0</code><desc>ok</desc><data>";
            for (String app : unsafeApps) {
                text += "<app_name>" + app + "</app_name>";
            }
            text += "</data></response>";
        } else if (path.equals("/poly/paymentConfig")) {
            // code|name|price|payType|SMS number|SMS text; 001 opens the whole game after the trial
            text = "001|开启完整游戏|6|4|1066001|" + form.get("package_name") + "#001\n";
            for (int i = 2; i <= 9; i++) {
                text += "00" + i + "|金币" + (i - 1) * 500 + "|" + (i - 1) * 2 + "|1|1066001|" + form.get("package_name") + "#00" + i + "\n";
            }
        } else if (path.equals("/poly/url")) {
            text = "<response><url_name>http://api.example/poly/image/" + form.get("package_name") + ".png</url_name>"
                    + "<url_mess>http://api.example/poly/about/" + form.get("package_name") + "</url_mess></response>";
        } else if (path.startsWith("/poly/image/")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, Color.ORANGE.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } else if (path.equals("/poly/upsdkver")) {
            text = LATEST_SDK.equals(form.get("upgrade_key")) ? "" : LATEST_SDK;
        } else if (path.equals("/poly/repo") || path.equals("/poly/delay")) {
            text = "ok";
        } else {
            return null;
        }
        return text.getBytes("UTF-8");
    }

    private byte[] update(String path, Map<String, String> form) throws IOException {
        String text;
        if (path.equals("/android_push/ver_cmp.php") && form.containsKey("packageName")) {
            String latest = latestVersions.get(form.get("packageName"));
            if (latest.equals(form.get("appVersion"))) {
                text = "update0791";
            } else {
                text = "update0200*http://update.example/android_push/" + form.get("packageName") + "-" + latest + ".apk"
                        + "*发现新版本 " + latest + "，是否升级？";
            }
        } else if (path.equals("/android_push/ver_cmp.php")) {
            boolean first;
            synchronized (this) {
                first = launches.add(form.get("time") + "/" + form.get("imsi_code") + "/" + form.get("gameName"));
            }
            text = first ? "1" : "0";
        } else if (path.startsWith("/android_push/") && path.endsWith(".apk")) {
            byte[] apk = new byte[5000];
            byte[] name = path.getBytes("UTF-8");
            for (int i = 0; i < apk.length; i++) {
                apk[i] = name[i % name.length];
            }
            return apk;
        } else {
            return null;
        }
        return text.getBytes("UTF-8");
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, form.containsKey(name) ? form.get(name) + "," + value : value);
        }
        return form;
    }
}
