/*
 * Stand-in for the game's servers, which can't be had here: the platform server, the pay server,
 * the real-name server, the update download and the agreement, forum and pay pages. Plain JDK
 * (com.sun.net.httpserver), bound to 127.0.0.1 only. Every answer is computed from the request
 * and what the server has stored; nothing is canned.
 *
 * Paths, after the prefix that the app's JEDI_URL_PREFIX setting names:
 *   platform  PlatformService (every PlatformConst.URL_LOGIN request, by its func field)
 *   pay/...   PayService (orders, Alipay order info, Weixin and Epay pages)
 *   verify    VerifyService (real-name and anti-addiction funcs, MD5 signed)
 *   update/*  a download of UPDATE_SIZE bytes, for AppUpdate
 *   page/*    small HTML pages (agreement, forum)
 *
 * Run alone: java -cp target/classes standin.StandInServer [port]   (port 18080 by default)
 * Tests: StandInServer.start(0) takes a free port; prefix() gives the URL prefix.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** One part of the stand-in: answers the requests under its first path segment. */
    public interface Service {
        /** Returns the body: JSON text, or an HTML page. */
        String handle(Request request) throws Exception;
    }

    /** A request as the services see it. */
    public static final class Request {
        /** The path after the service's segment, e.g. "" or "/page/12". */
        public final String path;
        /** Query and form fields, URL-decoded (a field that does not decode is kept as sent). */
        public final Map<String, String> form;
        /** The body as sent. */
        public final String body;

        Request(String path, Map<String, String> form, String body) {
            this.path = path;
            this.form = form;
            this.body = body;
        }

        public String get(String field) {
            String v = form.get(field);
            return v == null ? "" : v;
        }
    }

    public static final int DEFAULT_PORT = 18080;
    public static final int UPDATE_SIZE = 3000;

    private final HttpServer http;
    private final Map<String, Service> services = new LinkedHashMap<>();

    private StandInServer(HttpServer http) {
        this.http = http;
        services.put("platform", new PlatformService(this));
        services.put("pay", new PayService(this));
        services.put("verify", new VerifyService(this));
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StandInServer server = new StandInServer(http);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.answer(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL prefix that the app's settings take, e.g. http://127.0.0.1:18080/ */
    public String prefix() {
        return "http://127.0.0.1:" + port() + "/";
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(String name) {
        return (T) services.get(name);
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        parseForm(body, form);

        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        int slash = trimmed.indexOf('/');
        String segment = slash < 0 ? trimmed : trimmed.substring(0, slash);
        String rest = slash < 0 ? "" : trimmed.substring(slash);
        System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path + " " + form);

        try {
            if (segment.equals("update")) {
                byte[] file = new byte[UPDATE_SIZE];
                for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 31 + rest.length());
                send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", file);
                return;
            }
            String reply;
            if (segment.equals("page")) {
                reply = page(rest.replace("/", ""), form);
            } else if (services.containsKey(segment)) {
                reply = services.get(segment).handle(new Request(rest, form, body));
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = reply.startsWith("{") || reply.startsWith("[")
                    ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
            send(exchange, HttpURLConnection.HTTP_OK, type, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The agreement and forum pages; the query names the account that opened them. */
    private static String page(String name, Map<String, String> form) {
        String title = name.equals("agreement") ? "用户协议" : name.equals("forum") ? "论坛" : name;
        String who = form.containsKey("account") ? "<p>" + escape(form.get("account")) + "</p>" : "";
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + who + "</body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        System.out.println("stand-in server at " + server.prefix());
    }
}
