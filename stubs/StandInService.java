/*
 * A stand-in for the truck service at http://service.example/taurus/..., which can't be had here.
 * It is not that service: a small working replacement that stores added cars in memory and answers
 * from its data, stubs/service-data.tsv (users and their tokens, the version on offer, violations
 * by plate), and serves stubs/update.apk as the update. Paths are read from the working directory,
 * the project's root.
 *
 * Start: java stubs/StandInService.java <port> <tunnel port>
 * The app's URLs stay as written: the JVM's proxy settings point them here. Plain http (the version
 * and the update: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>) comes with the absolute URL
 * and is routed on its path. https (adding a car and listing violations, which carry the token:
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<tunnel port>) comes as a CONNECT, which is joined
 * to a TLS server with a self-signed certificate for service.example, made by the JDK's keytool at
 * start and held in KEYS for a client to trust. Each JSON reply is {"status":0,"msg":"ok",...},
 * another status with a msg on failure.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInService {
    private static final Path DATA = Paths.get("stubs", "service-data.tsv");
    private static final Path APK = Paths.get("stubs", "update.apk");
    private static final String APK_URL = "http://service.example/taurus/truck/update.apk";
    private static final Pattern ADD = Pattern.compile("/taurus/truck/user/([^/]+)/add");
    private static final Pattern SURVEY = Pattern.compile("/taurus/survery/user/([^/]+)");
    private static final char[] PASS = "stand-in".toCharArray();
    /** The TLS server's key and certificate, made once. */
    public static final KeyStore KEYS = keys();

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String[]>> violations = new HashMap<>();
    /** The cars added, as userid/plate. */
    public final Set<String> cars = new HashSet<>();
    public String versionName;
    public String message;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;

    public StandInService(int port, int tunnelPort) throws Exception {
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
        server.createContext("/taurus/truck/version", this::handle);
        server.createContext("/taurus/truck/update.apk", this::handle);
        server.start();
        KeyManagerFactory keyManager = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManager.init(KEYS, PASS);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManager.getKeyManagers(), null, null);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/taurus/", this::handle);
        secure.start();
        tunnel = new ServerSocket(tunnelPort, 0, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        secure.stop(0);
        tunnel.close();
    }

    private static KeyStore keys() {
        try {
            Path file = Files.createTempDirectory("stand-in").resolve("keys.p12");
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool")
                    .toString(), "-genkeypair", "-keystore", file.toString(), "-storepass",
                    new String(PASS), "-alias", "service.example", "-keyalg", "EC", "-dname",
                    "CN=service.example", "-ext", "SAN=dns:service.example").inheritIO().start()
                    .waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, PASS);
            }
            return keys;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** Answers a CONNECT, then carries its bytes to and from the TLS server. */
    private void connect(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(),
                secure.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b) {
                if ((b = in.read()) < 0) {
                    return;
                }
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(s.getOutputStream());
                    s.shutdownOutput();
                } catch (IOException closed) {
                    // either side has gone
                }
            });
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException closed) {
            // either side has gone
        }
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

    public static void main(String[] args) throws Exception {
        StandInService service = new StandInService(Integer.parseInt(args[0]),
                Integer.parseInt(args[1]));
        System.out.println("stand-in service on 127.0.0.1:" + service.port() + ", https tunnel on "
                + service.tunnelPort());
    }
}
