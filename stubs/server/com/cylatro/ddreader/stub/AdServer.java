// Stand-in for the ad service the embedded ad SDK (cn.com.ad4.quad) talks to: a small HTTP server on 127.0.0.1
// for tests and the run command. POST /ad/get and /ad/get/test answer per pid from stubs/data/ads.json, in one line
// as AdRequestHelper reads it; its report, landing, download and image URLs point back at itself and every hit is
// recorded, so a test can count them. Nothing of it ships in the app.
package com.cylatro.ddreader.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer extends StubServer {
    /** One request that reached the server: its path and parameters (the JSON body of an ad request, else the query). */
    public static final class Hit {
        public final String path;
        final JsonObject params;

        Hit(String path, JsonObject params) {
            this.path = path;
            this.params = params;
        }

        /** A parameter as text; "device.oaid" reaches into an object. (Gson types do not cross into the Robolectric sandbox.) */
        public String get(String key) {
            JsonObject o = params;
            String[] keys = key.split("\\.");
            for (int i = 0; i < keys.length - 1 && o != null; i++) {
                o = o.getAsJsonObject(keys[i]);
            }
            return o == null ? "" : str(o, keys[keys.length - 1]);
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    // the ten click placeholders the SDK fills in, under the query names the server records them by
    private static final String CLICK = "dx=A_CLK_PNT_DOWN_X&dy=A_CLK_PNT_DOWN_Y&ux=A_CLK_PNT_UP_X&uy=A_CLK_PNT_UP_Y"
            + "&adx=ABS_CLK_PNT_DOWN_X&ady=ABS_CLK_PNT_DOWN_Y&aux=ABS_CLK_PNT_UP_X&auy=ABS_CLK_PNT_UP_Y&t0=TIME_MS&t1=TIME_END_MS";
    private final JsonObject slots;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final AtomicInteger requestIds = new AtomicInteger();

    private AdServer(int port) throws IOException {
        super(port, "ads.json");
        slots = readJson("ads.json").getAsJsonObject("slots");
        http.start();
    }

    /** Starts the server on port (0: any free port). */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    /** The hits whose path starts with prefix, in order: e.g. "/ad/get", "/r/show/native-image", "/dl/native-app". */
    public List<Hit> hits(String prefix) {
        List<Hit> out = new ArrayList<>();
        for (Hit h : hits) {
            if (h.path.startsWith(prefix)) {
                out.add(h);
            }
        }
        return out;
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            JsonObject q = query(ex);
            boolean adRequest = ex.getRequestMethod().equals("POST") && (path.equals("/ad/get") || path.equals("/ad/get/test"));
            JsonObject request = adRequest ? GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class) : q;
            request = request == null ? new JsonObject() : request;
            hits.add(new Hit(path, request));
            String[] part = path.split("/");
            if (adRequest) {
                send(ex, 200, "application/json; charset=utf-8", answer(request).toString() + "\n");
            } else if (path.matches("/r/\\w+/[\\w.-]+")) {
                send(ex, 200, "text/plain", "ok");
            } else if (path.matches("/landing/[\\w.-]+") && slots.has(part[2])) {
                JsonObject s = slots.getAsJsonObject(part[2]);
                send(ex, 200, "text/html; charset=utf-8", html(str(s, "title"), str(s, "desc")));
            } else if (path.matches("/dl/[\\w.-]+") && slots.has(part[2])) {
                // the download address of the slot's app and the click id its download reports carry, or the slot's dl_reply
                // (an error reply without data) as it stands
                JsonObject data = new JsonObject();
                data.addProperty("dstlink", url() + "/apk/" + str(slots.getAsJsonObject(part[2]), "package") + ".apk");
                data.addProperty("clickid", part[2] + "-" + str(q, "rid"));
                JsonObject out = new JsonObject();
                out.add("data", data);
                JsonObject slot = slots.getAsJsonObject(part[2]);
                send(ex, 200, "application/json; charset=utf-8", (slot.has("dl_reply") ? slot.get("dl_reply") : out).toString());
            } else if (path.matches("/apk/[\\w.-]+\\.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", ("stand-in package " + part[2]).getBytes(StandardCharsets.UTF_8));
            } else if (!sendImage(ex, path)) {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The answer to one ad request: the slot's in-house ad (code 200), its fallback list (code 0), no ad, or a failure. */
    private JsonObject answer(JsonObject request) {
        JsonObject out = new JsonObject();
        String pid = str(request, "pid");
        JsonObject slot = slots.has(pid) ? slots.getAsJsonObject(pid) : null;
        if (slot == null || str(request, "appkey").isEmpty()) {
            out.addProperty("code", slot == null ? 404 : 401);
            out.addProperty("msg", slot == null ? "没有这个广告位: " + pid : "缺少 appkey");
            return out;
        }
        if (str(slot, "type").equals("native_view")) {
            out.addProperty("ns", 1);
        }
        if (slot.has("creative")) {
            out.addProperty("code", 200);
            JsonArray ads = new JsonArray();
            ads.add(ad(pid, slot, requestIds.incrementAndGet()));
            out.add("ads", ads);
        } else {
            // code 0: the q list of other sources to try in turn (a second-round request, s 2, gets the slot's retry list),
            // empty when the slot has nothing to show
            String list = str(request, "s").equals("2") && slot.has("retry") ? "retry" : "fallback";
            out.addProperty("code", 0);
            out.add("q", slot.has(list) ? slot.get(list) : new JsonArray());
            out.addProperty("spec", "");
        }
        return out;
    }

    private JsonObject ad(String pid, JsonObject slot, int rid) {
        String base = url();
        String creative = str(slot, "creative");
        boolean download = str(slot, "action").equals("download");
        String landing = base + "/landing/" + pid + "?rid=" + rid + "&" + CLICK;
        JsonObject ad = new JsonObject();
        ad.addProperty("action_type", download ? 1 : 0);
        ad.addProperty("title", str(slot, "title"));
        ad.addProperty("desc", str(slot, "desc"));
        ad.addProperty("adw", slot.get("w").getAsInt());
        ad.addProperty("adh", slot.get("h").getAsInt());
        ad.addProperty("adtext", "广告");
        ad.addProperty("adlogo", base + "/image/ad.png");
        ad.addProperty("landing_url", landing);
        ad.addProperty("deeplink_url", str(slot, "deeplink"));
        ad.add("deeplink_report", reports(pid, rid, "deeplink", CLICK));
        ad.add("load_report", reports(pid, rid, "load", null));
        ad.add("show_report", reports(pid, rid, "show", null));
        ad.add("click_report", reports(pid, rid, "click", CLICK));
        JsonArray images = new JsonArray();
        images.add(base + str(slot, "image"));
        if (creative.equals("image")) {
            ad.add("image_url", images);
        } else if (creative.equals("html")) {
            ad.addProperty("html", "<html><body style=\"margin:0\"><a href=\"" + landing + "\"><img src=\"" + base + str(slot, "image")
                    + "\" style=\"width:100%\"/></a><p>" + esc(str(slot, "title")) + "</p></body></html>");
        } else if (creative.equals("video")) {
            ad.addProperty("video_url", base + str(slot, "video"));
            ad.addProperty("duration", str(slot, "duration"));
            ad.addProperty("poster", base + str(slot, "image"));
            ad.add("image_url", images);
            for (String play : new String[]{"play_start", "play_middle", "play_end"}) {
                ad.add(play + "_report", reports(pid, rid, play, null));
            }
        }
        if (download) {
            ad.addProperty("package_name", str(slot, "package"));
            ad.addProperty("icon", base + str(slot, "image"));
            ad.addProperty("req_download_url", base + "/dl/" + pid + "?rid=" + rid + "&" + CLICK);
            for (String step : new String[]{"downstart", "downend", "installstart", "installend", "open"}) {
                ad.add("app_" + step + "_report", reports(pid, rid, step, "clickid=__CLICK_ID__"));
            }
        }
        return ad;
    }

    private JsonArray reports(String pid, int rid, String event, String extra) {
        JsonArray a = new JsonArray();
        a.add(url() + "/r/" + event + "/" + pid + "?rid=" + rid + (extra == null ? "" : "&" + extra));
        return a;
    }
}
