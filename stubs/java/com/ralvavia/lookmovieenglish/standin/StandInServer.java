// Stand-in for LeanCloud's cloud and the web services the app calls (none reachable here): one
// HTTP server on 127.0.0.1, started in-process by the tests and the Launch runner. The app reaches
// it through AppConfig (system property app.server = start()'s answer), which turns
// "http://host/path" into "<base>/host/path", so the first path segment names the original host.
package com.ralvavia.lookmovieenglish.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class StandInServer {
    private static final String UPLOADS = "/files/uploads/";

    /**
     * While the system property standin.down is "true" (a test sets it), every request answers 503:
     * the network or the server failing. A property, as each test sandbox loads this class anew.
     */
    public static boolean down() {
        return Boolean.getBoolean("standin.down");
    }

    private final File dataDir;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();
    private LeanCloudStore store;
    private WebAnswers web;
    private XimalayaAnswers ximalaya;
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    /** Data from the system property standin.data, else stubs/data under the working directory. */
    public StandInServer() {
        this(new File(System.getProperty("standin.data", "stubs/data")));
    }

    public StandInServer(File dataDir) {
        this.dataDir = dataDir.getAbsoluteFile();
    }

    /** Reads the data, listens on a free port of 127.0.0.1 and answers its base URL (no trailing /). */
    public synchronized String start() throws IOException {
        if (server != null) return base;
        store = new LeanCloudStore(new File(dataDir, "leancloud"));
        web = new WebAnswers(new File(dataDir, "web"));
        ximalaya = new XimalayaAnswers(new File(dataDir, "ximalaya"));
        // Port 0 has the system pick a free port, so the address changes with each start, unlike
        // the fixed hosts it replaces; callers take it from start() or baseUrl().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public String baseUrl() {
        return base;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (down()) send(ex, 503, "text/plain", "unavailable");
            else route(ex);
        } catch (RuntimeException e) {
            // Any runtime failure, such as a body that is not a JSON object, answers 400 with
            // LeanCloud's error shape, even for requests that stand for other hosts.
            send(ex, 400, "application/json", LeanCloudStore.error(400, 107, String.valueOf(e)).body.toString());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        String[] seg = path.substring(1).split("/");
        String host = seg[0];

        if (host.equals("1.1") && seg.length >= 3 && seg[1].equals("classes")) {
            leanCloud(ex, method, seg, params);
        } else if (host.equals("files") && method.equals("GET")) {
            byte[] upload = uploads.get(path);
            File f = new File(new File(dataDir, "files"), path.substring("/files/".length()));
            if (upload != null) send(ex, 200, type(path), upload);
            else if (!path.contains("..") && f.isFile()) send(ex, 200, type(path), Files.readAllBytes(f.toPath()));
            else send(ex, 404, "text/plain", "not found");
        } else if (host.equals("lrc")) {
            byte[] lrc = web.lrc(path.substring("/lrc/".length()));
            if (lrc == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "text/plain; charset=GBK", lrc);
        } else if (host.equals("dict-co.iciba.com")) {
            send(ex, 200, "application/json; charset=utf-8", web.icibaWord(params.getOrDefault("w", "")));
        } else if (host.equals("sentence.iciba.com")) {
            send(ex, 200, "application/json; charset=utf-8", web.dailySentence(params));
        } else if (host.equals("dict.kekenet.com") && seg.length == 3 && seg[1].equals("en")) {
            send(ex, 200, "text/html; charset=utf-8", web.kekenetPage(URLDecoder.decode(seg[2], StandardCharsets.UTF_8)));
        } else if (host.equals("dict.youdao.com") && path.endsWith("/dictvoice")) {
            send(ex, 200, "audio/wav", WebAnswers.voice(params.getOrDefault("audio", "")));
        } else if (host.equals("api.ximalaya.com")) {
            String answer = ximalaya.answer(path.substring(host.length() + 1), params);
            if (answer == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "application/json; charset=utf-8", answer);
        } else if (host.equals("203.0.113.10:7678") && method.equals("POST")) {
            upload(ex);
        } else {
            // Any other host: a page kept under web/sites/<host>/<path>, such as the terms pages.
            File f = new File(new File(dataDir, "web/sites"), path.substring(1));
            if (!path.contains("..") && f.isFile()) {
                send(ex, 200, "text/html; charset=utf-8", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    private void leanCloud(HttpExchange ex, String method, String[] seg, Map<String, String> params)
            throws IOException {
        String cls = seg[2];
        boolean fetch = "true".equals(params.get("fetchWhenSave"));
        LeanCloudStore.Answer a;
        if (method.equals("GET") && seg.length == 3) a = store.find(cls, params);
        else if (method.equals("GET") && seg.length == 4) a = store.get(cls, seg[3]);
        else if (method.equals("POST") && seg.length == 3) a = store.create(cls, body(ex), fetch);
        else if (method.equals("PUT") && seg.length == 4) a = store.update(cls, seg[3], body(ex), fetch);
        else a = LeanCloudStore.error(404, 404, "Unsupported: " + method + " " + ex.getRequestURI().getPath());
        send(ex, a.status, "application/json; charset=utf-8", a.body.toString());
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Multipart form with a part named "file": kept in memory and served under /files/uploads/. */
    private void upload(HttpExchange ex) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        // ISO-8859-1 keeps every byte as one char, so the file's bytes survive the string search.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (b < 0) {
            send(ex, 400, "text/plain", "multipart expected");
            return;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).matches("(?is).*name=\"file\".*")) continue;
            String head = part.substring(0, headEnd);
            int fn = head.indexOf("filename=\"");
            String name = fn < 0 ? "upload" : head.substring(fn + 10, head.indexOf('"', fn + 10));
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            // Each upload gets a fresh path from the counter and a cleaned name, e.g. the second
            // upload of "my clip.mp4" is kept as /files/uploads/2-my_clip.mp4; nothing is written
            // to disk, so uploads are gone when the process ends.
            String path = UPLOADS + uploadCount.incrementAndGet() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            uploads.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject answer = new JsonObject();
            answer.addProperty("url", base + path);
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
            return;
        }
        send(ex, 400, "text/plain", "no part named file");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** Text answers get the data's base-URL placeholder replaced by this server's address. */
    private void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.replace(WebAnswers.BASE, base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone until the process ends: java ... StandInServer [dataDir]. */
    public static void main(String[] args) throws Exception {
        StandInServer s = args.length > 0 ? new StandInServer(new File(args[0])) : new StandInServer();
        System.out.println(s.start());
        Thread.currentThread().join();
    }
}
