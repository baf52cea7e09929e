/*
 * OUTSIDE CODE: not part of the app. A stand-in for the app's backend, for the tests and the start
 * command only (compiled from the test-scoped source root stubs/server, never into the app).
 *
 * It listens on 127.0.0.1 and is reached as an HTTP proxy (http.proxyHost/http.proxyPort, see
 * useAsProxy), so every request arrives with its absolute URI. It serves
 *  - the current app: multipart POSTs to its hidden base followed by the path names the call sites
 *    decrypt (routed on those names only: the first path segment that is one of HEADS starts the
 *    route; the hidden base itself is never named here). Startup and home feed go to the bare base;
 *  - the older app under the plain host of model/RalraniaModel and utils/BaseAsyncTask;
 *  - the ad host of the manifest's meta-data "server_tabligh";
 *  - the content host of the data file (downloads, description pages, posters, avatars).
 * State lives in memory, seeded from one JSON data file; each reply is computed from the request and
 * that state. SMS codes and e-mails "sent" are kept in outbox (and smsCode()) for tests to read.
 */
package ir.ralrania.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer implements HttpHandler {
    /** The older app's host (plain in its code) and the ad host of the manifest. */
    static final String LEGACY_HOST = "school.example", TABLIGH_HOST = "tabligh.example";
    /** The path names of the current app (see the decrypt(...) call sites); "radio" is a prefix. */
    static final Set<String> HEADS = new HashSet<>(Arrays.asList("radio", "home", "courses", "tabs", "questions",
            "ring", "article", "blog", "media", "video", "bookmarks", "bookmark", "search", "goto", "share", "comment",
            "vote", "report", "news", "advice", "video_advice", "messages", "token", "sms", "verify", "recover",
            "reset", "register", "locations", "username", "profile", "password", "login", "update"));

    private final HttpServer http;
    private final JsonObject db, cfg;
    private final Map<String, byte[]> files = new HashMap<>(), avatars = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Random random = new Random();
    private final String fileHost;
    private int adTurn;
    /** Every SMS and e-mail the server "sent", as "to: text". */
    public final List<String> outbox = new ArrayList<>();
    /** The route of every request served, in order (no hosts). */
    public final List<String> served = new ArrayList<>();

    public StandInServer(String dataFile, int port) throws IOException {
        db = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        cfg = db.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("files").entrySet())
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        fileHost = URI.create(str(cfg, "files")).getHost();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points the JVM's standard HTTP proxy setting at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** The last verification code sent to a phone number, or null. */
    public synchronized String smsCode(String phone) {
        String code = null;
        for (String m : outbox) if (m.startsWith(phone + ": ")) code = m.replaceAll("\\D+$", "").replaceAll(".*\\D", "");
        return code;
    }

    // ---- HTTP ----

    static final class Req {
        String method, host, base, path;
        List<String> seg = new ArrayList<>();
        Map<String, String> q = new HashMap<>(), form = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();

        String f(String k) {
            String v = form.get(k);
            return v == null ? "" : v;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String range;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = read(ex);
        Object out;
        synchronized (this) {
            try {
                out = LEGACY_HOST.equals(r.host) ? legacy(r) : TABLIGH_HOST.equals(r.host) ? tabligh()
                        : r.host.equals(fileHost) ? content(r, ex.getRequestHeaders().getFirst("Range")) : live(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
        Reply rep = out instanceof Reply ? (Reply) out : out == null ? new Reply(404, "text/plain", new byte[0])
                : new Reply(200, out instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                String.valueOf(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", rep.type);
        if (rep.range != null) ex.getResponseHeaders().set("Content-Range", rep.range);
        if (rep.code == 200 || rep.code == 206) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean noBody = r.method.equals("HEAD") || rep.body.length == 0;
        ex.sendResponseHeaders(rep.code, noBody ? -1 : rep.body.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) {
            os.write(rep.body);
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI u = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        String host = u.getHost() != null ? u.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        r.host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        r.base = u.isAbsolute() ? u.getScheme() + "://" + u.getRawAuthority() : "http://" + host;
        r.path = u.getRawPath() == null ? "" : u.getRawPath();
        for (String s : r.path.split("/")) if (!s.isEmpty()) r.seg.add(dec(s));
        fields(u.getRawQuery(), r.q);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else if (type.startsWith("application/x-www-form-urlencoded")) fields(new String(body, StandardCharsets.UTF_8), r.form);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void fields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            into.put(dec((i < 0 ? kv : kv.substring(0, i)).replace("+", " ")), i < 0 ? "" : dec(kv.substring(i + 1).replace("+", " ")));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(b, delim, 0); at >= 0; ) {
            int start = at + delim.length + 2, next = indexOf(b, delim, start);
            if (next < 0 || b[at + delim.length] == '-') break;
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) r.parts.put(name.group(1), value);
                else r.form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON and data helpers ----

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v instanceof Number
                    ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject byId(String table, Object id) {
        for (JsonObject o : all(table)) if (str(o, "id").equals(String.valueOf(id))) return o;
        return null;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : all(table)) max = Math.max(max, num(o, "id"));
        return max + 1;
    }

    private List<JsonObject> cats(int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all("categories")) if (num(c, "type") == type) out.add(c);
        return out;
    }

    private static List<JsonObject> kids(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    /** A course, tab or chapter by id, searched through the category tree; path[0..2] = course, tab, chapter. */
    private JsonObject[] place(int chapterId) {
        for (JsonObject c : all("categories"))
            for (JsonObject co : kids(c, "courses"))
                for (JsonObject t : kids(co, "tabs"))
                    for (JsonObject ch : kids(t, "chapters"))
                        if (num(ch, "id") == chapterId) return new JsonObject[]{c, co, t, ch};
        return null;
    }

    private JsonObject course(String catId, String courseId) {
        for (JsonObject co : kids(byId("categories", catId), "courses")) if (str(co, "id").equals(courseId)) return co;
        return null;
    }

    private List<JsonObject> items(java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : all("items")) if (p.test(it)) out.add(it);
        out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return out;
    }

    /** Search by title: every word of the query appears in it. */
    private static boolean found(JsonObject item, String query) {
        String title = str(item, "title").toLowerCase(Locale.ROOT);
        for (String w : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!title.contains(w)) return false;
        return !query.trim().isEmpty();
    }

    private int catType(JsonObject item) {
        return num(byId("categories", num(item, "cat")), "type");
    }

    private JsonObject user(String id) {
        return id.isEmpty() || id.equals("0") ? null : byId("users", id);
    }

    private JsonObject userBy(String field, String value) {
        for (JsonObject u : all("users")) if (!value.isEmpty() && str(u, field).equalsIgnoreCase(value)) return u;
        return null;
    }

    private String poster(Object id) {
        return str(cfg, "files") + "img/" + id + ".png";
    }

    private String page(JsonObject item) {
        return str(cfg, "files") + "page/" + str(item, "id");
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private String hex(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    /** One page of a list, and the address of the next one ("" or "null" at the end). */
    private List<JsonObject> page(Req r, List<JsonObject> list, String key, JsonObject into, String end) {
        int size = num(cfg, "page_size"), p = r.q.containsKey("page") ? Integer.parseInt(r.q.get("page")) : 1;
        List<JsonObject> out = list.subList(Math.min((p - 1) * size, list.size()), Math.min(p * size, list.size()));
        JsonArray a = new JsonArray();
        for (JsonObject o : out) a.add(o);
        into.add(key, a);
        into.addProperty("pagination", p * size < list.size() ? r.base + r.path + "?page=" + (p + 1) : end);
        return out;
    }

    // ---- the current app ----

    private Object live(Req r) {
        List<String> s = r.seg;
        int i = 0;
        while (i < s.size() && !HEADS.contains(s.get(i))) i++;
        if (i == s.size()) {
            served.add(r.form.containsKey("player_id") ? "startup" : "home");
            return r.form.containsKey("player_id") ? startup(r) : home(r, 1);
        }
        boolean radio = s.get(i).equals("radio") && i + 1 < s.size();
        if (radio) i++;
        String name = s.get(i), uid = r.f("user_id");
        List<String> a = s.subList(i + 1, s.size());
        String a0 = a.isEmpty() ? "" : a.get(0);
        served.add((radio ? "radio/" : "") + String.join("/", s.subList(i, Math.min(s.size(), i + 2))));
        JsonObject u = user(uid);
        switch (name) {
            case "home":
                return home(r, 3);
            case "courses": {
                JsonArray list = new JsonArray();
                for (JsonObject co : kids(byId("categories", r.f("cat_id")), "courses"))
                    list.add(obj("id", num(co, "id"), "title", str(co, "title"), "poster", poster("c" + str(co, "id")), "date", str(co, "date")));
                return obj("items", list);
            }
            case "tabs": {
                JsonArray list = new JsonArray();
                for (JsonObject t : kids(course(a0, a.size() > 1 ? a.get(1) : ""), "tabs")) {
                    JsonArray ch = new JsonArray();
                    for (JsonObject c : kids(t, "chapters")) ch.add(obj("id", num(c, "id"), "title", str(c, "title")));
                    list.add(obj("id", num(t, "id"), "title", str(t, "title"), "items", ch));
                }
                return obj("data", list);
            }
            case "questions": {
                int chapter = a.size() > 3 ? Integer.parseInt(a.get(3)) : -1;
                JsonObject out = obj("ltRing", ringOn(uid, chapter));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject it : items(it -> num(it, "chapter") == chapter))
                    rows.add(obj("id", num(it, "id"), "title", str(it, "title"), "date", str(it, "date"),
                            "author", str(byId("authors", num(it, "author")), "name"), "cat_id", num(it, "cat")));
                page(r, rows, "questions", out, "");
                return out;
            }
            case "ring": {
                if (u == null) return obj("status", false, "reason", "Log in to be told of new items.");
                boolean on = !ringOn(uid, Integer.parseInt(a0));
                JsonArray rings = db.getAsJsonArray("rings");
                if (on) rings.add(obj("user", num(u, "id"), "chapter", Integer.parseInt(a0)));
                else rings.remove(ring(uid, Integer.parseInt(a0)));
                return obj("status", true, "reason", "", "action", on);
            }
            case "article":
            case "media":
                return detail(a.size() > 1 ? a.get(1) : "", "article", u);
            case "blog":
                return detail(a.size() > 1 ? a.get(1) : "", "blog", u);
            case "video":
                return detail(a0, "article", u);
            case "bookmark":
                return bookmark(user(a0), a.size() > 1 ? a.get(1) : "", a.size() > 2 ? a.get(2) : "");
            case "bookmarks":
                return bookmarks(user(a0));
            case "search": {
                JsonObject out = new JsonObject();
                page(r, rows(items(it -> found(it, a0))), "questions", out, "");
                return out;
            }
            case "goto":
                return gotoPage(r.f("url"));
            case "share":
            case "report": {
                JsonObject it = name.equals("share") ? null : a0.equals("adv") ? byId("ads", a.size() > 1 ? a.get(1) : "") : byId("items", a.size() > 1 ? a.get(1) : "");
                String key = name.equals("share") ? "shares" : a0.equals("adv") ? "clicks" : "downloads";
                if (name.equals("share")) for (JsonObject o : all("items")) if (page(o).equals(r.f("url"))) it = o;
                if (it == null) return obj("status", false, "reason", "Not found.");
                it.addProperty(key, num(it, key) + 1);
                return obj("status", true);
            }
            case "comment":
                return comment(u, r);
            case "vote":
                return vote(u, r.f("post_id"), r.f("vote"));
            case "news":
            case "advice": {
                JsonObject out = new JsonObject();
                page(r, rows(items(it -> str(byId("categories", num(it, "cat")), "list").equals(name))), name.equals("news") ? "news" : "moshavereh", out, "");
                return out;
            }
            case "video_advice": {
                JsonObject out = new JsonObject();
                List<JsonObject> rows = new ArrayList<>();
                if (a0.equals("items")) {
                    for (JsonObject it : items(it -> str(it, "cat").equals(r.f("l1_id"))))
                        rows.add(obj("l2_id", num(it, "id"), "title", str(it, "title"), "poster", poster("i" + str(it, "id")), "l1_id", num(it, "cat")));
                    page(r, rows, "list", out, "");
                } else {
                    for (JsonObject c : cats(4)) rows.add(obj("l1_id", num(c, "id"), "title", str(c, "title"), "poster", poster("k" + str(c, "id"))));
                    page(r, rows, "video_moshavereh", out, "");
                }
                return out;
            }
            case "messages":
                return messages(u, r, a0.equals("send"));
            default:
                return account(name, r, u);
        }
    }

    private Object startup(Req r) {
        JsonObject dev = byId("devices", r.f("pre_id"));
        if (dev == null) {
            dev = obj("id", nextId("devices"), "brand", r.f("brand"), "model", r.f("model"), "os_version", r.f("os_version"), "seconds", 0);
            db.getAsJsonArray("devices").add(dev);
        }
        dev.addProperty("seconds", num(dev, "seconds") + Integer.parseInt(r.f("duration").isEmpty() ? "0" : r.f("duration")));
        dev.addProperty("user", r.f("user_id"));
        dev.addProperty("player_id", r.f("player_id"));
        dev.addProperty("app_version", r.f("app_version"));
        JsonObject data = home(r, 1);
        data.addProperty("forceLogin", cfg.get("forceLogin").getAsBoolean());
        JsonObject cats = new JsonObject();
        String[] names = {"home", "blog", "radio", "video_blog"};
        for (int t = 1; t <= 4; t++) {
            JsonArray list = new JsonArray();
            for (JsonObject c : cats(t)) list.add(obj("title", str(c, "title"), t == 4 ? "l1_id" : "cat_id", num(c, "id")));
            cats.add(names[t - 1], list);
        }
        return obj("data", data, "id", num(dev, "id"), "cats", cats);
    }

    private JsonObject home(Req r, int type) {
        JsonObject u = user(r.f("user_id"));
        JsonArray sections = new JsonArray();
        for (JsonObject c : cats(type)) {
            JsonArray courses = new JsonArray(), ads = new JsonArray();
            for (JsonObject co : kids(c, "courses"))
                courses.add(obj("id", num(co, "id"), "title", str(co, "title"), "poster", poster("c" + str(co, "id")), "date", str(co, "date")));
            for (JsonObject ad : all("ads")) if (num(ad, "cat") == num(c, "id")) ads.add(ad);
            int unseen = 0;
            for (JsonObject it : items(it -> num(it, "cat") == num(c, "id")))
                if (u == null || !u.has("seen") || !u.getAsJsonArray("seen").contains(it.get("id"))) unseen++;
            sections.add(obj("sectionid", num(c, "id"), "newCount", unseen, "sectiontitle", str(c, "title"), "items", courses, "adv", ads));
        }
        int unread = 0;
        for (JsonObject m : all("messages"))
            if (u != null && num(m, "user") == num(u, "id") && !m.get("from").getAsBoolean() && !m.get("read").getAsBoolean()) unread++;
        return obj("data", sections, "app_version", num(cfg, "app_version"), "force_update", cfg.get("force_update").getAsBoolean(),
                "newMsgs", unread, "radio", cfg.get("radio").getAsBoolean());
    }

    private JsonObject ring(String uid, int chapter) {
        for (JsonObject o : all("rings")) if (str(o, "user").equals(uid) && num(o, "chapter") == chapter) return o;
        return null;
    }

    private boolean ringOn(String uid, int chapter) {
        return ring(uid, chapter) != null;
    }

    private List<JsonObject> rows(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items)
            out.add(obj("id", num(it, "id"), "title", str(it, "title"), "mobileLink", page(it), "date", str(it, "date"),
                    "cat_id", num(it, "cat"), "visits", num(it, "visits")));
        return out;
    }

    private boolean isFav(JsonObject u, int item) {
        for (JsonObject f : all("favs")) if (u != null && num(f, "user") == num(u, "id") && num(f, "item") == item) return true;
        return false;
    }

    private Object detail(String id, String key, JsonObject u) {
        JsonObject it = byId("items", id);
        if (it == null) return obj("status", false, "reason", "This item is no longer available.");
        it.addProperty("visits", num(it, "visits") + 1);
        if (u != null) {
            if (!u.has("seen")) u.add("seen", new JsonArray());
            if (!u.getAsJsonArray("seen").contains(it.get("id"))) u.getAsJsonArray("seen").add(it.get("id"));
        }
        JsonObject author = byId("authors", num(it, "author")), ad = null;
        for (JsonObject o : all("ads")) if (num(o, "cat") == num(it, "cat")) ad = o;
        String file = str(it, "file");
        float rank = 0;
        JsonArray comments = new JsonArray();
        List<JsonObject> cs = new ArrayList<>();
        for (JsonObject c : all("comments")) if (num(c, "item") == num(it, "id")) cs.add(0, c);
        for (JsonObject c : cs) {
            JsonObject w = byId("users", num(c, "user"));
            rank += c.get("rank").getAsFloat() / cs.size();
            comments.add(obj("id", num(c, "id"), "user_id", num(c, "user"), "parent_id", 0, "name", str(w, "name"), "rank", c.get("rank"),
                    "text", str(c, "text"), "date", str(c, "date"), "like", c.getAsJsonArray("likes").size(),
                    "unlike", c.getAsJsonArray("unlikes").size(), "authorpic", str(w, "pic")));
        }
        byte[] bytes = files.get(file);
        JsonObject article = obj("id", num(it, "id"), "title", str(it, "title"), "year", str(it, "date").substring(0, 4),
                "link", page(it), "sharelink", str(cfg, "site") + "item/" + str(it, "id"), "date", str(it, "date"),
                "authorname", str(author, "name"), "authorpic", poster("a" + num(it, "author")), "filename", file,
                "rank", rank, "file_extension", file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "",
                "fav", isFav(u, num(it, "id")), "adv_image", it.has("adv_time") && ad != null ? str(ad, "img") : "",
                "adv_time", it.has("adv_time") ? str(it, "adv_time") : "", "tapsell_flag", false,
                "downloadlink", file.isEmpty() ? "" : str(cfg, "files") + "files/" + file, "id_category", num(it, "cat"),
                "fileSize", bytes == null ? "" : (bytes.length + 1023) / 1024 + " KB", "thumb", poster("i" + str(it, "id")), "time", str(it, "time"));
        JsonObject out = obj("status", true, "reason", "", key, article, "adv", ad, "comments", comments);
        if (catType(it) == 1 && author != null)
            out.add("resume", obj("about", str(author, "about"), "resume_link", str(cfg, "site") + "teachers/" + num(author, "id"),
                    "logo", poster("logo"), "user_image", poster("a" + num(author, "id"))));
        return out;
    }

    private Object bookmark(JsonObject u, String itemId, String catId) {
        JsonObject it = byId("items", itemId);
        if (u == null) return obj("status", false, "reason", "Log in to keep favourites.");
        if (it == null || !str(it, "cat").equals(catId)) return obj("status", false, "reason", "This item is no longer available.");
        boolean on = !isFav(u, num(it, "id"));
        JsonArray favs = db.getAsJsonArray("favs");
        if (on) favs.add(obj("user", num(u, "id"), "item", num(it, "id")));
        else for (JsonObject f : all("favs")) if (num(f, "user") == num(u, "id") && num(f, "item") == num(it, "id")) favs.remove(f);
        return obj("status", true, "reason", "", "act", on);
    }

    private Object bookmarks(JsonObject u) {
        JsonArray tabs = new JsonArray();
        String[][] kinds = {{"1", "Lessons", "pdf"}, {"3", "Audio and video", "mp4"}, {"2", "News and advice", "news"}};
        for (String[] k : kinds) {
            JsonArray subs = new JsonArray();
            for (JsonObject c : cats(Integer.parseInt(k[0]))) {
                JsonArray list = new JsonArray();
                for (JsonObject row : rows(items(it -> num(it, "cat") == num(c, "id") && isFav(u, num(it, "id"))))) list.add(row);
                subs.add(obj("id", num(c, "id"), "name", str(c, "title"), "cat_id", num(c, "id"), "items", list));
            }
            tabs.add(obj("tab", k[1], "type", k[2], "sub_tab", subs));
        }
        return tabs;
    }

    private JsonObject comment(JsonObject u, Req r) {
        String id = r.f("article_id") + r.f("post_id") + r.f("video_id");
        JsonObject it = byId("items", id);
        if (u == null || it == null || r.f("text").trim().isEmpty()) return obj("status", false);
        float rank = Math.max(0, Math.min(5, Float.parseFloat(r.f("rank").isEmpty() ? "0" : r.f("rank"))));
        db.getAsJsonArray("comments").add(obj("id", nextId("comments"), "item", num(it, "id"), "user", num(u, "id"), "rank", rank,
                "text", r.f("text").trim(), "date", now("yyyy/MM/dd"), "likes", new JsonArray(), "unlikes", new JsonArray()));
        return obj("status", true);
    }

    private JsonObject vote(JsonObject u, String commentId, String vote) {
        JsonObject c = byId("comments", commentId);
        if (u == null || c == null) return obj("status", false, "reason", u == null ? "Log in to vote." : "No such comment.");
        if (c.getAsJsonArray("likes").contains(u.get("id")) || c.getAsJsonArray("unlikes").contains(u.get("id")))
            return obj("status", false, "reason", "You have already voted on this comment.");
        c.getAsJsonArray(vote.equals("1") ? "likes" : "unlikes").add(u.get("id"));
        return obj("status", true, "reason", "", "statistics", obj("likes", c.getAsJsonArray("likes").size(), "dislike", c.getAsJsonArray("unlikes").size()));
    }

    private Object messages(JsonObject u, Req r, boolean send) {
        JsonObject out = new JsonObject();
        List<JsonObject> rows = new ArrayList<>();
        if (u != null && send && !r.f("text").trim().isEmpty())
            db.getAsJsonArray("messages").add(obj("id", nextId("messages"), "user", num(u, "id"), "from", true, "text", r.f("text").trim(),
                    "date", now("yyyy/MM/dd"), "time", now("HH:mm"), "read", true));
        for (JsonObject m : all("messages")) {
            if (u == null || num(m, "user") != num(u, "id")) continue;
            boolean mine = m.get("from").getAsBoolean();
            m.addProperty("read", true);
            rows.add(0, obj("id", num(m, "id"), "text", str(m, "text"), "image", mine ? str(u, "pic") : str(cfg, "support_pic"),
                    "time", str(m, "time"), "date", str(m, "date"), "from", mine, "action", m.has("action") ? m.get("action") : null, "msgImage", str(m, "msgImage")));
        }
        page(r, rows, "msgs", out, "");
        return out;
    }

    private JsonObject gotoPage(String url) {
        String[] p = url.split("/");
        String kind = p.length > 1 ? p[1] : "", id = p.length > 2 ? p[2] : "";
        JsonObject out = obj("goto_page", 0);
        JsonObject it = kind.equals("item") ? byId("items", id) : null;
        JsonObject[] at = kind.equals("chapter") ? place(Integer.parseInt(id)) : null;
        if (it != null) {
            int t = catType(it);
            out = obj("goto_page", t == 2 ? 4 : t == 3 ? 12 : 3, "cat_id", num(it, "cat"), "cat_name", str(byId("categories", num(it, "cat")), "title"),
                    "item_id", num(it, "id"), "title", str(it, "title"));
        } else if (kind.equals("category") && byId("categories", id) != null) {
            JsonObject c = byId("categories", id);
            out = obj("goto_page", num(c, "type") == 3 ? 9 : 5, "cat_id", num(c, "id"), "cat_name", str(c, "title"));
        } else if (at != null) {
            out = obj("goto_page", num(at[0], "type") == 3 ? 11 : 7, "cat_id", num(at[0], "id"), "cat_name", str(at[0], "title"),
                    "course_id", num(at[1], "id"), "course_name", str(at[1], "title"), "tab_id", num(at[2], "id"),
                    "tab_name", str(at[2], "title"), "chapter_id", num(at[3], "id"), "chapter_name", str(at[3], "title"));
        } else if (kind.equals("news") || kind.equals("advice") || kind.equals("messages")) {
            out = obj("goto_page", kind.equals("news") ? 2 : kind.equals("advice") ? 1 : -4);
        }
        return out;
    }

    private JsonObject locations(boolean withMajors) {
        JsonArray majors = new JsonArray();
        for (JsonObject b : all("bases")) majors.addAll(b.getAsJsonArray("majors"));
        JsonObject o = obj("bases", db.get("bases"), "cities", db.get("cities"));
        if (withMajors) o.add("majors", majors);
        return o;
    }

    private static String named(JsonArray list, int id, String sub) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (sub == null && num(o, "id") == id) return str(o, "name");
            if (sub != null) for (JsonObject k : kids(o, sub)) if (num(k, "id") == id) return str(k, "name");
        }
        return null;
    }

    private String avatar(JsonObject u, String dataUri, byte[] raw) {
        Matcher m = Pattern.compile("^data:image/(\\w+);base64,(.*)$", Pattern.DOTALL).matcher(dataUri);
        if (m.find()) raw = Base64.getMimeDecoder().decode(m.group(2));
        if (raw == null) return str(u, "pic");
        avatars.put(str(u, "id"), raw);
        return str(cfg, "files") + "avatar/" + str(u, "id") + "-" + avatars.size();
    }

    private static boolean phoneOk(String p) {
        return p.matches("09\\d{9}");
    }

    private Object account(String name, Req r, JsonObject u) {
        JsonObject s = sessions.get(r.f("key"));
        String phone = r.f("phone_number");
        boolean codeOk = s != null && str(s, "phone").equals(phone) && str(s, "code").equals(r.f("token")) && !phone.isEmpty();
        switch (name) {
            case "token": {
                if (!r.f("key").matches("[0-9a-f]{8,}")) return obj("status", false, "reason", "Bad request.");
                String token = hex(32);
                sessions.put(token, obj("seed", r.f("key")));
                return obj("status", true, "token", token, "reason", "");
            }
            case "sms": {
                if (s == null) return obj("status", false, "reason", "Your session has expired; start again.");
                if (!phoneOk(phone)) return obj("status", false, "reason", "Enter a mobile number starting with 09.");
                String code = String.valueOf(10000 + random.nextInt(90000));
                s.addProperty("phone", phone);
                s.addProperty("code", code);
                outbox.add(phone + ": Your verification code is " + code);
                return obj("status", true, "reason", "");
            }
            case "verify":
                if (!codeOk) return obj("status", false, "reason", "The code is not correct.");
                if (userBy("phone", phone) != null) return obj("status", false, "reason", "This number already has an account; log in instead.");
                s.addProperty("verified", true);
                return obj("status", true, "reason", "");
            case "recover":
                if (!codeOk) return obj("status", false, "reason", "The code is not correct.");
                if (userBy("phone", phone) == null) return obj("status", false, "reason", "No account uses this number.");
                s.addProperty("verified", true);
                return obj("status", true, "reason", "");
            case "reset": {
                JsonObject w = userBy("phone", phone);
                if (!codeOk || w == null || !s.has("verified")) return obj("status", false, "reason", "The code is not correct.");
                if (!r.f("pass1").equals(r.f("pass2")) || r.f("pass1").length() < 4) return obj("status", false, "reason", "The passwords do not match or are too short.");
                w.addProperty("password", r.f("pass1"));
                sessions.remove(r.f("key"));
                return obj("status", true, "reason", "");
            }
            case "username":
                return obj("allow", r.f("username").matches("[A-Za-z][A-Za-z0-9_]{4,}") && userBy("username", r.f("username")) == null);
            case "locations":
                return locations(false);
            case "register": {
                if (!codeOk || !s.has("verified")) return obj("status", false, "reason", "Verify your number first.");
                if (userBy("phone", phone) != null) return obj("status", false, "reason", "This number already has an account.");
                if (!r.f("username").matches("[A-Za-z][A-Za-z0-9_]{4,}") || userBy("username", r.f("username")) != null)
                    return obj("status", false, "reason", "Choose another username.");
                if (r.f("password").length() < 4 || r.f("name").trim().isEmpty()) return obj("status", false, "reason", "Fill in your name and a password of four or more characters.");
                JsonObject w = obj("id", nextId("users"), "username", r.f("username"), "phone", phone, "password", r.f("password"), "email", "",
                        "name", r.f("name").trim(), "gender", r.f("gender"), "city", r.f("city"), "neighborhood", r.f("neighborhood"),
                        "base", r.f("base"), "major", r.f("major"), "key", r.f("key"), "notificationCode", r.f("notificationCode"));
                w.addProperty("pic", avatar(w, r.f("authorpic"), null));
                db.getAsJsonArray("users").add(w);
                sessions.remove(r.f("key"));
                return obj("status", true, "userId", num(w, "id"), "pic", str(w, "pic"), "reason", "");
            }
            case "login": {
                JsonObject w = phoneOk(r.f("username")) ? userBy("phone", r.f("username")) : userBy("username", r.f("username"));
                if (w == null || !str(w, "password").equals(r.f("password")))
                    return obj("status", false, "reason", "The username or password is not correct.");
                return obj("status", true, "name", str(w, "name"), "code", str(w, "key"), "phone_number", str(w, "phone"),
                        "pic", str(w, "pic"), "user_id", num(w, "id"), "reason", "");
            }
            case "profile":
                if (u == null) return obj("status", false, "reason", "Log in first.");
                if (r.seg.contains("edit")) {
                    List<String> keys = Arrays.asList("authorname", "authorpic", "gender", "city", "neighborhood", "id_base", "id_major");
                    String key = r.f("key"), field = key.equals("authorname") ? "name" : key.equals("authorpic") ? "pic" : key.replace("id_", "");
                    if (!str(u, "key").equals(r.f("api_key")) || !keys.contains(key)) return obj("status", false, "reason", "Not allowed.");
                    if (key.equals("authorname") && r.f("value").trim().isEmpty()) return obj("status", false, "reason", "The name is empty.");
                    u.addProperty(field, key.equals("authorpic") ? avatar(u, r.f("value"), null) : r.f("value").trim());
                    return obj("status", true, "reason", "", "profile", obj("authorname", str(u, "name"), "authorpic", str(u, "pic")));
                }
                return obj("status", true, "reason", "", "profile", obj("authorname", str(u, "name"), "authorpic", str(u, "pic"),
                        "gender", str(u, "gender"), "city", str(u, "city"), "city_name", named(db.getAsJsonArray("cities"), num(u, "city"), null),
                        "neighborhood", str(u, "neighborhood"), "neighborhood_name", named(db.getAsJsonArray("cities"), num(u, "neighborhood"), "neighborhoods"),
                        "id_base", str(u, "base"), "base", named(db.getAsJsonArray("bases"), num(u, "base"), null),
                        "id_major", str(u, "major"), "major", named(db.getAsJsonArray("bases"), num(u, "major"), "majors")));
            case "password": {
                JsonObject w = userBy("phone", phone);
                if (w == null || !str(w, "password").equals(r.f("oldPass"))) return obj("status", false, "reason", "The current password is not correct.");
                if (!r.f("pass1").equals(r.f("pass2")) || r.f("pass1").length() < 4) return obj("status", false, "reason", "The passwords do not match or are too short.");
                w.addProperty("password", r.f("pass1"));
                return obj("status", true, "reason", "");
            }
            case "update":
                return obj("link", str(cfg, "update_link"), "version", num(cfg, "app_version"));
            default:
                return null;
        }
    }

    // ---- the older app ----

    private JsonObject question(JsonObject it) {
        JsonObject a = byId("authors", num(it, "author"));
        byte[] bytes = files.get(str(it, "file"));
        return obj("id", num(it, "id"), "title", str(it, "title"), "author", obj("name", str(a, "name"), "resume", str(a, "about"),
                        "phone", str(a, "phone"), "pic", poster("a" + str(a, "id")), "telegramId", str(a, "telegramId"), "instagramId", str(a, "instagramId")),
                "visitcnt", String.valueOf(num(it, "visits")), "fileName", str(it, "file"), "size", bytes == null ? "" : (bytes.length + 1023) / 1024 + " KB",
                "year", str(it, "date").substring(0, 4), "link", page(it), "description", str(it, "text"));
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private JsonObject legacyUser(JsonObject w, int status) {
        if (w == null) return obj("statusCode", status);
        JsonArray cities = db.getAsJsonArray("cities"), bases = db.getAsJsonArray("bases");
        return obj("statusCode", status, "code", str(w, "key"), "email", str(w, "email"), "id_base", num(w, "base"), "id_major", num(w, "major"),
                "city_id", num(w, "city"), "neighborhood_id", num(w, "neighborhood"), "city", named(cities, num(w, "city"), null),
                "neighborhood", named(cities, num(w, "neighborhood"), "neighborhoods"), "base", named(bases, num(w, "base"), null),
                "major", named(bases, num(w, "major"), "majors"), "pic", str(w, "pic"), "name", str(w, "name"));
    }

    /** Checks and applies the account fields of the older app; returns a status code (1 = done). */
    private int legacyFields(JsonObject w, Req r) {
        if (named(db.getAsJsonArray("bases"), Integer.parseInt("0" + r.f("base").replaceAll("\\D", "")), null) == null) return 2;
        if (named(db.getAsJsonArray("bases"), Integer.parseInt("0" + r.f("major").replaceAll("\\D", "")), "majors") == null) return 3;
        if (!r.f("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return 4;
        JsonObject other = userBy("email", r.f("email"));
        if (other != null && other != w) return 5;
        for (String[] k : new String[][]{{"name", "name"}, {"email", "email"}, {"base", "base"}, {"major", "major"}, {"city", "city"},
                {"neighborhoods", "neighborhood"}, {"gender", "gender"}, {"password", "password"}, {"notificationCode", "notificationCode"}})
            if (!r.f(k[0]).isEmpty()) w.addProperty(k[1], r.f(k[0]));
        w.addProperty("pic", avatar(w, "", r.parts.get("image")));
        return 1;
    }

    private Object legacy(Req r) {
        List<String> s = r.seg;
        String p = String.join("/", s);
        served.add("legacy " + p.replaceAll("/\\d+", "/#"));
        if (p.startsWith("uploads/")) return content(r, null);
        if (p.equals("etc/api/dash/return/reviews")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : all("comments"))
                if (str(c, "item").equals(r.q.get("article"))) {
                    JsonObject w = byId("users", num(c, "user"));
                    list.add(0, obj("id", num(c, "id"), "name", str(w, "name"), "pic", str(w, "pic"), "date", str(c, "date"), "rank", c.get("rank"),
                            "text", str(c, "text"), "like", c.getAsJsonArray("likes").size(), "unlike", c.getAsJsonArray("unlikes").size()));
                }
            int first = Integer.parseInt(r.q.getOrDefault("first", "0")), count = Integer.parseInt(r.q.getOrDefault("count", "25"));
            return arr(list.subList(Math.min(first, list.size()), Math.min(first + count, list.size())));
        }
        if (!p.startsWith("api/v2")) return null;
        List<String> a = s.subList(2, s.size());
        String name = a.isEmpty() ? "" : a.get(0);
        JsonObject u = userBy("key", r.f("user"));
        switch (name) {
            case "":
            case "courses": {
                JsonArray sections = new JsonArray();
                int total = 0;
                for (JsonObject c : cats(1)) {
                    if (name.equals("courses") && !str(c, "id").equals(a.size() > 1 ? a.get(1) : "")) continue;
                    List<JsonObject> courses = new ArrayList<>();
                    for (JsonObject co : kids(c, "courses")) courses.add(obj("id", str(co, "id"), "title", str(co, "title"), "poster", poster("c" + str(co, "id"))));
                    int count = items(it -> num(it, "cat") == num(c, "id")).size();
                    total += count;
                    JsonObject ad = null;
                    for (JsonObject o : all("ads")) if (num(o, "cat") == num(c, "id")) ad = obj("imageUrl", str(o, "img"), "link", str(o, "link"));
                    sections.add(obj("sectionid", num(c, "id"), "id", num(c, "id"), "title", str(c, "title"), "sectiontitle", str(c, "title"),
                            "items", arr(courses), "newCount", count, "adv", ad));
                }
                return obj("data", sections, "newCount", total);
            }
            case "tabs": {
                JsonArray tabs = new JsonArray();
                for (JsonObject t : kids(course(a.size() > 1 ? a.get(1) : "", a.size() > 2 ? a.get(2) : ""), "tabs")) {
                    List<JsonObject> chapters = new ArrayList<>();
                    for (JsonObject ch : kids(t, "chapters")) chapters.add(obj("id", str(ch, "id"), "title", str(ch, "title"), "poster", poster("h" + str(ch, "id"))));
                    tabs.add(obj("sectionid", num(t, "id"), "id", num(t, "id"), "title", str(t, "title"), "sectiontitle", str(t, "title"), "items", arr(chapters)));
                }
                return obj("data", tabs);
            }
            case "articles":
            case "search": {
                String key = a.size() > (name.equals("search") ? 1 : 4) ? a.get(name.equals("search") ? 1 : 4) : null;
                List<JsonObject> list = new ArrayList<>();
                if (key != null) for (JsonObject it : items(it -> name.equals("search") ? found(it, key) : str(it, "chapter").equals(key)))
                    list.add(question(it));
                return obj("questions", arr(list));
            }
            case "news": {
                List<JsonObject> list = new ArrayList<>();
                String which = "1".equals(r.q.get("type")) ? "advice" : "news";
                for (JsonObject it : items(it -> str(byId("categories", num(it, "cat")), "list").equals(which)))
                    list.add(obj("date", str(it, "date"), "mobileLink", page(it), "title", str(it, "title"), "visits", num(it, "visits")));
                return obj("news", arr(list));
            }
            case "sections":
                return locations(true);
            case "register": {
                JsonObject w = obj("id", nextId("users"), "username", "", "phone", "", "key", hex(32));
                int status = legacyFields(w, r);
                if (status == 1 && r.f("password").length() < 4) status = 8;
                if (status == 1) db.getAsJsonArray("users").add(w);
                return legacyUser(status == 1 ? w : null, status);
            }
            case "login": {
                JsonObject w = userBy("email", r.f("email"));
                boolean ok = w != null && str(w, "password").equals(r.f("password"));
                return legacyUser(ok ? w : null, ok ? 1 : 8);
            }
            case "forget": {
                JsonObject w = userBy("email", r.f("email"));
                if (w == null) return obj("statusCode", 4);
                w.addProperty("password", hex(8));
                outbox.add(str(w, "email") + ": Your new password is " + str(w, "password"));
                return obj("statusCode", 1);
            }
            case "like":
            case "unlike": {
                if (u == null) return obj("statusCode", 7);
                JsonObject v = vote(u, r.f("review"), name.equals("like") ? "1" : "2");
                return obj("statusCode", v.get("status").getAsBoolean() ? 1 : 12);
            }
            case "send": {
                if (u == null) return obj("statusCode", 7);
                r.form.put("article_id", r.f("article"));
                return obj("statusCode", comment(u, r).get("status").getAsBoolean() ? 1 : 4);
            }
            case "profile": {
                boolean full = r.form.containsKey("neighborhoods");
                if (u == null) return full ? obj("statusCode", 7) : "failed";
                int status = legacyFields(u, r);
                if (full) return legacyUser(status == 1 ? u : null, status);
                if (status != 1) return String.valueOf(status);
                JsonObject w = legacyUser(u, 1);
                return obj("name", str(w, "name"), "pic", str(w, "pic"), "email", str(w, "email"), "id_base", num(w, "id_base"),
                        "base", str(w, "base"), "id_major", num(w, "id_major"), "major", str(w, "major"));
            }
            case "lessons":
                return lessons(r, a.subList(1, a.size()));
            default:
                return null;
        }
    }

    /** The lessons chain of the older app: categories / courses / chapters / questions, paged ("null" at the end). */
    private Object lessons(Req r, List<String> a) {
        List<JsonObject> rows = new ArrayList<>();
        if (a.isEmpty()) for (JsonObject c : cats(1)) rows.add(obj("id", str(c, "id"), "title", str(c, "title"), "poster", poster("k" + str(c, "id"))));
        else if (a.size() == 1) for (JsonObject co : kids(byId("categories", a.get(0)), "courses"))
            rows.add(obj("id", str(co, "id"), "title", str(co, "title"), "poster", poster("c" + str(co, "id"))));
        else if (a.size() == 2) for (JsonObject t : kids(course(a.get(0), a.get(1)), "tabs"))
            for (JsonObject ch : kids(t, "chapters")) {
                List<JsonObject> its = items(it -> num(it, "chapter") == num(ch, "id"));
                int visits = 0;
                for (JsonObject it : its) visits += num(it, "visits");
                JsonObject c = byId("categories", a.get(0));
                rows.add(obj("id", str(ch, "id"), "title", str(ch, "title"), "poster", poster("h" + str(ch, "id")), "visitcnt", String.valueOf(visits),
                        "date", its.isEmpty() ? "" : str(its.get(0), "date"), "cat_id", str(c, "id"), "cat_name", str(c, "title")));
            }
        else for (JsonObject it : items(it -> str(it, "chapter").equals(a.get(2)))) rows.add(question(it));
        if (rows.isEmpty()) return "failed";
        JsonObject out = new JsonObject();
        page(r, rows, "data", out, "null");
        return out;
    }

    private Object tabligh() {
        List<JsonObject> ads = all("ads");
        served.add("tabligh");
        JsonObject ad = ads.get(adTurn++ % ads.size());
        ad.addProperty("views", num(ad, "views") + 1);
        return obj("imageUrl", str(ad, "img"), "link", str(ad, "link"));
    }

    // ---- the content host: downloads, description pages, posters, avatars ----

    private Object content(Req r, String range) {
        String kind = r.seg.isEmpty() ? "" : r.seg.get(0), id = r.seg.size() > 1 ? r.seg.get(1) : "";
        if (!LEGACY_HOST.equals(r.host)) served.add("file " + kind);
        byte[] body = kind.equals("files") || kind.equals("uploads") ? files.get(id) : kind.equals("avatar") ? avatars.get(id.replaceAll("-.*", "")) : null;
        if (kind.equals("page") && byId("items", id) != null) {
            JsonObject it = byId("items", id);
            return new Reply(200, "text/html; charset=utf-8", ("<html><body><h3>" + str(it, "title") + "</h3><p>" + str(it, "text")
                    + "</p><p>" + str(byId("authors", num(it, "author")), "name") + ", " + str(it, "date") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (kind.equals("img")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? c.getRGB() : c.darker().getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", png);
            } catch (IOException e) {
                return null;
            }
            return new Reply(200, "image/png", png.toByteArray());
        }
        if (body == null) return null;
        String type = id.endsWith(".pdf") ? "application/pdf" : id.endsWith(".mp3") ? "audio/mpeg" : id.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.find() || m.group(1).isEmpty()) return new Reply(200, type, body);
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
        Reply part = new Reply(206, type, Arrays.copyOfRange(body, from, to + 1));
        part.range = "bytes " + from + "-" + to + "/" + body.length;
        return part;
    }
}
