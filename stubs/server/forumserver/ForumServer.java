// Stand-in for the forum's server, not the real one: a small HTTP server on this machine that answers
// the app's calls from its own data. Start it with: java stubs/server/forumserver/ForumServer.java [port]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * GET /config: the config flags. POST /login, /register and /logout take the form fields name and
 * password; login and register answer the user, a wrong password 401 and a taken name 409.
 * GET /avatar/ID: the user's avatar, a PNG in a colour of its own.
 */
public final class ForumServer {
    /** The config served, each flag "1" or "0". */
    public final Map<String, String> config = new ConcurrentHashMap<>(Map.of(
            "signUpEnabled", "1", "guestPeopleVisible", "0", "searchEnabled", "0", "restricted", "0"));
    /** The names of the users with an open session. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final HttpServer http;

    public ForumServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a user with its two permissions, "1" or "0"; false when the name is taken. */
    public synchronized boolean addUser(String name, String password, String canSendMessages, String canViewConversations) {
        if (passwords.putIfAbsent(name, password) != null) {
            return false;
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("userId", String.valueOf(users.size() + 1));
        user.put("userName", name);
        user.put("avatarUrl", url() + "/avatar/" + (users.size() + 1));
        user.put("canSendMessages", canSendMessages);
        user.put("canViewConversations", canViewConversations);
        users.add(user);
        return true;
    }

    private synchronized Map<String, String> user(String name, String password) {
        if (password == null || !password.equals(passwords.get(name))) {
            return null;
        }
        return users.stream().filter(u -> u.get("userName").equals(name)).findFirst().orElse(null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        String name = form.get("name");
        Map<String, String> user = user(name, form.get("password"));
        if (path.equals("/config")) {
            send(exchange, 200, json(config));
        } else if (path.equals("/register") && name != null && !name.isEmpty()) {
            if (addUser(name, form.get("password"), "1", "1")) {
                send(exchange, 200, json(user(name, form.get("password"))));
            } else {
                send(exchange, 409, "{}");
            }
        } else if ((path.equals("/login") || path.equals("/logout")) && user == null) {
            send(exchange, 401, "{}");
        } else if (path.equals("/login")) {
            sessions.add(name);
            send(exchange, 200, json(user));
        } else if (path.equals("/logout")) {
            sessions.remove(name);
            send(exchange, 200, "{}");
        } else if (path.matches("/avatar/\\d+") && Integer.parseInt(path.substring(8)) <= users.size()) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(path.hashCode() / 97f, 0.6f, 0.8f);
            for (int i = 0; i < 48 * 48; i++) {
                image.setRGB(i % 48, i / 48, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static String json(Map<String, String> fields) {
        StringBuilder json = new StringBuilder("{");
        fields.forEach((key, value) -> json.append(json.length() > 1 ? "," : "").append('"').append(key)
                .append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
        return json.append('}').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.addUser("demo", "demo", "1", "1");
        System.out.println("Forum server stand-in at " + server.url() + " (user demo, password demo)");
    }
}
