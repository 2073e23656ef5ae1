// Replacement for the app's backend: answers the app's API methods from stored state, stores uploads and answers the IP lookup.
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {
    private static ApiServer running;
    public final Store store = new Store();
    private final Map<String, Api> api = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File dir;
    private int files;

    private ApiServer(int port) throws IOException {
        Accounts.seed(store);
        Posts.seed(store);
        Talents.seed(store);
        Accounts.register(api);
        Posts.register(api);
        Chat.register(api);
        Notes.register(api);
        Events.register(api);
        Lookies.register(api);
        Talents.register(api);
        Wheels.register(api);
        Stories.register(api);
        Journeys.register(api);
        Loops.register(api);
        Ranks.register(api);
        dir = Files.createTempDirectory("server-files").toFile();
        // The server listens on the loopback address only, so in this stub only programs on the
        // same machine can reach it, unlike a hosted backend that the app reaches over the
        // network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static synchronized ApiServer start(int port) {
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (running == this) running = null;
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] in = x.getRequestBody().readAllBytes();
        Map<String, String> query = query(x.getRequestURI().getRawQuery());
        // The /ip path returns the caller's address as this loopback-bound stub sees it. That is a
        // local address, not the public address that an outside IP lookup service reports.
        if (path.equals("/ip")) {
            send(x, 200, "text/plain", x.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            File f = new File(dir, path.substring(7));
            if (f.getParentFile().equals(dir) && f.isFile()) send(x, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            else send(x, 404, "text/plain", new byte[0]);
        } else {
            JSONObject reply;
            if (path.equals("/upload")) {
                reply = upload(query.getOrDefault("name", ""), in);
            } else {
                JSONObject body = new JSONObject();
                try {
                    String text = new String(in, StandardCharsets.UTF_8).trim();
                    if (!text.isEmpty()) body = new JSONObject(text);
                } catch (Exception e) {
                    query.putAll(query(new String(in, StandardCharsets.UTF_8)));
                }
                for (Map.Entry<String, String> e : query.entrySet()) if (!body.has(e.getKey())) Store.set(body, e.getKey(), e.getValue());
                reply = call(body);
            }
            send(x, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * In this stub, uploads go to a temporary directory under a running number plus the extension
     * with odd characters stripped. The returned URL points back at this server's /files/ path, so
     * it works only while this server runs.
     */
    private synchronized JSONObject upload(String name, byte[] data) throws IOException {
        int dot = name.lastIndexOf('.');
        String stored = ++files + (dot >= 0 ? name.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "");
        Files.write(new File(dir, stored).toPath(), data);
        return Store.obj("result", "OK", "message", "", "url", url() + "files/" + stored);
    }

    JSONObject call(JSONObject body) {
        Api a = api.get(body.optString("method"));
        if (a == null) return Store.obj("result", "ERR", "message", "unknown method");
        try {
            JSONObject reply;
            synchronized (store) {
                reply = a.call(new Req(body, store));
            }
            if (!reply.has("result")) Store.set(reply, "result", "OK");
            if (!reply.has("message")) Store.set(reply, "message", "");
            return reply;
        } catch (Fail f) {
            return Store.obj("result", f.result, "message", f.getMessage());
        } catch (Exception e) {
            return Store.obj("result", "FAIL", "message", String.valueOf(e));
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String p : q.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Connection", "close"); // no pooled connection outlives a restarted server
        x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8642).url());
    }
}
