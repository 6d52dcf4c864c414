/*
 * Stand-in for the back office, which is not here: an HTTP server on the JDK alone that does the
 * back office's work for the app's calls from the data file beside it (data.json). It checks
 * credentials, hands out session tokens and answers the session data, the configuration, a URI's
 * items a page at a time, single items, the VOD filters and the items that match them, a channel's
 * schedule (times relative to the server's start), the streams that devices play, the
 * smart-highlight service (checking its app id and key) and plain solid-colour images.
 *
 * Start: java stubs/backoffice/BackOffice.java PORT [DATA_FILE]
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackOffice {

    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> itemsByUri = new HashMap<>();
    private final Map<String, String> streams = new ConcurrentHashMap<>();
    private final long epoch = System.currentTimeMillis() / 60000 * 60000;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/backoffice/data.json");
        BackOffice backOffice = start(Integer.parseInt(args[0]), data);
        System.out.println("back office stand-in on http://127.0.0.1:" + backOffice.port());
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    @SuppressWarnings("unchecked")
    public static BackOffice start(int port, File dataFile) throws IOException {
        return new BackOffice((Map<String, Object>) new Json(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).value(), port);
    }

    @SuppressWarnings("unchecked")
    private BackOffice(Map<String, Object> data, int port) throws IOException {
        this.data = data;
        for (Object item : (List<Object>) data.get("items")) {
            itemsByUri.put((String) ((Map<String, Object>) item).get("uri"), (Map<String, Object>) item);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * The streams that devices report as playing: id to the report.
     */
    public Map<String, String> activeStreams() {
        return streams;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object body;
        try {
            body = answer(exchange);
        } catch (HttpError e) {
            code = e.code;
            body = map("error", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            body = map("error", String.valueOf(e));
        }
        byte[] bytes;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            exchange.getResponseHeaders().add("Content-Type", "image/png");
        } else {
            bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Object answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/images/")) {
            return image(path.substring("/images/".length()).replace(".png", "").split("_")[0]);
        }
        if (path.startsWith("/smarthighlights/games/")) {
            Map<String, Object> service = (Map<String, Object>) data.get("smartHighlights");
            if (!service.get("appId").equals(query.get("appId")) || !service.get("appKey").equals(query.get("appKey"))) {
                throw new HttpError(403, "unknown app");
            }
            Object game = ((Map<String, Object>) service.get("games")).get(path.substring("/smarthighlights/games/".length()));
            if (game == null) {
                throw new HttpError(404, "no highlights for " + path);
            }
            return withImageAddresses(game);
        }
        if (path.equals("/login")) {
            Map<String, Object> request = (Map<String, Object>) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
            for (Object o : (List<Object>) data.get("users")) {
                Map<String, Object> user = (Map<String, Object>) o;
                if (user.get("username").equals(request.get("username")) && user.get("password").equals(request.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, user);
                    Map<String, Object> session = new LinkedHashMap<>((Map<String, Object>) user.get("session"));
                    session.put("deviceId", user.get("username") + ":" + request.get("deviceName"));
                    return map("token", token, "accounts", user.get("accounts"), "session", session);
                }
            }
            throw new HttpError(401, "wrong username or password");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !sessions.containsKey(auth.replace("Bearer ", ""))) {
            throw new HttpError(401, "not logged in");
        }
        switch (path) {
            case "/streams": {
                String id = UUID.randomUUID().toString();
                streams.put(id, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                return map("id", id);
            }
            case "/streams/release":
                streams.remove(((Map<String, Object>) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value()).get("id"));
                return map();
            case "/configuration":
                return data.get("configuration");
            case "/item":
                return item(query.get("uri"));
            case "/items": {
                List<Object> uris = (List<Object>) ((Map<String, Object>) data.get("categories")).get(query.get("uri"));
                if (uris == null) {
                    throw new HttpError(404, "no category " + query.get("uri"));
                }
                List<Object> items = new ArrayList<>();
                for (Object uri : uris) {
                    items.add(item((String) uri));
                }
                return page(items, query);
            }
            case "/filters":
                return map("filters", data.get("filters"));
            case "/filtered": {
                List<String> ids = new ArrayList<>(Arrays.asList(query.getOrDefault("ids", "").split(",")));
                ids.remove("");
                List<Object> items = new ArrayList<>();
                for (Object o : (List<Object>) data.get("items")) {
                    Map<String, Object> item = (Map<String, Object>) o;
                    List<Object> filters = (List<Object>) item.get("filters");
                    if ("ASSET".equals(item.get("type")) && filters != null && filters.containsAll(ids)) {
                        items.add(item((String) item.get("uri")));
                    }
                }
                return page(items, query);
            }
            case "/schedule": {
                long from = Long.parseLong(query.get("from"));
                long to = Long.parseLong(query.get("to"));
                List<Map<String, Object>> items = new ArrayList<>();
                for (Object o : (List<Object>) data.get("items")) {
                    Map<String, Object> item = (Map<String, Object>) o;
                    if (query.get("channel").equals(item.get("channelUri"))) {
                        Map<String, Object> programme = item((String) item.get("uri"));
                        if ((Long) programme.get("end") > from && (Long) programme.get("start") < to) {
                            items.add(programme);
                        }
                    }
                }
                items.sort(Comparator.comparing(p -> (Long) p.get("start")));
                return map("items", items);
            }
            default:
                throw new HttpError(404, "no such call " + path);
        }
    }

    /**
     * An item with its channel embedded and its times (minutes from the server's start in the
     * data) in milliseconds.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> item(String uri) {
        Map<String, Object> item = itemsByUri.get(uri);
        if (item == null) {
            throw new HttpError(404, "no item " + uri);
        }
        Map<String, Object> result = new LinkedHashMap<>(item);
        if (item.containsKey("startMinutes")) {
            long start = epoch + (Long) item.get("startMinutes") * 60000;
            result.put("start", start);
            result.put("end", start + (Long) item.get("durationMinutes") * 60000);
        }
        if (item.containsKey("channelUri")) {
            result.put("channel", item((String) item.get("channelUri")));
        }
        return result;
    }

    /**
     * The data with its image paths as this server's addresses.
     */
    @SuppressWarnings("unchecked")
    private Object withImageAddresses(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> result.put(k, withImageAddresses(v)));
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            ((List<Object>) value).forEach(v -> result.add(withImageAddresses(v)));
            return result;
        }
        return value instanceof String && ((String) value).startsWith("/images/") ? url() + value : value;
    }

    private static Map<String, Object> page(List<Object> items, Map<String, String> query) {
        int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), items.size());
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        return map("items", items.subList(offset, Math.min(items.size(), offset + limit)), "total", (long) items.size());
    }

    /**
     * A 16x16 PNG of one colour, named by its hex RGB.
     */
    private static byte[] image(String hex) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(hex, 16)).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A small JSON reader and writer: objects, arrays, strings, longs, doubles, booleans, null.
     */
    static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                skip();
                while (text.charAt(at) != '}') {
                    String key = (String) value();
                    skip();
                    at++; // ':'
                    map.put(key, value());
                    skip();
                    if (text.charAt(at) == ',') {
                        at++;
                        skip();
                    }
                }
                at++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                skip();
                while (text.charAt(at) != ']') {
                    list.add(value());
                    skip();
                    if (text.charAt(at) == ',') {
                        at++;
                        skip();
                    }
                }
                at++;
                return list;
            }
            if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char ch = text.charAt(at);
                    if (ch == '\\') {
                        ch = text.charAt(++at);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
                            at += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    s.append(ch);
                }
                at++;
                return s.toString();
            }
            int start = at;
            while (at < text.length() && ",}] \n\r\t".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            switch (word) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default:
                    return word.contains(".") || word.contains("e") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            }
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof Map) {
                StringBuilder s = new StringBuilder("{");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    s.append(s.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return s.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder s = new StringBuilder("[");
                for (Object o : (List<Object>) value) {
                    s.append(s.length() > 1 ? "," : "").append(write(o));
                }
                return s.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder s = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        s.append('\\').append(c);
                    } else if (c < 0x20) {
                        s.append(String.format("\\u%04x", (int) c));
                    } else {
                        s.append(c);
                    }
                }
                return s.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
