// Stand-in for the app's backend, which can't be had: one small HTTP server for all three API bases
// (http.RequestUrls, net.UrlStrings, zjj.constants.Urls) and the OSS stand-in, state in memory.
// This file is the core: start, HTTP plumbing, form parsing, JSON answers. One handler class per area.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** SMS and e-mail codes made by user/getsms and user/getemailtoken, by phone or e-mail. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();

    /** A handler: computes the answer from the request (a Map becomes JSON, a String a bare flag). */
    interface Endpoint {
        Object call(Req r) throws Exception;
    }

    /** An error answered in the app's shape: {"code":N,"error_msg":"..."}. */
    static final class Fail extends RuntimeException {
        final int code;
        int status = 200;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        /** Answers with this HTTP status instead of 200. */
        Fail status(int status) {
            this.status = status;
            return this;
        }
    }

    /** Error codes. */
    static final int BAD_PARAM = 1, NO_ACCOUNT = 2, BAD_PASSWORD = 3, BAD_CODE = 4, TAKEN = 5,
            NOT_FOUND = 6, NOT_ALLOWED = 7;

    private StubServer() {
    }

    /** The last SMS or e-mail code made for this phone or e-mail (test plumbing; no endpoint tells it). */
    public static String lastCode(String phoneOrEmail) {
        return CODES.get(phoneOrEmail);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) with the data file (null = the shipped
     * stubs/server/data.json) and returns its base URL, e.g. "http://127.0.0.1:8580/".
     */
    public static String start(int port, String dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Store store = new Store(base, dataFile);
        Map<String, Endpoint> routes = new HashMap<>();
        new Accounts(store).register(routes);
        new Classes(store).register(routes);
        new Chats(store).register(routes);
        Files files = new Files(store);
        files.register(routes);
        new Homework(store).register(routes);
        new Find(store).register(routes);
        http.createContext("/", ex -> serve(ex, store, routes, files));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(http::start); // a daemon starter makes a daemon dispatcher: tests' JVMs can end
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        System.out.println("[stub-server] listening on " + base);
        return base;
    }

    public static void main(String[] args) throws Exception {
        int port = 8580;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
        }
        start(port, data);
        Thread.currentThread().join(); // serve until stopped
    }

    private static void serve(HttpExchange ex, Store store, Map<String, Endpoint> routes, Files files)
            throws IOException {
        try {
            Req r = new Req(ex, store);
            Object answer;
            int status = 200;
            synchronized (store) {
                if (r.path.startsWith("/oss/") || r.path.startsWith("/img/") || r.path.startsWith("/media/")) {
                    files.serveObject(r);
                    return;
                }
                Endpoint e = routes.get(r.path);
                if (e == null || !r.method.equals("POST")) {
                    send(ex, 404, "application/json; charset=utf-8",
                            GSON.toJson(fail(NOT_FOUND, "no such endpoint: " + r.method + " " + r.path)));
                    return;
                }
                try {
                    answer = e.call(r);
                } catch (Fail f) {
                    answer = fail(f.code, f.getMessage());
                    status = f.status;
                }
            }
            if (answer instanceof String) send(ex, status, "text/plain; charset=utf-8", (String) answer);
            else send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail(500, String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A JSON object with keys and values in the given order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A success answer: {"code":0,"error_msg":"", ...}. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("code", 0, "error_msg", "");
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "error_msg", msg);
    }

    /** One request: method, path with repeated slashes collapsed, form fields, raw body. */
    static final class Req {
        final HttpExchange ex;
        final Store store;
        final String method, path;
        final byte[] body;
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex, Store store) throws IOException {
            this.ex = ex;
            this.store = store;
            method = ex.getRequestMethod();
            String target = ex.getRequestURI().toString(); // getPath() would read "//user/x" as host "user"
            int query = target.indexOf('?');
            path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), StandardCharsets.UTF_8)
                    .replaceAll("/+", "/");
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(type);
            else if (method.equals("POST") && (type == null || type.contains("x-www-form-urlencoded")))
                parseForm(new String(body, StandardCharsets.UTF_8));
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A form field, or null; a bare "name" or "name=" gives "". */
        String p(String key) {
            return form.get(key);
        }

        /** A form field that must be present and not empty. */
        String need(String key) {
            String v = form.get(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(BAD_PARAM, "缺少参数: " + key);
            return v.trim();
        }

        int needInt(String key) {
            try {
                return Integer.parseInt(need(key));
            } catch (NumberFormatException e) {
                throw new Fail(BAD_PARAM, "参数格式不正确: " + key);
            }
        }

        /** An int field, or def when absent or empty. */
        int optInt(String key, int def) {
            String v = form.get(key);
            return v == null || v.trim().isEmpty() ? def : needInt(key);
        }

        /** The caller, from the login and passwd fields that every signed-in request carries. */
        Store.User user() {
            return store.auth(p("login"), p("passwd"));
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    form.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException notAForm) {
                    return; // e.g. a raw file body sent without a content type
                }
            }
        }

        /** Text parts become form fields, file parts go to files (by field name). */
        private void parseMultipart(String type) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep);
                String data = part.substring(sep + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) files.put(name, bytes);
                else form.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
