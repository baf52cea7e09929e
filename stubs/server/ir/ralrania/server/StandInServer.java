/*
 * OUTSIDE CODE: not part of the app. A stand-in for the app's backend, for the tests and the start
 * command only (compiled from the test-scoped source root stubs/server, never into the app).
 *
 * It listens on 127.0.0.1 and is reached as the JVM's HTTP proxy (useAsProxy), so each request
 * arrives with its absolute URI. It serves
 *  - the current app: multipart POSTs to its hidden base followed by the path names its call sites
 *    decrypt. It routes on those names only (the first path segment found in HEADS starts the
 *    route) and never names the base; start-up sync and home feed go to the bare base;
 *  - the older app, under the plain host of model/RalraniaModel and utils/BaseAsyncTask;
 *  - the ad host of the manifest's meta-data "server_tabligh";
 *  - the content host named in the data file (downloads, description pages, posters, avatars).
 * The state lives in memory, seeded from one JSON data file; every reply is computed from the
 * request and that state. Verification codes and mails "sent" are kept in outbox (see smsCode).
 */
package ir.ralrania.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements HttpHandler {
    /** The older app's host (plain in its code) and the ad host of the manifest. */
    static final String LEGACY_HOST = "school.example", TABLIGH_HOST = "tabligh.example";
    /** The current app's path names (filled in at its decrypt(...) call sites); "radio" is a prefix. */
    static final Set<String> HEADS = new HashSet<>(Arrays.asList("radio", "home", "courses", "tabs", "questions",
            "ring", "article", "blog", "media", "video", "bookmarks", "bookmark", "search", "goto", "share", "comment",
            "vote", "report", "news", "advice", "video_advice", "messages", "token", "sms", "verify", "recover",
            "reset", "register", "locations", "username", "profile", "password", "login", "update"));
    static final String NAME = "[A-Za-z][A-Za-z0-9_]{4,}";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject db, cfg;
    private final Map<String, byte[]> files = new HashMap<>(), avatars = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Random random = new Random();
    private final String fileHost;
    private int adTurn;
    /** Every text and mail the server "sent", as "to: text". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** The route of every request served, in order. */
    public final List<String> served = Collections.synchronizedList(new ArrayList<>());

    public StandInServer(String dataFile, int port) throws IOException {
        db = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        cfg = db.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("files").entrySet())
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        fileHost = URI.create(str(cfg, "files")).getHost();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    /** Points the JVM's standard proxy settings at this server (https too, so no address leaves the machine). */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        System.setProperty("http.nonProxyHosts", "");
    }

    /** The last verification code texted to a phone number, or null. */
    public synchronized String smsCode(String phone) {
        String code = null;
        // Keeps the last matching entry, and the greedy `.*\D` strips everything up to the last
        // non-digit, so "09120000000: Your verification code is 48213" yields "48213". Matching on
        // the number plus ": " keeps one phone from matching another that merely starts with it.
        for (String m : outbox) if (m.startsWith(phone + ": ")) code = m.replaceAll(".*\\D", "");
        return code;
    }

    /** A copy of the first row of a table whose field holds the value (what the server stored), or null. */
    public synchronized JsonObject row(String table, String field, String value) {
        for (JsonObject o : all(table)) if (str(o, field).equals(value)) return o.deepCopy();
        return null;
    }

    /** Changes one of the data file's settings, as the backend's admin would (e.g. force_update, app_version). */
    public synchronized void setting(String key, Object value) {
        cfg.add(key, new Gson().toJsonTree(value));
    }

    // ---- HTTP ----

    static final class Req {
        String method, host, base, path;
        List<String> seg = new ArrayList<>();
        Map<String, String> q = new HashMap<>(), form = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();

        String f(String k) {
            return form.getOrDefault(k, "");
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
        // The request is read before taking the lock, but all routing and every change to the
        // in-memory data run under this object's monitor. Because smsCode, row and setting hold
        // the same monitor, the four pool threads never touch the data at the same time.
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
        // A route's result becomes the reply as follows: a Reply is sent as it is, and null
        // becomes an empty 404. A JsonElement is sent as JSON, and any other object, such as the
        // string "failed", is sent as plain text.
        Reply rep = out instanceof Reply ? (Reply) out : out == null ? new Reply(404, "text/plain", new byte[0])
                : new Reply(200, (out instanceof JsonElement ? "application/json" : "text/plain") + "; charset=utf-8",
                String.valueOf(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", rep.type);
        if (rep.range != null) ex.getResponseHeaders().set("Content-Range", rep.range);
        if (rep.code / 100 == 2) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // For HEAD requests or empty bodies, the length -1 tells HttpServer to send no body at
        // all, so nothing is written to the stream.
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
        // The host comes from the absolute URI when the request arrives as a proxy request, and
        // from the Host header otherwise. Any port is cut off and the name is lower-cased, so
        // "School.Example:80" compares equal to the lower-case host constants.
        r.host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        r.base = u.isAbsolute() ? u.getScheme() + "://" + u.getRawAuthority() : "http://" + host;
        r.path = u.getRawPath() == null ? "" : u.getRawPath();
        for (String s : r.path.split("/")) if (!s.isEmpty()) r.seg.add(dec(s));
        fields(u.getRawQuery(), r.q);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int c; (c = in.read()) >= 0; ) buf.write(c);
        byte[] body = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else if (type.startsWith("application/x-www-form-urlencoded")) fields(new String(body, StandardCharsets.UTF_8), r.form);
        return r;
    }

    private static String dec(String s) {
        try {
            // A plus in a path segment is turned into %2B before decoding, so it stays a plus.
            // Query and form values go through fields, which turns '+' into a space first, so
            // "a+b" there decodes to "a b".
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void fields(String raw, Map<String, String> into) {
        if (raw != null && !raw.isEmpty()) for (String kv : raw.replace('+', ' ').split("&")) {
            int i = kv.indexOf('=');
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        String all = new String(b, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        // Each part runs from one delimiter to the next, its headers end at the first blank line,
        // and its value stops two bytes before the next delimiter. Decoding the body as ISO-8859-1
        // gives one char per byte, so string indexes equal byte offsets and copyOfRange can cut
        // out binary files. The closing "--boundary--" has no delimiter after it, which ends the
        // loop.
        for (int at = all.indexOf(delim), next; at >= 0 && (next = all.indexOf(delim, at + delim.length())) > 0; at = next) {
            int head = all.indexOf("\r\n\r\n", at);
            String headers = all.substring(at, head);
            byte[] value = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) r.parts.put(name.group(1), value);
            else r.form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    // ---- JSON and data helpers ----

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
    }

    static String arg(List<String> a, int i) {
        return a.size() > i ? a.get(i) : "";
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

    static JsonObject no(String reason) {
        return obj("status", false, "reason", reason);
    }

    static JsonObject yes(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", true);
        o.addProperty("reason", "");
        return o;
    }

    static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static JsonArray map(List<JsonObject> in, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : in) a.add(f.apply(o));
        return a;
    }

    static List<JsonObject> kids(JsonObject o, String k) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> all(String table) {
        return kids(db, table);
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

    /** Adds a row to a table, giving it the next id if it has none. */
    private JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId(table));
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private List<JsonObject> cats(int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all("categories")) if (num(c, "type") == type) out.add(c);
        return out;
    }

    private JsonObject course(String catId, String courseId) {
        for (JsonObject co : kids(byId("categories", catId), "courses")) if (str(co, "id").equals(courseId)) return co;
        return null;
    }

    /** Items that pass the test, newest first. */
    private List<JsonObject> items(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : all("items")) if (p.test(it)) out.add(it);
        out.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        return out;
    }

    /** Search by title: every word of the query appears in it. */
    static boolean found(JsonObject item, String query) {
        String title = str(item, "title").toLowerCase(Locale.ROOT);
        for (String w : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!title.contains(w)) return false;
        return !query.trim().isEmpty();
    }

    private JsonObject cat(JsonObject item) {
        return byId("categories", num(item, "cat"));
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

    private JsonObject courseRow(JsonObject co) {
        return obj("id", num(co, "id"), "title", str(co, "title"), "poster", poster("c" + str(co, "id")), "date", str(co, "date"));
    }

    private JsonObject chapterRow(JsonObject ch) {
        return obj("id", str(ch, "id"), "title", str(ch, "title"), "poster", poster("h" + str(ch, "id")));
    }

    private JsonObject adOf(JsonObject cat) {
        for (JsonObject o : all("ads")) if (num(o, "cat") == num(cat, "id")) return o;
        return null;
    }

    private String size(JsonObject item) {
        byte[] b = files.get(str(item, "file"));
        return b == null ? "" : (b.length + 1023) / 1024 + " KB";
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private String hex(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    /** Puts one page of the list under key, with the address of the next page (or end) under "pagination". */
    private JsonObject page(Req r, List<JsonObject> list, String key, String end) {
        // With page_size 10 and a list of 25 rows, page 2 holds rows 10 to 19 and points to
        // "?page=3". Page 3 holds rows 20 to 24, and because 30 is not less than 25 it gets the
        // end value. A page past the end gives an empty list.
        int size = num(cfg, "page_size"), p = Integer.parseInt(r.q.getOrDefault("page", "1"));
        return obj(key, arr(list.subList(Math.min((p - 1) * size, list.size()), Math.min(p * size, list.size()))),
                "pagination", p * size < list.size() ? r.base + r.path + "?page=" + (p + 1) : end);
    }

    // ---- the current app ----

    private Object live(Req r) {
        List<String> s = r.seg;
        int i = 0;
        while (i < s.size() && !HEADS.contains(s.get(i))) i++;
        boolean start = r.form.containsKey("player_id");
        if (i == s.size()) {
            served.add(start ? "startup" : "home");
            return start ? startup(r) : home(r, 1);
        }
        // "radio" counts as a prefix only when another segment follows it. For example,
        // .../radio/news routes to news and records "radio/news", while a lone trailing "radio"
        // routes to radio itself.
        boolean radio = s.get(i).equals("radio") && i + 1 < s.size();
        if (radio) i++;
        String name = s.get(i), uid = r.f("user_id");
        List<String> a = s.subList(i + 1, s.size());
        String a0 = arg(a, 0);
        // The first argument is added to the recorded route only when it is all lower-case
        // letters. So "messages/send" is recorded whole, while "questions/12/..." is recorded as
        // just "questions".
        served.add((radio ? "radio/" : "") + name + (a0.matches("[a-z]+") ? "/" + a0 : ""));
        JsonObject u = user(uid);
        switch (name) {
            case "home":
                return home(r, 3);
            case "courses":
                return obj("items", map(kids(byId("categories", r.f("cat_id")), "courses"), this::courseRow));
            case "tabs":
                return obj("data", map(kids(course(a0, arg(a, 1)), "tabs"), t -> obj("id", num(t, "id"), "title", str(t, "title"),
                        "items", map(kids(t, "chapters"), c -> obj("id", num(c, "id"), "title", str(c, "title"))))));
            case "questions": {
                String chapter = arg(a, 3);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject it : items(it -> str(it, "chapter").equals(chapter)))
                    rows.add(obj("id", num(it, "id"), "title", str(it, "title"), "date", str(it, "date"),
                            "author", str(byId("authors", num(it, "author")), "name"), "cat_id", num(it, "cat")));
                JsonObject out = page(r, rows, "questions", "");
                out.addProperty("ltRing", ring(uid, chapter) != null);
                return out;
            }
            case "ring": {
                if (u == null) return no("Log in first.");
                JsonObject on = ring(uid, a0);
                if (on == null) add("rings", obj("user", uid, "chapter", a0));
                else db.getAsJsonArray("rings").remove(on);
                return yes("action", on == null);
            }
            case "article":
            case "media":
            case "blog":
                return detail(arg(a, 1), name.equals("blog") ? "blog" : "article", u);
            case "video":
                return detail(a0, "article", u);
            case "bookmark":
                return bookmark(user(a0), arg(a, 1), arg(a, 2));
            case "bookmarks":
                return bookmarks(user(a0));
            case "search":
                return page(r, rows(items(it -> found(it, a0))), "questions", "");
            case "goto":
                return gotoPage(r.f("url"));
            case "share":
            case "report": {
                JsonObject it = a0.equals("adv") ? byId("ads", arg(a, 1)) : byId("items", arg(a, 1));
                if (name.equals("share")) for (JsonObject o : all("items")) if ((str(cfg, "site") + "item/" + str(o, "id")).equals(r.f("url"))) it = o;
                String key = name.equals("share") ? "shares" : a0.equals("adv") ? "clicks" : "downloads";
                if (it == null) return no("Not found.");
                it.addProperty(key, num(it, key) + 1);
                return yes();
            }
            case "comment":
                return comment(u, r);
            case "vote":
                return vote(u, r.f("post_id"), r.f("vote"));
            case "news":
            case "advice":
                return page(r, rows(items(it -> str(cat(it), "list").equals(name))), name.equals("news") ? "news" : "moshavereh", "");
            case "video_advice": {
                List<JsonObject> rows = new ArrayList<>();
                if (a0.equals("items")) {
                    for (JsonObject it : items(it -> str(it, "cat").equals(r.f("l1_id"))))
                        rows.add(obj("l2_id", num(it, "id"), "title", str(it, "title"), "poster", poster("i" + str(it, "id")), "l1_id", num(it, "cat")));
                    return page(r, rows, "list", "");
                }
                for (JsonObject c : cats(4)) rows.add(obj("l1_id", num(c, "id"), "title", str(c, "title"), "poster", poster("k" + str(c, "id"))));
                return page(r, rows, "video_moshavereh", "");
            }
            case "messages":
                return messages(u, r, a0.equals("send"));
            default:
                return account(name, r, u);
        }
    }

    private Object startup(Req r) {
        JsonObject dev = byId("devices", r.f("pre_id"));
        if (dev == null) dev = add("devices", obj("brand", r.f("brand"), "model", r.f("model"), "seconds", 0));
        // Only the digits of duration are kept, and the leading "0" makes an empty value parse as
        // 0. For example, "12s" adds 12 seconds to the device's total.
        dev.addProperty("seconds", num(dev, "seconds") + Integer.parseInt("0" + r.f("duration").replaceAll("\\D", "")));
        for (String k : new String[]{"user_id", "player_id", "os_version", "app_version"}) dev.addProperty(k, r.f(k));
        JsonObject data = home(r, 1), cats = new JsonObject();
        data.add("forceLogin", cfg.get("forceLogin"));
        String[] names = {"home", "blog", "radio", "video_blog"};
        for (int t = 1; t <= 4; t++) {
            String key = t == 4 ? "l1_id" : "cat_id";
            cats.add(names[t - 1], map(cats(t), c -> obj("title", str(c, "title"), key, num(c, "id"))));
        }
        return obj("data", data, "id", num(dev, "id"), "cats", cats);
    }

    /** The home sections of one page type: a category each, with its courses, its ads and a count of items the user has not opened. */
    private JsonObject home(Req r, int type) {
        JsonObject u = user(r.f("user_id"));
        JsonArray seen = u != null && u.has("seen") ? u.getAsJsonArray("seen") : new JsonArray();
        List<JsonObject> sections = new ArrayList<>();
        for (JsonObject c : cats(type)) {
            JsonArray ads = new JsonArray();
            for (JsonObject ad : all("ads")) if (num(ad, "cat") == num(c, "id")) ads.add(ad);
            int unseen = 0;
            for (JsonObject it : items(it -> num(it, "cat") == num(c, "id"))) if (!seen.contains(it.get("id"))) unseen++;
            sections.add(obj("sectionid", num(c, "id"), "newCount", unseen, "sectiontitle", str(c, "title"),
                    "items", map(kids(c, "courses"), this::courseRow), "adv", ads));
        }
        int unread = 0;
        for (JsonObject m : all("messages"))
            if (u != null && num(m, "user") == num(u, "id") && !m.get("from").getAsBoolean() && !m.get("read").getAsBoolean()) unread++;
        return obj("data", arr(sections), "app_version", cfg.get("app_version"), "force_update", cfg.get("force_update"),
                "newMsgs", unread, "radio", cfg.get("radio"));
    }

    private JsonObject ring(String uid, String chapter) {
        for (JsonObject o : all("rings")) if (str(o, "user").equals(uid) && str(o, "chapter").equals(chapter)) return o;
        return null;
    }

    private List<JsonObject> rows(List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items)
            out.add(obj("id", num(it, "id"), "title", str(it, "title"), "mobileLink", page(it), "date", str(it, "date"),
                    "cat_id", num(it, "cat"), "visits", num(it, "visits")));
        return out;
    }

    /** A comment as both generations read it. */
    private JsonObject commentRow(JsonObject c) {
        JsonObject w = byId("users", num(c, "user"));
        return obj("id", num(c, "id"), "user_id", num(c, "user"), "parent_id", 0, "name", str(w, "name"), "rank", c.get("rank"), "text", str(c, "text"),
                "date", str(c, "date"), "like", c.getAsJsonArray("likes").size(), "unlike", c.getAsJsonArray("unlikes").size(),
                "authorpic", str(w, "pic"), "pic", str(w, "pic"));
    }

    private JsonObject fav(JsonObject u, JsonObject item) {
        for (JsonObject f : all("favs")) if (u != null && num(f, "user") == num(u, "id") && num(f, "item") == num(item, "id")) return f;
        return null;
    }

    private Object detail(String id, String key, JsonObject u) {
        JsonObject it = byId("items", id);
        if (it == null) return no("This item is no longer available.");
        it.addProperty("visits", num(it, "visits") + 1);
        if (u != null && !u.has("seen")) u.add("seen", new JsonArray());
        if (u != null && !u.getAsJsonArray("seen").contains(it.get("id"))) u.getAsJsonArray("seen").add(it.get("id"));
        JsonObject author = byId("authors", num(it, "author")), ad = adOf(cat(it));
        String file = str(it, "file");
        float rank = 0;
        List<JsonObject> comments = new ArrayList<>(), cs = new ArrayList<>();
        for (JsonObject c : all("comments")) if (num(c, "item") == num(it, "id")) cs.add(0, c);
        for (JsonObject c : cs) {
            // Each comment adds its share rank/size to the average, so ranks 4 and 5 give 2 + 2.5
            // = 4.5. Inserting at index 0 above lists later rows of the table first.
            rank += c.get("rank").getAsFloat() / cs.size();
            comments.add(commentRow(c));
        }
        JsonObject article = obj("id", num(it, "id"), "title", str(it, "title"), "year", str(it, "date").substring(0, 4),
                "link", page(it), "sharelink", str(cfg, "site") + "item/" + str(it, "id"), "date", str(it, "date"),
                "authorname", str(author, "name"), "authorpic", poster("a" + num(it, "author")), "filename", file,
                "rank", rank, "file_extension", file.replaceAll("^[^.]*\\.?", ""), "fav", fav(u, it) != null,
                "adv_image", it.has("adv_time") ? str(ad, "img") : "", "adv_time", str(it, "adv_time"), "tapsell_flag", it.has("tapsell_flag") && it.get("tapsell_flag").getAsBoolean(),
                "downloadlink", file.isEmpty() ? "" : str(cfg, "files") + "files/" + file, "id_category", num(it, "cat"),
                "fileSize", size(it), "thumb", poster("i" + str(it, "id")), "time", str(it, "time"));
        JsonObject out = yes(key, article, "adv", ad, "comments", arr(comments));
        if (num(cat(it), "type") == 1 && author != null)
            out.add("resume", obj("about", str(author, "about"), "resume_link", str(cfg, "site") + "teachers/" + num(author, "id"),
                    "logo", poster("logo"), "user_image", poster("a" + num(author, "id"))));
        return out;
    }

    private Object bookmark(JsonObject u, String itemId, String catId) {
        JsonObject it = byId("items", itemId);
        if (u == null) return no("Log in first.");
        if (it == null || !str(it, "cat").equals(catId)) return no("This item is no longer available.");
        JsonObject f = fav(u, it);
        if (f == null) add("favs", obj("user", num(u, "id"), "item", num(it, "id")));
        else db.getAsJsonArray("favs").remove(f);
        return yes("act", f == null);
    }

    /** The user's favourites: a tab per kind (the type SubTabFragment reads), a sub-tab per category. */
    private Object bookmarks(JsonObject u) {
        List<JsonObject> tabs = new ArrayList<>();
        for (String[] k : new String[][]{{"1", "Lessons", "pdf"}, {"3", "Audio and video", "mp4"}, {"2", "News and advice", "news"}}) {
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject c : cats(Integer.parseInt(k[0])))
                subs.add(obj("id", num(c, "id"), "name", str(c, "title"), "cat_id", num(c, "id"),
                        "items", arr(rows(items(it -> num(it, "cat") == num(c, "id") && fav(u, it) != null)))));
            tabs.add(obj("tab", k[1], "type", k[2], "sub_tab", arr(subs)));
        }
        return arr(tabs);
    }

    private JsonObject comment(JsonObject u, Req r) {
        JsonObject it = byId("items", r.f("article_id") + r.f("post_id") + r.f("video_id"));
        if (u == null || it == null || r.f("text").trim().isEmpty()) return obj("status", false);
        float rank = Math.max(0, Math.min(5, Float.parseFloat("0" + r.f("rank"))));
        add("comments", obj("item", num(it, "id"), "user", num(u, "id"), "rank", rank, "text", r.f("text").trim(),
                "date", now("yyyy/MM/dd"), "likes", new JsonArray(), "unlikes", new JsonArray()));
        return obj("status", true);
    }

    private JsonObject vote(JsonObject u, String commentId, String vote) {
        JsonObject c = byId("comments", commentId);
        if (u == null || c == null) return no(u == null ? "Log in first." : "No such comment.");
        JsonArray likes = c.getAsJsonArray("likes"), unlikes = c.getAsJsonArray("unlikes");
        if (likes.contains(u.get("id")) || unlikes.contains(u.get("id"))) return no("You have voted on this comment already.");
        (vote.equals("1") ? likes : unlikes).add(u.get("id"));
        return yes("statistics", obj("likes", likes.size(), "dislike", unlikes.size()));
    }

    /** The user's conversation with support, newest first; a send adds the user's text first. */
    private Object messages(JsonObject u, Req r, boolean send) {
        List<JsonObject> rows = new ArrayList<>();
        if (u != null && send && !r.f("text").trim().isEmpty())
            add("messages", obj("user", num(u, "id"), "from", true, "text", r.f("text").trim(), "date", now("yyyy/MM/dd"), "time", now("HH:mm"), "read", true));
        for (JsonObject m : all("messages")) {
            if (u == null || num(m, "user") != num(u, "id")) continue;
            boolean mine = m.get("from").getAsBoolean();
            m.addProperty("read", true);
            rows.add(0, obj("id", num(m, "id"), "text", str(m, "text"), "image", mine ? str(u, "pic") : str(cfg, "support_pic"),
                    "time", str(m, "time"), "date", str(m, "date"), "from", mine, "action", m.get("action"), "msgImage", str(m, "msgImage")));
        }
        return page(r, rows, "msgs", "");
    }

    /** Where a link to the site leads: site/item/ID, site/category/ID, site/chapter/ID, site/news, site/advice, site/messages. */
    private JsonObject gotoPage(String url) {
        String[] p = url.split("/");
        String kind = p.length > 1 ? p[1] : "", id = p.length > 2 ? p[2] : "";
        JsonObject it = kind.equals("item") ? byId("items", id) : null, c = it != null ? cat(it) : byId("categories", id);
        if (it != null) return obj("goto_page", num(c, "type") == 2 ? 4 : num(c, "type") == 3 ? 12 : 3, "cat_id", num(c, "id"),
                "cat_name", str(c, "title"), "item_id", num(it, "id"), "title", str(it, "title"));
        if (kind.equals("category") && c != null) return obj("goto_page", num(c, "type") == 3 ? 9 : 5, "cat_id", num(c, "id"), "cat_name", str(c, "title"));
        for (JsonObject k : all("categories"))
            for (JsonObject co : kids(k, "courses"))
                for (JsonObject t : kids(co, "tabs"))
                    for (JsonObject ch : kids(t, "chapters"))
                        if (kind.equals("chapter") && str(ch, "id").equals(id))
                            return obj("goto_page", num(k, "type") == 3 ? 11 : 7, "cat_id", num(k, "id"), "cat_name", str(k, "title"),
                                    "course_id", num(co, "id"), "course_name", str(co, "title"), "tab_id", num(t, "id"),
                                    "tab_name", str(t, "title"), "chapter_id", num(ch, "id"), "chapter_name", str(ch, "title"));
        return obj("goto_page", kind.equals("news") ? 2 : kind.equals("advice") ? 1 : kind.equals("messages") ? -4 : 0);
    }

    private JsonObject locations() {
        JsonArray majors = new JsonArray();
        for (JsonObject b : all("bases")) majors.addAll(b.getAsJsonArray("majors"));
        return obj("bases", db.get("bases"), "cities", db.get("cities"), "majors", majors);
    }

    /** The name of a base or city (sub null), or of a major or neighbourhood (sub the list inside them). */
    private String named(String list, int id, String sub) {
        for (JsonObject o : all(list)) {
            if (sub == null && num(o, "id") == id) return str(o, "name");
            if (sub != null) for (JsonObject k : kids(o, sub)) if (num(k, "id") == id) return str(k, "name");
        }
        return null;
    }

    private String avatar(JsonObject u, String dataUri, byte[] raw) {
        Matcher m = Pattern.compile("^data:image/\\w+;base64,(.*)$", Pattern.DOTALL).matcher(dataUri);
        if (m.find()) raw = Base64.getMimeDecoder().decode(m.group(1));
        if (raw == null) return str(u, "pic");
        avatars.put(str(u, "id"), raw);
        return str(cfg, "files") + "avatar/" + str(u, "id") + "-" + avatars.size();
    }

    private Object account(String name, Req r, JsonObject u) {
        JsonObject s = sessions.get(r.f("key")), w = userBy("phone", r.f("phone_number"));
        String phone = r.f("phone_number"), pass = r.f("pass1");
        // A code is accepted only for the session named by the "key" field, for the same phone
        // that session texted, and when "token" equals the code sent.
        boolean codeOk = s != null && !phone.isEmpty() && str(s, "phone").equals(phone) && str(s, "code").equals(r.f("token"));
        boolean passOk = pass.length() >= 4 && pass.equals(r.f("pass2"));
        switch (name) {
            case "token": {
                if (!r.f("key").matches("[0-9a-f]{8,}")) return no("Bad request.");
                String token = hex(32);
                sessions.put(token, new JsonObject());
                return yes("token", token);
            }
            case "sms": {
                if (s == null) return no("Start again, please.");
                if (!phone.matches("09\\d{9}")) return no("Enter a mobile number starting with 09.");
                String code = String.valueOf(10000 + random.nextInt(90000));
                s.addProperty("phone", phone);
                s.addProperty("code", code);
                outbox.add(phone + ": Your verification code is " + code);
                return yes();
            }
            case "verify":
            case "recover":
                if (!codeOk) return no("The code is not correct.");
                // A verify must find no account for the number, and a recover must find one. When
                // name.equals("verify") equals (w != null), the request is on the wrong side and
                // is refused.
                if (name.equals("verify") == (w != null)) return no(w != null ? "This number has an account already." : "No account uses this number.");
                s.addProperty("verified", true);
                return yes();
            case "reset":
                if (!codeOk || w == null || !s.has("verified")) return no("The code is not correct.");
                if (!passOk) return no("The passwords differ or are too short.");
                w.addProperty("password", pass);
                sessions.remove(r.f("key"));
                return yes();
            case "username":
                return obj("allow", r.f("username").matches(NAME) && userBy("username", r.f("username")) == null);
            case "locations":
                return locations();
            case "register": {
                if (!codeOk || !s.has("verified") || w != null) return no("Verify your number first.");
                if (!r.f("username").matches(NAME) || userBy("username", r.f("username")) != null) return no("Choose another username.");
                if (r.f("password").length() < 4 || r.f("name").trim().isEmpty()) return no("Fill in your name and a password of 4 or more characters.");
                JsonObject n = obj("username", r.f("username"), "phone", phone, "key", r.f("key"), "email", "", "name", r.f("name").trim());
                for (String k : new String[]{"password", "gender", "city", "neighborhood", "base", "major", "notificationCode"}) n.addProperty(k, r.f(k));
                add("users", n).addProperty("pic", avatar(n, r.f("authorpic"), null));
                sessions.remove(r.f("key"));
                return yes("userId", num(n, "id"), "pic", str(n, "pic"));
            }
            case "login": {
                JsonObject l = userBy(r.f("username").matches("09\\d{9}") ? "phone" : "username", r.f("username"));
                if (l == null || !str(l, "password").equals(r.f("password"))) return no("The username or password is not correct.");
                return yes("name", str(l, "name"), "code", str(l, "key"), "phone_number", str(l, "phone"), "pic", str(l, "pic"), "user_id", num(l, "id"));
            }
            case "profile": {
                if (u == null) return no("Log in first.");
                String key = r.f("key"), field = key.equals("authorname") ? "name" : key.equals("authorpic") ? "pic" : key.replace("id_", "");
                if (r.seg.contains("edit")) {
                    if (!str(u, "key").equals(r.f("api_key")) || !key.matches("author(name|pic)|gender|city|neighborhood|id_(base|major)"))
                        return no("Not allowed.");
                    if (r.f("value").trim().isEmpty() && !key.equals("authorpic")) return no("The value is empty.");
                    u.addProperty(field, key.equals("authorpic") ? avatar(u, r.f("value"), null) : r.f("value").trim());
                    return yes("profile", obj("authorname", str(u, "name"), "authorpic", str(u, "pic")));
                }
                return yes("profile", obj("authorname", str(u, "name"), "authorpic", str(u, "pic"), "gender", str(u, "gender"),
                        "city", str(u, "city"), "city_name", named("cities", num(u, "city"), null), "neighborhood", str(u, "neighborhood"),
                        "neighborhood_name", named("cities", num(u, "neighborhood"), "neighborhoods"), "id_base", str(u, "base"),
                        "base", named("bases", num(u, "base"), null), "id_major", str(u, "major"), "major", named("bases", num(u, "major"), "majors")));
            }
            case "password":
                if (w == null || !str(w, "password").equals(r.f("oldPass"))) return no("The current password is not correct.");
                if (!passOk) return no("The passwords differ or are too short.");
                w.addProperty("password", pass);
                return yes();
            case "update":
                return obj("link", str(cfg, "update_link"), "version", cfg.get("app_version"));
            default:
                return null;
        }
    }

    // ---- the older app ----

    private JsonObject question(JsonObject it) {
        JsonObject a = byId("authors", num(it, "author"));
        return obj("id", num(it, "id"), "title", str(it, "title"), "author", obj("name", str(a, "name"), "resume", str(a, "about"),
                        "phone", str(a, "phone"), "pic", poster("a" + str(a, "id")), "telegramId", str(a, "telegramId"), "instagramId", str(a, "instagramId")),
                "visitcnt", String.valueOf(num(it, "visits")), "fileName", str(it, "file"), "size", size(it), "year", str(it, "date").substring(0, 4),
                "link", page(it), "description", str(it, "text"));
    }

    private JsonObject legacyUser(JsonObject w, int status) {
        if (w == null) return obj("statusCode", status);
        return obj("statusCode", status, "code", str(w, "key"), "email", str(w, "email"), "id_base", num(w, "base"), "id_major", num(w, "major"),
                "city_id", num(w, "city"), "neighborhood_id", num(w, "neighborhood"), "city", named("cities", num(w, "city"), null),
                "neighborhood", named("cities", num(w, "neighborhood"), "neighborhoods"), "base", named("bases", num(w, "base"), null),
                "major", named("bases", num(w, "major"), "majors"), "pic", str(w, "pic"), "name", str(w, "name"));
    }

    /** Checks and stores the account fields of the older app; returns its status code (1 = done). */
    private int legacyFields(JsonObject w, Req r) {
        // Checks stop at the first failure: 2 for an unknown base, 3 for an unknown major, 4 for a
        // malformed email, and 5 for an email used by another user. Fields are stored only after
        // all four checks pass.
        if (named("bases", Integer.parseInt("0" + r.f("base").replaceAll("\\D", "")), null) == null) return 2;
        if (named("bases", Integer.parseInt("0" + r.f("major").replaceAll("\\D", "")), "majors") == null) return 3;
        if (!r.f("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return 4;
        JsonObject other = userBy("email", r.f("email"));
        if (other != null && other != w) return 5;
        for (String k : new String[]{"name", "email", "base", "major", "city", "neighborhoods", "gender", "password", "notificationCode"})
            if (!r.f(k).isEmpty()) w.addProperty(k.replace("hoods", "hood"), r.f(k));
        w.addProperty("pic", avatar(w, "", r.parts.get("image")));
        return 1;
    }

    private Object legacy(Req r) {
        String p = String.join("/", r.seg);
        List<String> a = r.seg.subList(Math.min(2, r.seg.size()), r.seg.size());
        String name = arg(a, 0);
        // Every segment that starts with something other than a lower-case letter is recorded as
        // "#". For example, "api/v2/courses/3" is recorded as "legacy api/v2/courses/#".
        served.add("legacy " + p.replaceAll("/[^a-z]+", "/#"));
        if (p.startsWith("uploads/")) return content(r, null);
        if (p.equals("etc/api/dash/return/reviews")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : all("comments")) if (str(c, "item").equals(r.q.get("article"))) list.add(0, commentRow(c));
            int first = Integer.parseInt(r.q.getOrDefault("first", "0")), count = Integer.parseInt(r.q.getOrDefault("count", "25"));
            return arr(list.subList(Math.min(first, list.size()), Math.min(first + count, list.size())));
        }
        if (!p.startsWith("api/v2")) return null;
        JsonObject u = userBy("key", r.f("user"));
        switch (name) {
            case "":
            case "courses": {
                List<JsonObject> sections = new ArrayList<>();
                int total = 0;
                for (JsonObject c : cats(1)) {
                    if (name.equals("courses") && !str(c, "id").equals(arg(a, 1))) continue;
                    int count = items(it -> num(it, "cat") == num(c, "id")).size();
                    JsonObject ad = adOf(c);
                    total += count;
                    sections.add(obj("sectionid", num(c, "id"), "id", num(c, "id"), "title", str(c, "title"), "sectiontitle", str(c, "title"),
                            "items", map(kids(c, "courses"), this::courseRow), "newCount", count, "adv", ad == null ? null : obj("imageUrl", str(ad, "img"), "link", str(ad, "link"))));
                }
                return obj("data", arr(sections), "newCount", total);
            }
            case "tabs":
                return obj("data", map(kids(course(arg(a, 1), arg(a, 2)), "tabs"), t -> obj("sectionid", num(t, "id"), "id", num(t, "id"),
                        "title", str(t, "title"), "sectiontitle", str(t, "title"), "items", map(kids(t, "chapters"), this::chapterRow))));
            case "articles":
            case "search": {
                String key = arg(a, name.equals("search") ? 1 : 4);
                return obj("questions", map(items(it -> name.equals("search") ? found(it, key) : str(it, "chapter").equals(key)), this::question));
            }
            case "news": {
                String which = "1".equals(r.q.get("type")) ? "advice" : "news";
                return obj("news", arr(rows(items(it -> str(cat(it), "list").equals(which)))));
            }
            case "sections":
                return locations();
            case "register": {
                JsonObject w = obj("id", nextId("users"), "username", "", "phone", "", "key", hex(32));
                int status = legacyFields(w, r);
                if (status == 1 && r.f("password").length() < 4) status = 8;
                if (status == 1) add("users", w);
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
            case "unlike":
                return obj("statusCode", u == null ? 7 : vote(u, r.f("review"), name.equals("like") ? "1" : "2").get("status").getAsBoolean() ? 1 : 12);
            case "send":
                r.form.put("article_id", r.f("article"));
                return obj("statusCode", u == null ? 7 : comment(u, r).get("status").getAsBoolean() ? 1 : 4);
            case "profile": {
                // RalraniaModel.editProfile sends every field and reads a statusCode; ProfileEditActivity reads "failed", "2".."5" or the profile
                boolean full = r.form.containsKey("neighborhoods");
                if (u == null) return full ? obj("statusCode", 7) : "failed";
                int status = legacyFields(u, r);
                if (full || status != 1) return full ? legacyUser(status == 1 ? u : null, status) : String.valueOf(status);
                JsonObject w = legacyUser(u, 1);
                for (String k : new String[]{"statusCode", "code", "city_id", "neighborhood_id", "city", "neighborhood"}) w.remove(k);
                return w;
            }
            case "lessons":
                return lessons(r, a.subList(1, a.size()));
            default:
                return null;
        }
    }

    /** The older app's lessons chain (Sarbarg/Fasl/Dars/Question screens): categories, courses, chapters, items; paged, "null" at the end. */
    private Object lessons(Req r, List<String> a) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject c = byId("categories", arg(a, 0));
        if (a.size() < 2) for (JsonObject k : a.isEmpty() ? cats(1) : kids(c, "courses"))
            rows.add(obj("id", str(k, "id"), "title", str(k, "title"), "poster", poster((a.isEmpty() ? "k" : "c") + str(k, "id"))));
        else if (a.size() == 2) for (JsonObject t : kids(course(a.get(0), a.get(1)), "tabs"))
            for (JsonObject ch : kids(t, "chapters")) {
                List<JsonObject> its = items(it -> str(it, "chapter").equals(str(ch, "id")));
                int visits = 0;
                for (JsonObject it : its) visits += num(it, "visits");
                JsonObject row = chapterRow(ch);
                for (Object[] kv : new Object[][]{{"visitcnt", visits}, {"date", its.isEmpty() ? "" : str(its.get(0), "date")}, {"cat_id", str(c, "id")}, {"cat_name", str(c, "title")}})
                    row.addProperty((String) kv[0], String.valueOf(kv[1]));
                rows.add(row);
            }
        else for (JsonObject it : items(it -> str(it, "chapter").equals(a.get(2)))) rows.add(question(it));
        return rows.isEmpty() ? "failed" : page(r, rows, "data", "null");
    }

    /** The ad view of the older app: the ads in turn. */
    private Object tabligh() {
        List<JsonObject> ads = all("ads");
        served.add("tabligh");
        // Ads are served in turn: with three ads, calls go to ads 0, 1, 2, 0 and so on, each call
        // counting one view.
        JsonObject ad = ads.get(adTurn++ % ads.size());
        ad.addProperty("views", num(ad, "views") + 1);
        return obj("imageUrl", str(ad, "img"), "link", str(ad, "link"));
    }

    // ---- the content host: files of the data (with ranges), description pages, posters, avatars ----

    private Object content(Req r, String range) {
        String kind = arg(r.seg, 0), id = arg(r.seg, 1);
        if (!LEGACY_HOST.equals(r.host)) served.add("file " + kind);
        JsonObject it = kind.equals("page") ? byId("items", id) : null;
        if (it != null) return new Reply(200, "text/html; charset=utf-8", ("<html><body><h3>" + str(it, "title") + "</h3><p>" + str(it, "text")
                + "</p><p>" + str(byId("authors", num(it, "author")), "name") + ", " + str(it, "date") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        // Every img request gets the same poster.png bytes, and the id in the path is not read.
        // Avatar ids lose everything after the first '-', so ".../avatar/7-3" serves user 7's
        // latest upload.
        byte[] body = kind.equals("files") || kind.equals("uploads") ? files.get(id) : kind.equals("img") ? files.get("poster.png")
                : kind.equals("avatar") ? avatars.get(id.replaceAll("-.*", "")) : null;
        if (body == null) return null;
        String type = id.endsWith(".pdf") ? "application/pdf" : id.endsWith(".mp3") ? "audio/mpeg" : id.endsWith(".png") ? "image/png" : "image/jpeg";
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.find()) return new Reply(200, type, body);
        // Only the first "bytes=from-to" range is honoured, and its end is clamped to the file.
        // For example, "bytes=100-" on a 1000-byte file sends bytes 100 to 999 with status 206 and
        // "bytes 100-999/1000".
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
        Reply part = new Reply(206, type, Arrays.copyOfRange(body, from, to + 1));
        part.range = "bytes " + from + "-" + to + "/" + body.length;
        return part;
    }
}
