// Stand-in for the app's own API server (the contract the app's HttpUtils speaks): a small HTTP
// server on 127.0.0.1 for tests and the run command. Every answer is computed from stubs/data
// (api.json and the PNGs in image/) and from the server's own state; nothing of it ships in the app.
package com.cylatro.ddreader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer extends StubServer {
    /** One request that reached the server: its path and parameters (the JSON body, or the query of a GET). */
    public static final class Hit {
        public final String path;
        final JsonObject params;

        Hit(String path, JsonObject params) {
            this.path = path;
            this.params = params;
        }

        /** One parameter as text ("" when absent); Gson's classes differ inside a Robolectric sandbox, String does not. */
        public String param(String key) {
            return str(params, key);
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final class User {
        String uid, token, nickname, device;
        int coins;
        final Set<Long> bought = new HashSet<>();
        final Set<Integer> tags = new TreeSet<>();
        final JsonArray reads = new JsonArray();
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final int PAGE = 10;
    private final JsonObject data;
    private final Map<Long, JsonObject> items = new LinkedHashMap<>();      // comics and novels by comic_id
    private final Map<Integer, JsonObject> sections = new HashMap<>();     // labels by recommend_id
    private final Map<Integer, Integer> batches = new HashMap<>();         // batch last served, by recommend_id
    private final Map<String, User> users = new HashMap<>();               // by udid
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, List<JsonObject>> comments = new HashMap<>(); // by comic_id, newest first
    private final Map<String, JsonArray> tucao = new HashMap<>();          // by image_id
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private long nextComment = 1;

    private ApiServer(int port) throws IOException {
        super(port, "api.json");
        data = readJson("api.json");
        for (String kind : new String[]{"comics", "books"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                items.put(e.getAsJsonObject().get("comic_id").getAsLong(), e.getAsJsonObject());
            }
        }
        List<JsonObject> pages = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("store").entrySet()) {
            pages.add(e.getValue().getAsJsonObject());
        }
        pages.add(data.getAsJsonObject("discover"));
        for (JsonObject page : pages) {
            for (JsonElement l : page.getAsJsonArray("label")) {
                if (!l.getAsJsonObject().has("ad_type")) {
                    sections.put(l.getAsJsonObject().get("recommend_id").getAsInt(), l.getAsJsonObject());
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("comment_id", nextComment++);
            c.addProperty("avatar", "/image/avatar.png");
            comments(c.get("comic_id").getAsLong()).add(c);
        }
        http.start();
    }

    /** Starts the server on port (0: any free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    /** Every request so far, in order. */
    public List<Hit> requests() {
        return new ArrayList<>(hits);
    }

    /** Test code only: adds coins to the user's balance, so /chapter/buy can succeed. */
    public synchronized void credit(String uid, int coins) {
        for (User u : users.values()) {
            if (u.uid.equals(uid)) {
                u.coins += coins;
            }
        }
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            if (ex.getRequestMethod().equals("GET")) {
                get(ex, path);
                return;
            }
            JsonObject p = body.isEmpty() ? new JsonObject() : GSON.fromJson(body, JsonObject.class);
            hits.add(new Hit(path, p));
            JsonObject out = new JsonObject();
            try {
                JsonElement d;
                synchronized (this) {
                    d = api(path, p, tokens.get(str(p, "token")));
                }
                if (d == null) {
                    send(ex, 404, "text/plain", "no such api");
                    return;
                }
                out.addProperty("code", 0);
                out.addProperty("msg", "ok");
                out.add("data", abs(d));
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("msg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        JsonObject q = query(ex);
        hits.add(new Hit(path, q));
        if (path.equals("/")) {
            send(ex, 200, "text/plain; charset=utf-8", "ddreader stand-in API server");
        } else if (path.equals("/site/share") && items.containsKey(longOr(q, "comic_id"))) {
            JsonObject c = items.get(longOr(q, "comic_id"));
            send(ex, 200, "text/html; charset=utf-8", html(str(c, "name"), str(c, "author"), str(c, "description")));
        } else if (!sendImage(ex, path)) {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private JsonElement api(String path, JsonObject p, User u) throws Fail {
        JsonObject o = new JsonObject();
        switch (path) {
            case "/user/device-login":
                return login(str(p, "udid"));
            case "/service/check-switch":
                o.add("check_status", data.get("check_status"));
                return o;
            case "/service/app-update":
                o.add("unit_tag", data.get("unit_tag"));
                o.add("start_page", data.get("start_page"));
                return o;
            case "/book/store":
            case "/comic/home-stock":
                JsonObject page = data.getAsJsonObject("store").getAsJsonObject((path.startsWith("/book") ? "book-" : "comic-") + (p.has("channel_id") ? num(p, "channel_id") : 1));
                if (page == null) {
                    throw new Fail(1, "没有这个频道");
                }
                return page(page);
            case "/book/refresh":
            case "/comic/refresh":
                return list(nextBatch((int) num(p, "recommend_id")));
            case "/book/discover":
                return page(data.getAsJsonObject("discover"));
            case "/comic/option":
            case "/book/option":
                return list(option(data.getAsJsonArray(path.startsWith("/book") ? "books" : "comics"), (int) num(p, "option"), pageNo(p)));
            case "/user/tags":
                return list(tags(user(u)));
            case "/user/save-tags":
                saveTags(user(u), p.get("tag_ids"));
                return o;
            case "/comic/info":
                return info(comic(p));
            case "/comic/catalog":
                o.add("chapter_list", catalog(comic(p), u));
                return o;
            case "/comic/chapter":
                return chapter(comic(p), chapterIndex(comic(p), num(p, "chapter_id")), u);
            case "/comic/tucao":
                tucao(user(u), p);
                return o;
            case "/comment/list":
                List<JsonObject> all = comments(item(p).get("comic_id").getAsLong());
                o = list(slice(all, pageNo(p)));
                o.addProperty("total_count", all.size());
                return o;
            case "/comment/post":
                return comment(user(u), item(p), str(p, "content").trim());
            case "/chapter/buy-index":
                chapterIndex(comic(p), num(p, "chapter_id"));
                o.add("price", comic(p).get("price"));
                o.addProperty("remain", u == null ? 0 : u.coins);
                o.add("unit", data.getAsJsonObject("unit_tag").get("currencyUnit"));
                return o;
            case "/chapter/buy":
                return buy(user(u), comic(p), chapterIndex(comic(p), num(p, "chapter_id")));
            case "/comic/read-log":
                chapterIndex(comic(p), num(p, "chapter_id"));
                o.add("comic_id", p.get("comic_id"));
                o.add("chapter_id", p.get("chapter_id"));
                o.addProperty("time", now());
                user(u).reads.add(o);
                return new JsonObject();
            case "/advert/info":
                JsonObject ad = ad((int) num(p, "type"), (int) num(p, "position"));
                return ad == null ? o : ad;
            case "/user/sync-device":
                user(u).device = str(p, "device_id");
                return o;
            default:
                return null;
        }
    }

    private JsonObject login(String udid) throws Fail {
        if (udid.isEmpty()) {
            throw new Fail(1, "缺少udid");
        }
        User u = users.get(udid);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(10001 + users.size());
            u.nickname = "读者" + u.uid;
            users.put(udid, u);
        }
        u.token = UUID.randomUUID().toString();
        tokens.put(u.token, u);
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("token", u.token);
        o.addProperty("nickname", u.nickname);
        return o;
    }

    /** A store or Discover page: banners, hot words, each label with its first batch and the ad rows. */
    private JsonObject page(JsonObject page) {
        JsonObject o = new JsonObject();
        o.add("banner", page.get("banner"));
        JsonArray labels = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("label")) {
            JsonObject l = e.getAsJsonObject(), out = new JsonObject();
            if (l.has("ad_type")) {          // an ad row: passed on as the data gives it
                labels.add(l);
                continue;
            }
            for (String k : new String[]{"label", "style", "recommend_id", "can_more"}) {
                out.add(k, l.get(k));
            }
            out.addProperty("ad_type", 0);
            out.add("list", batch(l, 0));
            batches.put(l.get("recommend_id").getAsInt(), 0);
            labels.add(out);
        }
        o.add("label", labels);
        if (page.has("hot_word")) {
            o.add("hot_word", page.get("hot_word"));
        }
        return o;
    }

    private static int batchSize(JsonObject label) {
        return label.get("style").getAsInt() == 2 ? 6 : 3;
    }

    /** Batch k of a label: batchSize books, counted on from k * batchSize, wrapping round. */
    private JsonArray batch(JsonObject label, int k) {
        JsonArray ids = label.getAsJsonArray("ids"), out = new JsonArray();
        int size = batchSize(label);
        for (int j = 0; j < Math.min(size, ids.size()); j++) {
            out.add(view(items.get(ids.get((k * size + j) % ids.size()).getAsLong())));
        }
        return out;
    }

    private JsonArray nextBatch(int recommendId) throws Fail {
        JsonObject label = sections.get(recommendId);
        if (label == null) {
            throw new Fail(1, "没有这个栏目");
        }
        int size = batchSize(label), count = (label.getAsJsonArray("ids").size() + size - 1) / size;
        int k = (batches.containsKey(recommendId) ? batches.get(recommendId) + 1 : 0) % count;
        batches.put(recommendId, k);
        return batch(label, k);
    }

    /** What the app's BaseBookComic reads of a comic or novel. */
    private JsonObject view(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"comic_id", "name", "vertical_cover", "horizontal_cover", "author", "description", "last_chapter_time", "flag", "tag"}) {
            o.add(k, c.get(k));
        }
        o.addProperty("total_comment", comments(c.get("comic_id").getAsLong()).size());
        return o;
    }

    /** 1 finished works, 2 all by category, 10 ranking by popularity. */
    private List<JsonObject> option(JsonArray kind, int option, int page) throws Fail {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : kind) {
            list.add(e.getAsJsonObject());
        }
        if (option == 1) {
            list.removeIf(c -> !str(c, "flag").equals("完结"));
        } else if (option == 2) {
            list.sort(Comparator.comparing(c -> str(c, "tag")));
        } else if (option == 10) {
            list.sort((a, b) -> b.get("hot").getAsInt() - a.get("hot").getAsInt());
        } else {
            throw new Fail(1, "没有这个选项");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : slice(list, page)) {
            out.add(view(c));
        }
        return out;
    }

    private JsonArray tags(User u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tags")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("checked", u.tags.contains(t.get("tag_id").getAsInt()));
            out.add(t);
        }
        return out;
    }

    /** tag_ids: a JSON array or a comma-separated string. */
    private void saveTags(User u, JsonElement ids) throws Fail {
        u.tags.clear();
        try {
            for (JsonElement e : ids == null ? new JsonArray() : ids.isJsonArray() ? ids.getAsJsonArray() : GSON.fromJson("[" + ids.getAsString() + "]", JsonArray.class)) {
                u.tags.add(e.getAsInt());
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误: tag_ids");
        }
    }

    private JsonObject info(JsonObject c) {
        JsonObject o = new JsonObject(), label = new JsonObject();
        List<JsonObject> all = comments(c.get("comic_id").getAsLong());
        o.add("comic", view(c));
        o.add("comment", GSON.toJsonTree(all.subList(0, Math.min(3, all.size()))));
        JsonArray like = new JsonArray();
        for (JsonObject other : items.values()) {
            if (other != c && other.has("chapters") && like.size() < 3) {
                like.add(view(other));
            }
        }
        label.addProperty("label", "猜你喜欢");
        label.addProperty("style", 1);
        label.addProperty("recommend_id", 0);
        label.addProperty("can_more", false);
        label.addProperty("ad_type", 0);
        label.add("list", like);
        o.add("label", like.size() == 0 ? null : label);
        o.add("advert", ad(1, 1));
        return o;
    }

    private static long chapterId(JsonObject c, int index) {
        return c.get("comic_id").getAsLong() * 100 + index + 1;
    }

    private static int chapterIndex(JsonObject c, long chapterId) throws Fail {
        long i = chapterId - chapterId(c, 0);
        if (i < 0 || i >= c.getAsJsonArray("chapters").size()) {
            throw new Fail(1, "没有这一话");
        }
        return (int) i;
    }

    private static boolean locked(JsonObject c, int index, User u) {
        return index >= c.get("paid_from").getAsInt() && (u == null || !u.bought.contains(chapterId(c, index)));
    }

    private JsonArray catalog(JsonObject c, User u) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < c.getAsJsonArray("chapters").size(); i++) {
            JsonObject ch = new JsonObject();
            ch.addProperty("chapter_id", chapterId(c, i));
            ch.add("comic_id", c.get("comic_id"));
            ch.add("chapter_title", c.getAsJsonArray("chapters").get(i));
            ch.addProperty("display_order", i);
            ch.addProperty("is_preview", locked(c, i, u) ? 1 : 0);
            out.add(ch);
        }
        return out;
    }

    /** A chapter's pages; a locked one comes as a preview of its first two pages. */
    private JsonObject chapter(JsonObject c, int i, User u) {
        JsonArray titles = c.getAsJsonArray("chapters"), images = new JsonArray();
        boolean preview = locked(c, i, u);
        JsonObject o = new JsonObject();
        o.addProperty("chapter_id", chapterId(c, i));
        o.add("chapter_title", titles.get(i));
        o.addProperty("display_order", i);
        o.addProperty("is_preview", preview ? 1 : 0);
        o.addProperty("next_chapter", i + 1 < titles.size() ? chapterId(c, i + 1) : 0);
        o.addProperty("last_chapter", i > 0 ? chapterId(c, i - 1) : 0);
        o.addProperty("total_comment", comments(c.get("comic_id").getAsLong()).size());
        int pages = c.get("pages").getAsInt();
        for (int j = 0; j < (preview ? Math.min(2, pages) : pages); j++) {
            String name = "page" + ((i + j) % 4 + 1) + ".png", id = chapterId(c, i) + "-" + (j + 1);
            JsonObject image = new JsonObject();
            image.addProperty("image_id", id);
            image.addProperty("image", "/image/" + name);
            int[] size = pngSize(name);
            image.addProperty("width", size[0]);
            image.addProperty("height", size[1]);
            image.add("tucao", tucao.containsKey(id) ? tucao.get(id) : new JsonArray());
            images.add(image);
        }
        o.add("image_list", images);
        return o;
    }

    private int[] pngSize(String name) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(new File(dir, "image"), name).toPath()));
            return new int[]{b.getInt(16), b.getInt(20)};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void tucao(User u, JsonObject p) throws Fail {
        JsonObject c = comic(p);
        String id = str(p, "image_id"), content = str(p, "content").trim();
        int i = chapterIndex(c, num(p, "chapter_id"));
        if (!id.startsWith(chapterId(c, i) + "-") || locked(c, i, u)) {
            throw new Fail(1, "没有这一页");
        }
        if (content.isEmpty()) {
            throw new Fail(1, "内容为空");
        }
        JsonObject t = new JsonObject();
        t.addProperty("content", content);
        tucao.computeIfAbsent(id, k -> new JsonArray()).add(t);
    }

    private JsonObject comment(User u, JsonObject c, String content) throws Fail {
        if (content.isEmpty()) {
            throw new Fail(1, "内容为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", nextComment++);
        o.add("comic_id", c.get("comic_id"));
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", "/image/avatar.png");
        o.addProperty("content", content);
        o.addProperty("time", now());
        comments(c.get("comic_id").getAsLong()).add(0, o);
        return o;
    }

    /** Billing: a locked chapter costs the comic's price; without the coins it stays unpaid. */
    private JsonObject buy(User u, JsonObject c, int i) throws Fail {
        if (locked(c, i, u)) {
            int price = c.get("price").getAsInt();
            if (u.coins < price) {
                throw new Fail(1, "余额不足");
            }
            u.coins -= price;
            u.bought.add(chapterId(c, i));
        }
        JsonObject o = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(chapterId(c, i));
        o.add("ids", ids);
        o.addProperty("isvip", 0);
        o.addProperty("remain", u.coins);
        return o;
    }

    private JsonObject ad(int type, int position) {
        for (JsonElement e : data.getAsJsonArray("adverts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("type").getAsInt() == type && a.get("position").getAsInt() == position) {
                return a;
            }
        }
        return null;
    }

    private List<JsonObject> comments(long comicId) {
        return comments.computeIfAbsent(comicId, k -> new ArrayList<>());
    }

    private static <T> List<T> slice(List<T> list, int page) {
        return list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE));
    }

    private static JsonObject list(Iterable<?> list) {
        JsonObject o = new JsonObject();
        o.add("list", GSON.toJsonTree(list));
        return o;
    }

    private JsonObject item(JsonObject p) throws Fail {
        JsonObject c = items.get(num(p, "comic_id"));
        if (c == null) {
            throw new Fail(1, "没有这部作品");
        }
        return c;
    }

    private JsonObject comic(JsonObject p) throws Fail {
        JsonObject c = item(p);
        if (!c.has("chapters")) {
            throw new Fail(1, "没有这部漫画");
        }
        return c;
    }

    private static User user(User u) throws Fail {
        if (u == null) {
            throw new Fail(2, "请先登录");
        }
        return u;
    }

    private static int pageNo(JsonObject p) throws Fail {
        return p.has("page") ? Math.max(1, (int) num(p, "page")) : 1;
    }

    private static long num(JsonObject o, String k) throws Fail {
        try {
            return Long.parseLong(str(o, k));
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误: " + k);
        }
    }

    private static long longOr(JsonObject o, String k) {
        try {
            return num(o, k);
        } catch (Fail e) {
            return -1;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A copy of e with every /image/ and /site/ path made absolute on this server. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), abs(en.getValue()));
            }
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(abs(x));
            }
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(image|site)/.*")) {
            return new JsonPrimitive(url() + e.getAsString());
        }
        return e;
    }
}
