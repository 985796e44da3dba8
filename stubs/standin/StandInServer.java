// Stand-in server for the app's remote hosts (music APIs, film and BT sites, Bmob's REST tables and files).
// JDK only. It listens on the loopback address and answers as an HTTP proxy: the app keeps the real host names
// and reaches them through the JVM proxy properties http.proxyHost/http.proxyPort aimed at this server.
// Requests are routed by the request URI's host (or the Host header) and path; answers are made from the data
// files in stubs/data/ (found relative to the working directory, or given by -Dstandin.data=<dir>).
//   java -cp <classes> standin.StandInServer <port>
// In-process: StandInServer.start(port) returns the bound port (0 picks a free one).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {
    private static HttpServer server;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        int bound = start(port);
        System.out.println("stand-in server listening on " + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + bound + " (data: " + dataDir().getAbsolutePath() + ")");
        System.out.println("use it as the HTTP proxy: -Dhttp.proxyHost="
                + InetAddress.getLoopbackAddress().getHostAddress() + " -Dhttp.proxyPort=" + bound);
    }

    /**
     * Starts the server once per class loader; a second call returns the port already bound.
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        File dir = dataDir();
        final Map<String, Site> sites = new HashMap<>();
        BmobCloud bmob = new BmobCloud(dir);
        MusicSites music = new MusicSites(dir, bmob);
        FilmSites films = new FilmSites(dir);
        BtSites bt = new BtSites(dir);
        for (String host : MusicSites.HOSTS) {
            sites.put(host, music);
        }
        for (String host : FilmSites.HOSTS) {
            sites.put(host, films);
        }
        for (String host : BtSites.HOSTS) {
            sites.put(host, bt);
        }
        for (String host : BmobCloud.HOSTS) {
            sites.put(host, bmob);
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(sites, exchange);
            }
        });
        ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    static File dataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null && prop.length() > 0) {
            return new File(prop);
        }
        File dir = new File("stubs/data");
        if (dir.isDirectory()) {
            return dir;
        }
        return new File("data");
    }

    private static void serve(Map<String, Site> sites, HttpExchange ex) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = Req.of(ex);
            Site site = sites.get(req.host);
            // A real HTTP proxy tunnels CONNECT requests for HTTPS, but here only GET and POST are
            // answered and CONNECT gets 405. Only plain-http requests reach the sites.
            if (!"GET".equals(req.method) && !"POST".equals(req.method)) {
                reply = Reply.text(405, "method not allowed: " + req.method);
            } else if (site == null) {
                reply = Reply.text(502, "unknown host: " + req.host);
            } else {
                reply = site.handle(req);
                if (reply == null) {
                    reply = Reply.text(404, "not found: " + req.host + req.path);
                }
            }
        } catch (Exception e) {
            reply = Reply.text(500, "stand-in error: " + e);
        }
        if (Boolean.getBoolean("standin.log")) {
            System.err.println("standin: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** One remote host (or a family of hosts) of the stand-in. Returns null for an unknown path. */
    interface Site {
        Reply handle(Req req) throws Exception;
    }

    /** The parts of a request the sites look at. */
    static final class Req {
        String method;
        String host;
        String path;
        String rawPath;
        Map<String, String> query = new LinkedHashMap<>();
        String body;

        static Req of(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            if (host == null) {
                host = "";
            }
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(']') < colon) {
                host = host.substring(0, colon);
            }
            r.host = host.toLowerCase(Locale.ROOT);
            r.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            r.rawPath = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = formDecode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : formDecode(pair.substring(eq + 1));
                    // When a query key repeats, the first value is kept and later ones are
                    // dropped.
                    if (!r.query.containsKey(k)) {
                        r.query.put(k, v);
                    }
                }
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            r.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            return r;
        }

        String param(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }

        int intParam(String name, int def) {
            String v = query.get(name);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A complete answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }
    }

    // ---- helpers shared by the sites ----

    static Object readJson(File dir, String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Decodes %XX escapes of a path segment; a '+' stays a '+'. */
    static String pathDecode(String s) {
        return formDecode(s.replace("+", "%2B"));
    }

    /** Case-insensitive "contains"; a blank keyword matches nothing. */
    static boolean matches(String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (f != null && f.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /** Page number (from 1) of the given size; out of range gives an empty list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1 || size < 1) {
            return Collections.emptyList();
        }
        long from = (long) (page - 1) * size;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String pageHead(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n";
    }

    static final String PAGE_END = "</body></html>\n";
}
