package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement for the servers the app talks to, which can't be had here: the One Stream portal's
 * login, the remote config server, the online playlist store, the cloud favourites store and the channel report
 * store. JDK only. Start it with {@code java stubs/server/PortalStubServer.java [port] [data folder]} (port 8089,
 * data folder stubs/server), or in-process with {@link #start(int, Path)}.
 *
 * <ul>
 * <li>POST /play/b2c/v1/auth (username, password): checks them against accounts.txt and answers a new auth_token and
 * the account's expiry ("exp"), or 401 with a message.</li>
 * <li>GET /config: config.json, Base64-encoded as many times as its own "enc_level" says.</li>
 * <li>POST /online/add (userid, url, name, pwd, username): stores the playlist under the userid.</li>
 * <li>POST /cloud/recent_fav (url, user, connectionId, type, stream_id or series_id, reqtype add|del): adds or removes
 * the stream or series in that connection's list of its type ("favorite", "defaultplay") and answers the list.</li>
 * <li>POST /report (any fields): stores the report and answers how many there are.</li>
 * </ul>
 */
public class PortalStubServer {

    private final HttpServer server;

    private final Path dataDir;

    /** userid -> playlists, each the form fields it was added with. */
    public final Map<String, List<Map<String, String>>> onlinePlaylists = new LinkedHashMap<>();

    /** connection key (url|user|connectionId) -> type -> stream ids. */
    public final Map<String, Map<String, Set<String>>> cloudLists = new LinkedHashMap<>();

    public final List<Map<String, String>> reports = new ArrayList<>();

    private PortalStubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/play/b2c/v1/auth", this::auth);
        server.createContext("/config", this::config);
        server.createContext("/online/add", this::onlineAdd);
        server.createContext("/cloud/recent_fav", this::cloudList);
        server.createContext("/report", this::report);
        server.start();
    }

    public static PortalStubServer start(int port, Path dataDir) throws IOException {
        return new PortalStubServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        PortalStubServer stub = start(port, data);
        System.out.println("Stub server on http://127.0.0.1:" + stub.port() + " with data from " + data);
    }

    // ---- endpoints

    private void auth(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "Use POST");
            return;
        }
        Map<String, String> form = form(exchange);
        for (String line : Files.readAllLines(dataDir.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 3 && account[0].equals(form.get("username")) && account[1].equals(form.get("password"))) {
                String token = Base64.getEncoder().encodeToString(
                        (account[0] + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
                send(exchange, 200, "{\"auth_token\":\"" + token + "\",\"exp\":\"" + account[2] + "\"}");
                return;
            }
        }
        send(exchange, 401, "Invalid username or password");
    }

    private void config(HttpExchange exchange) throws IOException {
        String config = new String(Files.readAllBytes(dataDir.resolve("config.json")), StandardCharsets.UTF_8);
        Matcher level = Pattern.compile("\"enc_level\"\\s*:\\s*(\\d+)").matcher(config);
        int times = level.find() ? Integer.parseInt(level.group(1)) : 0;
        for (int i = 0; i < times; i++) {
            config = Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8));
        }
        send(exchange, 200, config);
    }

    private void onlineAdd(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String userId = form.get("userid");
        if (userId == null || userId.isEmpty()) {
            send(exchange, 400, "{\"error\":true,\"status\":\"userid is missing\"}");
            return;
        }
        List<Map<String, String>> playlists;
        synchronized (this) {
            playlists = onlinePlaylists.computeIfAbsent(userId, k -> new ArrayList<>());
            playlists.add(form);
        }
        send(exchange, 200, "{\"error\":false,\"status\":\"added\",\"playlists\":" + playlists.size() + "}");
    }

    private void cloudList(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String key = form.get("url") + "|" + form.get("user") + "|" + form.get("connectionId");
        String type = form.get("type");
        if (type == null || form.get("stream_id") == null) {
            send(exchange, 400, "{\"error\":true,\"status\":\"type and stream_id are needed\"}");
            return;
        }
        // a series is named by its series_id; a movie or channel by its stream_id
        String entry = form.get("series_id") == null || form.get("series_id").isEmpty() ? form.get("stream_id") : form.get("series_id");
        Set<String> list;
        synchronized (this) {
            list = cloudLists.computeIfAbsent(key, k -> new LinkedHashMap<>()).computeIfAbsent(type, k -> new LinkedHashSet<>());
            if ("del".equals(form.get("reqtype"))) list.remove(entry);
            else list.add(entry);
        }
        StringBuilder ids = new StringBuilder();
        for (String id : list) ids.append(ids.length() == 0 ? "" : ",").append('"').append(id).append('"');
        send(exchange, 200, "{\"error\":false,\"type\":\"" + type + "\",\"streams\":[" + ids + "]}");
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        int count;
        synchronized (this) {
            reports.add(form);
            count = reports.size();
        }
        send(exchange, 200, "{\"error\":false,\"reports\":" + count + "}");
    }

    // ---- HTTP helpers

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
