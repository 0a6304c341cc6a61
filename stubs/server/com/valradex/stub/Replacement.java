/*
 * Replacement of the app's outside servers (the main API, the chat server, the relay, the hospitals' web chats and the
 * WeChat sign-in and pay servers), which can't be had here: one small HTTP server on 127.0.0.1 with in-memory state,
 * answering from what it was sent and what it stored. The app reaches it through the one server setting, the system
 * property valradex.server (see com.valradex.Data.MedUrl.server). Each part registers its routes here.
 */
package com.valradex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Replacement {

    /** Answers one request; returns the body (a String, byte[] or any object written as JSON), or null for 404. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** One request as received. */
    public static final class Call {
        public final String method;
        public final String target;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        public final Map<String, String> replyHeaders = new LinkedHashMap<>();

        Call(HttpExchange ex, byte[] body) {
            this.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            this.target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            this.body = body;
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            parseForm(uri.getRawQuery());
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text());
            }
        }

        private void parseForm(String form) {
            if (form == null) return;
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(pair, "");
                }
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The part of the path after prefix, split at '/'. */
        public String[] pathAfter(String prefix) {
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            int at = path.indexOf(prefix);
            String rest = at < 0 ? "" : path.substring(at + prefix.length());
            return rest.isEmpty() ? new String[0] : rest.split("/");
        }
    }

    private static Replacement instance;

    private final HttpServer server;
    private final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<String, Route>());
    /** Every request received, oldest first. */
    public final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());

    private Replacement(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the one server at the address the setting names (valradex.server), once per process. */
    public static synchronized Replacement start() throws IOException {
        if (instance == null) {
            String setting = System.getProperty("valradex.server");
            if (setting == null || setting.isEmpty()) {
                throw new IllegalStateException("set the system property valradex.server, e.g. http://127.0.0.1:18931");
            }
            instance = new Replacement(URI.create(setting).getPort());
            MainApi.register(instance);
            AccountApi.register(instance);
            QuestionApi.register(instance);
            BookingApi.register(instance);
            OrderApi.register(instance);
            ChatServer.register(instance);
            WebChatServers.register(instance);
            PushApi.register(instance);
            MiscApi.register(instance);
        }
        return instance;
    }

    /** Routes the requests whose path and query contain key; the longest matching key wins. */
    public void route(String key, Route route) {
        routes.put(key, route);
    }

    /** The requests received whose path and query contain key. */
    public List<Call> calls(String key) {
        List<Call> found = new ArrayList<>();
        synchronized (received) {
            for (Call c : received) {
                if (c.target.contains(key)) found.add(c);
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Call call = new Call(ex, body);
        received.add(call);
        Route best = null;
        int bestLength = -1;
        synchronized (routes) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (call.target.contains(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        Object answer;
        try {
            answer = best == null ? null : best.answer(call);
        } catch (Exception e) {
            answer = e;
        }
        int status = answer == null ? 404 : answer instanceof Exception ? 500 : 200;
        byte[] out = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : answer instanceof Exception ? answer.toString()
                : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : call.replyHeaders.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        boolean head = "HEAD".equals(call.method);
        ex.sendResponseHeaders(status, head ? -1 : out.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }
}
