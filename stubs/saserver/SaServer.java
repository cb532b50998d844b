/*
 * STAND-IN for the old native app's server (base_url: /iphone_data/*, /api/v1/*, its "mone"
 * tracking, Xignite-style quotes and QuoteMedia-style charts), which cannot be had. A small working
 * replacement on loopback (JDK com.sun.net.httpserver): it keeps what it is given (accounts,
 * portfolios, bookmarks, comments, tracking, push settings, reports) in memory and serves
 * articles, news, tickers and quotes from the data files it ships (stubs/saserver/data).
 * The app reaches it through the base_url and xignite_base_url resources.
 * Start: mvn -o -q compile exec:java -Dexec.mainClass=saserver.SaServer [-Dexec.args="port data-dir"]
 * (port 8089 and stubs/saserver/data by default; the tests start it themselves).
 */
package saserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class SaServer {
    public static final int DEFAULT_PORT = 8089;

    // What it is given.
    public final Map<String, JsonObject> users = new LinkedHashMap<>();          // by e-mail
    public final Map<String, Map<String, JsonObject>> portfolios = new HashMap<>(); // user id -> portfolio id -> {title, symbols}
    public final Map<String, String> syncKeys = new HashMap<>();                  // key -> e-mail
    public final Map<String, List<JsonObject>> comments = new HashMap<>();         // "type/id" (type in lower case) -> comments
    public final LinkedHashSet<String> bookmarks = new LinkedHashSet<>();
    public final List<String> pageViews = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> pushSettings = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());   // paths asked for
    // What it serves.
    public final JsonObject articles, news, quotes, config;
    public final JsonArray tickers;

    private final HttpServer server;
    private final java.util.concurrent.ExecutorService workers = Executors.newFixedThreadPool(4);
    private int nextId = 100;

    private final String dataDir;

    public SaServer(int port, String dataDir) throws IOException {
        this.dataDir = dataDir;
        articles = read(dataDir, "articles.json").getAsJsonObject();
        news = read(dataDir, "news.json").getAsJsonObject();
        quotes = read(dataDir, "quotes.json").getAsJsonObject();
        config = read(dataDir, "config.json").getAsJsonObject();
        tickers = read(dataDir, "tickers.json").getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(workers);
    }

    public static SaServer start(int port, String dataDir) throws IOException {
        SaServer s = new SaServer(port, dataDir);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        workers.shutdown();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : "stubs/saserver/data");
        System.out.println("old app server stand-in on http://localhost:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    private static JsonElement read(String dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        requests.add(path);
        Object reply;
        int status = 200;
        synchronized (this) {
            try {
                reply = route(path, p);
            } catch (IllegalArgumentException e) {
                status = 400;
                reply = obj("error_message", e.getMessage());
            }
        }
        if (reply == null) {
            status = 404;
            reply = obj("errors", "not found");
        }
        byte[] body;
        String type = "application/json";
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = "image/png";
        } else {
            body = (reply instanceof String ? (String) reply : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
            if (reply instanceof String) type = "text/html; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()) .concat("&").concat(body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        // The signed-in user's id and token also come as headers (SAHttpClient.setHeader).
        for (String name : new String[]{"user_id", "user_remember_token"}) {
            if (ex.getRequestHeaders().getFirst(name) != null) p.putIfAbsent(name, ex.getRequestHeaders().getFirst(name));
        }
        return p;
    }

    private Object route(String path, Map<String, String> p) {
        String[] seg = path.split("/");
        switch (path) {
            case "/iphone_data/signup": return signup(p);
            case "/iphone_data/sync": return sync(p);
            case "/iphone_data/set_password": return setPassword(p);
            case "/iphone_data/forgot_password": return user(p.get("email")) != null ? new JsonObject() : obj("errors", "Unknown email");
            case "/iphone_data/send_sync_email": mailSyncLink(p.get("email")); return new JsonObject();
            case "/iphone_data/report_problem": reports.add(p); return new JsonObject();
            case "/iphone_data/check_update": return checkUpdate(p.get("version"));
            case "/iphone_data/display_rate_us_popup": return config.get("rate_us");
            case "/api/v1/actions": return config.get("actions");
            case "/api/v1/abtest/get_tests": return config.get("abtests");
            case "/iphone_data/dashboard": { // "ar:<key>" asks for articles alone, "mc:<key>" for news alone
                String key = p.getOrDefault("dashboard", "");
                return dashboard(key, key.startsWith("mc:") ? new ArrayList<>() : all(articles), key.startsWith("ar:") ? new ArrayList<>() : all(news), 0);
            }
            case "/iphone_data/articles": {
                JsonObject found = new JsonObject();
                for (String id : p.getOrDefault("ar[article_ids][]", "").split(",")) {
                    if (articles.has(id)) found.add(id, articles.get(id));
                }
                return obj("ar", obj("articles", found));
            }
            case "/iphone_data/mcs": {
                JsonObject found = new JsonObject();
                String id = p.get("mc[mc_ids][]");
                if (id != null && news.has(id)) found.add(id, news.get(id));
                return obj("ar", new JsonObject(), "mc", obj("news", found));
            }
            case "/iphone_data/bookmarks": {
                List<String> ids = new ArrayList<>(bookmarks);
                return dashboard("bookmarks", ids, new ArrayList<>(), 0);
            }
            case "/iphone_data/bookmark":
                if (!articles.has(p.get("id"))) return obj("errors", "Unknown article");
                if ("true".equals(p.get("delete"))) bookmarks.remove(p.get("id")); else bookmarks.add(p.get("id"));
                return new JsonObject();
            case "/iphone_data/symbol_data": return symbolData(p);
            case "/iphone_data/tickers": return obj("symbols", tickers);
            case "/iphone_data/portfolios": return obj("portfolios", portfoliosJson(signedIn(p, "user_remember_token")), "plus_one", false);
            case "/iphone_data/create_portfolio": case "/iphone_data/remove_portfolio": case "/iphone_data/add_symbol":
            case "/iphone_data/remove_symbol": case "/iphone_data/rename_portfolio":
                return portfolioAction(seg[2], signedIn(p, "user_remember_token"), p);
            case "/iphone_data/notifications": pushSettings.add(p); return new JsonObject();
            case "/iphone_data/add_username": return addUsername(signedIn(p, "user_token"), p.get("nick"));
            case "/iphone_data/rating_comment": return rateComment(p.get("comment_id"), "true".equals(p.get("comment_type")));
            case "/api/v1/comments/submit_comment": return submitComment(p);
            case "/iphone_data/get_comments": return commentsPage(p.get("type"), p.get("id"));
            case "/mone/track": pageViews.add(p.get("mone")); return new JsonObject();
            case "/mone/event": events.add(p); return new JsonObject();
            case "/xignite/GetGlobalDelayedQuotes": case "/api/v1/symbols/quote_daily": {
                JsonArray out = new JsonArray();
                String ids = p.getOrDefault("Identifiers", p.getOrDefault("symbols", ""));
                for (String slug : ids.toLowerCase().split(",")) {
                    if (!quotes.has(slug)) continue;
                    JsonObject q = quotes.getAsJsonObject(slug).deepCopy();
                    q.remove("history");
                    q.addProperty("Identifier", slug.toUpperCase());
                    q.addProperty("DateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    out.add(q);
                }
                return out;
            }
            case "/quotetools/getChart": return chart(p);
        }
        if (path.startsWith("/page/")) return page(seg[2]);
        if (path.startsWith("/iphone_data/symbol_changes/")) return obj("updated", tickers, "removed", new JsonArray());
        if (path.startsWith("/iphone_data/comments/") && seg.length >= 5) return commentsJson(topic(seg[3], seg[4]));
        return null;
    }

    // ---- accounts

    private JsonObject user(String email) {
        return email == null ? null : users.get(email.toLowerCase());
    }

    private JsonObject userById(String id) {
        for (JsonObject u : users.values()) if (u.get("user_id").getAsString().equals(id)) return u;
        return null;
    }

    /** The user named by user_id whose token matches, or an error. */
    private JsonObject signedIn(Map<String, String> p, String tokenKey) {
        JsonObject u = userById(p.get("user_id"));
        if (u == null || !u.get("token").getAsString().equals(p.get(tokenKey))) throw new IllegalArgumentException("log out user");
        return u;
    }

    private JsonObject newUser(String email) {
        JsonObject u = obj("user_id", String.valueOf(nextId++), "email", email.toLowerCase(), "token", UUID.randomUUID().toString(),
                "username", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')), "pro", 0);
        users.put(email.toLowerCase(), u);
        portfolios.put(u.get("user_id").getAsString(), new LinkedHashMap<>());
        return u;
    }

    private JsonObject signup(Map<String, String> p) {
        String email = p.get("email");
        if (email == null || !email.contains("@")) return obj("errors", "Bad email");
        JsonObject u = user(email);
        if (u != null && u.has("password")) {
            if ("true".equals(p.get("if_existing_signin")) && p.get("password") != null && p.get("password").equals(u.get("password").getAsString())) {
                return signedInReply(u, "email");
            }
            return obj("existing", true);
        }
        // An account made by Google sign-in has neither password nor key: its owner confirms the address by a mailed sync link.
        if (u != null && !u.has("gr_key")) {
            mailSyncLink(email);
            return new JsonObject();
        }
        if (u == null) u = newUser(email);
        if ("true".equals(p.get("full_signup")) && p.get("password") != null) {
            u.addProperty("password", p.get("password"));
            return obj("user_id", u.get("user_id").getAsInt());
        }
        if (!u.has("gr_key")) u.addProperty("gr_key", UUID.randomUUID().toString());
        JsonObject reply = obj("user_id", u.get("user_id").getAsInt(), "gr_key", u.get("gr_key").getAsString());
        if ("1".equals(p.get("not_confirmed_email"))) reply.addProperty("passed", true);
        return reply;
    }

    /** "Mails" a sync link: its key, which signs the address's account in, goes to syncKeys. */
    private void mailSyncLink(String email) {
        syncKeys.put(UUID.randomUUID().toString().replace("-", ""), email);
    }

    private JsonObject sync(Map<String, String> p) {
        JsonObject u;
        if (p.containsKey("key")) {
            u = user(syncKeys.remove(p.get("key")));
            if (u == null) return obj("errors", "The sync link has expired");
        } else if (p.containsKey("gplus_code")) {
            u = user(p.get("email")) != null ? user(p.get("email")) : newUser(p.get("email"));
        } else {
            u = user(p.get("email"));
            if (u == null || !u.has("password") || !u.get("password").getAsString().equals(p.get("password"))) {
                return obj("errors", "Wrong email or password");
            }
        }
        if (p.get("portfolios") != null) {
            for (JsonElement e : JsonParser.parseString(p.get("portfolios")).getAsJsonArray()) {
                JsonObject local = e.getAsJsonObject();
                JsonObject pf = obj("title", local.get("name").getAsString(), "symbols", local.get("symbols"));
                portfolios.get(u.get("user_id").getAsString()).put(String.valueOf(nextId++), pf);
            }
        }
        return signedInReply(u, "user_email");
    }

    private JsonObject setPassword(Map<String, String> p) {
        JsonObject u = userById(p.get("user_id"));
        if (u == null || !u.has("gr_key") || !u.get("gr_key").getAsString().equals(p.get("gr_key"))) return obj("errors", "Invalid key");
        u.remove("gr_key");
        u.addProperty("password", p.get("password"));
        return signedInReply(u, "email");
    }

    private JsonObject signedInReply(JsonObject u, String emailKey) {
        JsonObject r = obj("user_id", u.get("user_id").getAsInt(), emailKey, u.get("email").getAsString(),
                "user_remember_token", u.get("token").getAsString(), "pro", u.get("pro").getAsInt(), "username", u.get("username").getAsString(),
                "portfolios", portfoliosJson(u));
        r.add("gr_key", u.has("gr_key") ? u.get("gr_key") : null);
        return r;
    }

    private JsonObject checkUpdate(String clientVersion) {
        String latest = config.get("latest_version").getAsString();
        if (clientVersion == null || compare(clientVersion, latest) >= 0) return new JsonObject();
        return obj("version", latest, "title", config.get("update_title").getAsString(), "text", config.get("update_text").getAsString(),
                "force", compare(clientVersion, config.get("force_below").getAsString()) < 0);
    }

    private static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.].*", "").split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // ---- portfolios

    /** {"pid": [{portfolio_id, title[, tag_id, slug, name]}, ...]}: an empty portfolio is one entry without tag_id. */
    private JsonObject portfoliosJson(JsonObject u) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonObject> e : portfolios.get(u.get("user_id").getAsString()).entrySet()) {
            JsonArray entries = new JsonArray();
            String title = e.getValue().get("title").getAsString();
            for (JsonElement s : e.getValue().getAsJsonArray("symbols")) {
                String slug = s.getAsString();
                entries.add(obj("portfolio_id", e.getKey(), "title", title, "tag_id", slug, "slug", slug, "name", slug.toUpperCase()));
            }
            if (entries.size() == 0) entries.add(obj("portfolio_id", e.getKey(), "title", title));
            out.add(e.getKey(), entries);
        }
        return out;
    }

    private JsonObject portfolioAction(String action, JsonObject u, Map<String, String> p) {
        Map<String, JsonObject> mine = portfolios.get(u.get("user_id").getAsString());
        if (action.equals("create_portfolio")) {
            String id = String.valueOf(nextId++);
            mine.put(id, obj("title", p.get("name"), "symbols", new JsonArray()));
            return obj("id", id);
        }
        JsonObject pf = mine.get(p.get("portfolio_id"));
        if (pf == null) return obj("errors", "Unknown portfolio");
        JsonArray symbols = pf.getAsJsonArray("symbols");
        JsonElement slug = new com.google.gson.JsonPrimitive(p.getOrDefault("symbol", "").toLowerCase());
        switch (action) {
            case "remove_portfolio": mine.remove(p.get("portfolio_id")); break;
            case "add_symbol": if (!symbols.contains(slug)) symbols.add(slug); break;
            case "remove_symbol": symbols.remove(slug); break;
            default: pf.addProperty("title", p.get("title"));
        }
        return new JsonObject();
    }

    // ---- feeds

    private static List<String> all(JsonObject items) {
        return new ArrayList<>(items.keySet());
    }

    /** The dashboard reply: section -> article ids, the articles (without content) and the news. */
    private JsonObject dashboard(String section, List<String> articleIds, List<String> newsIds, int perPage) {
        JsonArray ids = new JsonArray();
        JsonObject found = new JsonObject();
        for (String id : articleIds) {
            if (perPage > 0 && ids.size() >= perPage) break;
            JsonObject a = articles.getAsJsonObject(id).deepCopy();
            a.remove("content");
            ids.add(Integer.parseInt(id));
            found.add(id, a);
        }
        JsonObject mcs = new JsonObject();
        for (String id : newsIds) {
            if (perPage > 0 && mcs.size() >= perPage) break;
            mcs.add(id, news.get(id));
        }
        JsonObject order = new JsonObject();
        JsonArray sections = new JsonArray();
        sections.add(section);
        order.add(section, ids);
        return obj("ar", ids.size() == 0 ? new JsonObject() : obj("feed", order, "articles", found, "order", sections),
                "mc", mcs.size() == 0 ? new JsonObject() : obj(section, mcs));
    }

    /** Articles and news about some symbols or sectors, newest first, before "until" and "per_page" at most. */
    private JsonObject symbolData(Map<String, String> p) {
        String arSymbols = p.get("ar[symbols][]"), arSector = p.get("ar[sector]");
        String mcSymbols = p.get("mc[symbols][]"), mcTags = p.get("mc[current_tags][]");
        long arUntil = Long.parseLong(p.getOrDefault("ar[until]", String.valueOf(Long.MAX_VALUE)));
        long mcUntil = Long.parseLong(p.getOrDefault("mc[until]", String.valueOf(Long.MAX_VALUE)));
        List<String> ar = matching(articles, arSymbols != null ? "includes" : "sector", arSymbols != null ? arSymbols : arSector, arUntil);
        List<String> mc = matching(news, mcSymbols != null ? "symbols" : "current_tags", mcSymbols != null ? mcSymbols : mcTags, mcUntil);
        int perPage = Integer.parseInt(p.getOrDefault("ar[per_page]", p.getOrDefault("mc[per_page]", "0")));
        return dashboard(arSymbols != null ? arSymbols : arSector != null ? arSector : "news", ar, mc, perPage);
    }

    private static List<String> matching(JsonObject items, String field, String wanted, long until) {
        List<String> out = new ArrayList<>();
        if (wanted == null) return out;
        for (String id : items.keySet()) {
            JsonObject item = items.getAsJsonObject(id);
            if (item.get("publish_on").getAsLong() >= until) continue;
            for (String w : wanted.toLowerCase().split(",")) {
                for (String have : item.get(field).getAsString().toLowerCase().split(",")) {
                    if (have.trim().equals(w.trim()) && !out.contains(id)) out.add(id);
                }
            }
        }
        out.sort((a, b) -> Long.compare(items.getAsJsonObject(b).get("publish_on").getAsLong(), items.getAsJsonObject(a).get("publish_on").getAsLong()));
        return out;
    }

    // ---- comments

    /** A topic's key in comments: "article/1001" for an article sent as "Article" or "article". */
    private static String topic(String type, String id) {
        return String.valueOf(type).toLowerCase() + "/" + id;
    }

    private JsonObject commentsJson(String topic) {
        JsonArray data = new JsonArray();
        JsonObject pictures = new JsonObject();
        for (JsonObject c : comments.getOrDefault(topic, new ArrayList<>())) {
            data.add(c);
            pictures.addProperty(c.get("user_id").getAsString(), "");
        }
        return obj("data", data, "pictures", pictures);
    }

    private JsonObject submitComment(Map<String, String> p) {
        JsonObject u = signedIn(p, "user_remember_token");
        if (!u.has("nick")) throw new IllegalArgumentException("Please add user name");
        String topic = topic(p.get("type"), p.get("id"));
        List<JsonObject> list = comments.computeIfAbsent(topic, k -> new ArrayList<>());
        String id = String.valueOf(nextId++);
        // A reply joins its parent's discussion one level deeper, after the discussion's last comment.
        JsonObject parent = null;
        for (JsonObject c : list) if (c.get("id").getAsString().equals(p.get("parent_id"))) parent = c;
        String discussion = parent != null ? parent.get("discussion_id").getAsString() : id;
        int at = list.size();
        for (int i = 0; parent != null && i < list.size(); i++) if (list.get(i).get("discussion_id").getAsString().equals(discussion)) at = i + 1;
        list.add(at, obj("id", id, "content", p.get("content"), "user_id", u.get("user_id").getAsString(),
                "created_on", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss-05:00").format(new java.util.Date()),
                "discussion_id", discussion, "user_nick", u.get("nick").getAsString(),
                "level", parent != null ? parent.get("level").getAsInt() + 1 : 0, "likes", 0));
        return commentsJson(topic);
    }

    private JsonObject addUsername(JsonObject u, String nick) {
        for (JsonObject other : users.values()) {
            if (other != u && other.has("nick") && other.get("nick").getAsString().equalsIgnoreCase(nick)) return obj("errors", "taken");
        }
        u.addProperty("nick", nick);
        return new JsonObject();
    }

    private JsonObject rateComment(String id, boolean like) {
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject c : list) {
                if (c.get("id").getAsString().equals(id)) {
                    c.addProperty("likes", Math.max(0, c.get("likes").getAsInt() + (like ? 1 : -1)));
                    return new JsonObject();
                }
            }
        }
        return obj("errors", "Unknown comment");
    }

    private String commentsPage(String type, String id) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (JsonObject c : comments.getOrDefault(topic(type, id), new ArrayList<>())) {
            html.append("<p><b>").append(c.get("user_nick").getAsString()).append("</b>: ").append(c.get("content").getAsString()).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** The site's pages (privacy, terms of use, help, ...) from data/pages. */
    private String page(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(dataDir, "pages", name.replaceAll("[^a-z-]", "") + ".html")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- charts

    private byte[] chart(Map<String, String> p) {
        JsonObject q = quotes.getAsJsonObject(p.getOrDefault("symbol", "").toLowerCase());
        if (q == null) return null;
        int w = Integer.parseInt(p.getOrDefault("chwid", "400")), h = Integer.parseInt(p.getOrDefault("chhig", "200"));
        JsonArray hist = q.getAsJsonArray("history");
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (JsonElement v : hist) { min = Math.min(min, v.getAsDouble()); max = Math.max(max, v.getAsDouble()); }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x7f, 0xab, 0xc8));
        g.setStroke(new BasicStroke(2));
        for (int i = 1; i < hist.size(); i++) {
            g.drawLine((i - 1) * (w - 1) / (hist.size() - 1), y(hist.get(i - 1).getAsDouble(), min, max, h),
                    i * (w - 1) / (hist.size() - 1), y(hist.get(i).getAsDouble(), min, max, h));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int y(double v, double min, double max, int h) {
        return (int) (h - 1 - (v - min) / (max == min ? 1 : max - min) * (h - 1));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }
}
