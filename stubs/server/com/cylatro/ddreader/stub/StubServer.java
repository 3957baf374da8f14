// What the stand-in servers (ApiServer, AdServer) share: an HTTP server on 127.0.0.1, their data folder stubs/data,
// and the small request and answer helpers. Nothing of it ships in the app.
package com.cylatro.ddreader.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

abstract class StubServer {
    static final Gson GSON = new Gson();
    final HttpServer http;
    final File dir;

    /** Finds stubs/data (it must hold file) and binds the port (0: any free port); the subclass starts http once it is ready. */
    StubServer(int port, String file) throws IOException {
        dir = findData(file);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    abstract void handle(HttpExchange ex) throws IOException;

    /** The base URL, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A JSON file of the data folder. */
    JsonObject readJson(String file) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(new File(dir, file).toPath()), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** stubs/data: the folder holding file, found above the working directory, or the folder the property ddreader.stubdata names. */
    private static File findData(String file) throws IOException {
        String set = System.getProperty("ddreader.stubdata");
        for (File d = new File("").getAbsoluteFile(); set == null && d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/data/" + file).isFile()) {
                return new File(d, "stubs/data");
            }
        }
        if (set == null) {
            throw new IOException("stubs/data not found above " + new File("").getAbsolutePath());
        }
        return new File(set);
    }

    /** The request's query parameters. */
    static JsonObject query(HttpExchange ex) throws IOException {
        JsonObject q = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            q.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return q;
    }

    /** Answers /image/NAME with that PNG of stubs/data/image; false when path names none. */
    boolean sendImage(HttpExchange ex, String path) throws IOException {
        File image = new File(new File(dir, "image"), path.substring(path.lastIndexOf('/') + 1));
        if (!path.matches("/image/[\\w.-]+") || !image.isFile()) {
            return false;
        }
        send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
        return true;
    }

    /** A small web page: the title as heading, then one paragraph each. */
    static String html(String title, String... paragraphs) {
        StringBuilder b = new StringBuilder("<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>");
        for (String p : paragraphs) {
            b.append("<p>").append(esc(p)).append("</p>");
        }
        return b.append("</body></html>").toString();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
