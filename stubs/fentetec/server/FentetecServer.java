package fentetec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the messaging SDK's server (the device API "v7" of app.converter.DeviceApi), on
 * loopback. It keeps the devices it registers, the session and custom events they post, and the
 * messages it is given (addMessage, or POST /v7/messages.json {"message": {...}}), and answers
 * from them. The app reaches it through the setting fentetec.base_url.
 */
public final class FentetecServer {
    private static final Pattern DEVICE = Pattern.compile("/v7/devices/([^/]+)(\\.json|/sessions\\.json|/messages/(.+)\\.(json|html))");

    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final Map<String, List<JSONObject>> events = new LinkedHashMap<>();
    public final Map<String, List<JSONObject>> customEvents = new LinkedHashMap<>();
    public final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, List<String>> read = new LinkedHashMap<>();
    private final Map<String, List<String>> shownInApp = new LinkedHashMap<>();
    private final HttpServer server;

    public FentetecServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a message to every device's stream; "in_app": true also shows it as an in-app message. */
    public synchronized JSONObject addMessage(JSONObject message) throws JSONException {
        if (!message.has("id")) {
            message.put("id", UUID.randomUUID().toString());
        }
        messages.add(message);
        return message;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String type = "application/json";
        try {
            synchronized (this) {
                if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                    status = 401;
                    body = "{}";
                } else {
                    String path = exchange.getRequestURI().getPath();
                    String method = exchange.getRequestMethod();
                    JSONObject request = "GET".equals(method) ? new JSONObject()
                            : new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    Matcher matcher = DEVICE.matcher(path);
                    if ("/v7/devices.json".equals(path) && "POST".equals(method)) {
                        String id = UUID.randomUUID().toString();
                        JSONObject device = request.getJSONObject("device").put("id", id);
                        devices.put(id, device);
                        body = new JSONObject().put("device", device).toString();
                    } else if ("/v7/messages.json".equals(path) && "POST".equals(method)) {
                        body = new JSONObject().put("message", addMessage(request.getJSONObject("message"))).toString();
                    } else if (!matcher.matches() || !devices.containsKey(matcher.group(1))) {
                        status = 404;
                        body = "{}";
                    } else if (matcher.group(3) == null) {
                        body = device(matcher.group(1), matcher.group(2), method, request);
                    } else if (matcher.group(4).equals("html")) {
                        JSONObject message = message(matcher.group(3));
                        type = "text/html";
                        status = message == null ? 404 : 200;
                        body = message == null ? "" : message.optString("html", "<h1>" + message.optString("title") + "</h1><p>" + message.optString("text") + "</p>");
                    } else {
                        body = messages(matcher.group(1), matcher.group(3), request);
                        if (body == null) {
                            status = 404;
                            body = "{}";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String device(String id, String what, String method, JSONObject request) throws JSONException {
        JSONObject device = devices.get(id);
        if (what.equals("/sessions.json")) {
            JSONObject session = request.getJSONObject("session");
            add(events, id, session.optJSONArray("events"));
            add(customEvents, id, session.optJSONArray("custom_events"));
            return "{}";
        }
        if ("PUT".equals(method)) {
            JSONObject changes = request.getJSONObject("device");
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                device.put(key, changes.get(key));
            }
        }
        return new JSONObject().put("device", device).toString();
    }

    private String messages(String deviceId, String what, JSONObject request) throws JSONException {
        List<String> readIds = list(read, deviceId);
        if (what.equals("in_app_message")) {
            JSONObject inApp = null;
            List<String> shown = list(shownInApp, deviceId);
            for (JSONObject message : messages) {
                if (message.optBoolean("in_app") && !shown.contains(message.getString("id"))) {
                    inApp = message;
                    shown.add(message.getString("id"));
                    break;
                }
            }
            return new JSONObject().put("message", inApp == null ? JSONObject.NULL : inApp)
                    .put("unread_count", messages.size() - readIds.size()).toString();
        }
        if (what.equals("mark_as_read")) {
            JSONArray ids = request.getJSONArray("message_ids");
            for (int i = 0; i < ids.length(); i++) {
                if (message(ids.getString(i)) != null && !readIds.contains(ids.getString(i))) {
                    readIds.add(ids.getString(i));
                }
            }
            return new JSONObject().put("unread_count", messages.size() - readIds.size()).toString();
        }
        JSONObject message = message(what);
        return message == null ? null : new JSONObject().put("message", message).toString();
    }

    private JSONObject message(String id) {
        for (JSONObject message : messages) {
            if (message.optString("id").equals(id)) {
                return message;
            }
        }
        return null;
    }

    private static List<String> list(Map<String, List<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static void add(Map<String, List<JSONObject>> map, String key, JSONArray items) throws JSONException {
        List<JSONObject> list = map.computeIfAbsent(key, k -> new ArrayList<>());
        for (int i = 0; items != null && i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
    }

    /** Runs the stand-in on the given port (default 8090), the one the setting's default names. */
    public static void main(String[] args) throws IOException {
        FentetecServer server = new FentetecServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Fentetec server stand-in at " + server.url());
    }
}
