/*
 * A stand-in for the truck service at http://service.example/taurus/..., which can't be had here.
 * It is not that service: a small working replacement that stores added cars in memory and answers
 * from its data, stubs/service-data.tsv (users and their tokens, the version on offer, violations
 * by plate), and serves stubs/update.apk as the update. Paths are read from the working directory,
 * the project's root.
 *
 * Start: java stubs/StandInService.java <port>
 * The app's URLs stay as written: the JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>) points them here, so requests come with the absolute URL and are routed
 * on its path. Each JSON reply is {"status":0,"msg":"ok",...}, another status with a msg on failure.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInService {
    private static final Path DATA = Paths.get("stubs", "service-data.tsv");
    private static final Path APK = Paths.get("stubs", "update.apk");
    private static final String APK_URL = "http://service.example/taurus/truck/update.apk";
    private static final Pattern ADD = Pattern.compile("/taurus/truck/user/([^/]+)/add");
    private static final Pattern SURVEY = Pattern.compile("/taurus/survery/user/([^/]+)");

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String[]>> violations = new HashMap<>();
    /** The cars added, as userid/plate. */
    public final Set<String> cars = new HashSet<>();
    public String versionName;
    public String message;
    private final HttpServer server;

    public StandInService(int port) throws IOException {
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("user")) {
                tokens.put(f[1], f[2]);
            } else if (f[0].equals("version")) {
                versionName = f[1];
                message = f[2];
            } else if (f[0].equals("violation")) {
                violations.computeIfAbsent(f[1], k -> new ArrayList<>())
                        .add(Arrays.copyOfRange(f, 2, 7));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/taurus/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parseForm(
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Matcher m;
        if (path.equals("/taurus/truck/version")) {
            send(ex, "text/xml; charset=UTF-8", ("<info><versionName>" + xml(versionName)
                    + "</versionName><url>" + APK_URL + "</url><message>" + xml(message)
                    + "</message></info>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/taurus/truck/update.apk")) {
            send(ex, "application/vnd.android.package-archive", Files.readAllBytes(APK));
        } else if ((m = ADD.matcher(path)).matches()) {
            sendJson(ex, add(m.group(1), form));
        } else if ((m = SURVEY.matcher(path)).matches()) {
            sendJson(ex, survey(m.group(1), form));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private String add(String userid, Map<String, String> form) {
        if (!signedIn(userid, form)) {
            return reply(1, "登录已失效，请重新登录", "");
        }
        String data = form.getOrDefault("data", "");
        String prefix = field(data, "lsprefix");
        String num = field(data, "lsnum");
        if (prefix.isEmpty() || num.isEmpty() || field(data, "lstype").isEmpty()) {
            return reply(2, "车辆信息不完整", "");
        }
        if (!cars.add(userid + "/" + prefix + num)) {
            return reply(3, "该车辆已添加", "");
        }
        return reply(0, "ok", "");
    }

    private String survey(String userid, Map<String, String> form) {
        if (!signedIn(userid, form)) {
            return reply(1, "登录已失效，请重新登录", "");
        }
        String data = form.getOrDefault("data", "");
        String plate = field(data, "lsprefix") + field(data, "lsnum");
        StringBuilder list = new StringBuilder();
        for (String[] v : violations.getOrDefault(plate, new ArrayList<>())) {
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"time\":%s,\"address\":%s,\"content\":%s,\"price\":%s,\"score\":%s}",
                    quote(v[0]), quote(v[1]), quote(v[2]), quote(v[3]), quote(v[4])));
        }
        return reply(0, "ok", ",\"result\":{\"list\":[" + list + "]}");
    }

    private boolean signedIn(String userid, Map<String, String> form) {
        return tokens.containsKey(userid) && tokens.get(userid).equals(form.get("token"));
    }

    private static String reply(int status, String msg, String rest) {
        return "{\"status\":" + status + ",\"msg\":" + quote(msg) + rest + "}";
    }

    /** A string field of the app's flat JSON object, "" when it is absent. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInService service = new StandInService(Integer.parseInt(args[0]));
        System.out.println("stand-in service on 127.0.0.1:" + service.port());
    }
}
