/*
 * Stand-in, not part of the app: the wallpaper content API that ListApi calls (the recommended
 * list, the categories with their items, one category's pages) and the covers and videos that
 * its catalogue names, from data/content/catalogue.json and data/content/media/. Answers are the
 * app's envelope {"code","message","data"} with "data" encrypted as the app's CryptoUtils decrypts
 * it (AES/CBC/PKCS5Padding, KeyProvider's key as key and IV, Base64 text). Media URLs are built from
 * the request's Host header; media are served with Range support. An unknown category answers
 * code 404 with a message.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


public final class ContentService {

    private static final String API = "/smile/wallpaper/api/v1/";
    private static final String MEDIA = "/smile/wallpaper/media/";
    private static final int PAGE_SIZE = 20;
    private static final File DIR = new File("stubs/standin/data/content");

    private static JsonArray wallpapers;
    private static JsonArray categories;

    private ContentService() {
    }

    public static void register(HttpServer server) throws IOException {
        JsonObject catalogue = JsonParser.parseString(
                new String(Files.readAllBytes(new File(DIR, "catalogue.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        wallpapers = catalogue.getAsJsonArray("wallpapers");
        categories = catalogue.getAsJsonArray("categories");
        // a category lists its items by id; the answers carry the wallpapers themselves
        for (JsonElement category : categories) {
            JsonArray items = new JsonArray();
            for (JsonElement id : category.getAsJsonObject().getAsJsonArray("items")) {
                for (JsonElement wallpaper : wallpapers) {
                    if (wallpaper.getAsJsonObject().get("id").equals(id)) {
                        items.add(wallpaper);
                    }
                }
            }
            category.getAsJsonObject().add("items", items);
        }
        server.createContext(API, ContentService::api);
        server.createContext(MEDIA, ContentService::media);
    }

    // recommend?page=P, categories, category/ID?page=P; pages of PAGE_SIZE, counted from 0
    private static void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(API.length());
        String query = ex.getRequestURI().getQuery();
        int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 0;
        JsonObject rsp = new JsonObject();
        rsp.addProperty("code", 200);
        rsp.addProperty("message", "ok");
        JsonArray data = null;
        if (path.equals("recommend")) {
            data = page(wallpapers, page);
        } else if (path.equals("categories")) {
            data = categories;
        } else if (path.startsWith("category/")) {
            for (JsonElement category : categories) {
                if (category.getAsJsonObject().get("id").getAsString().equals(path.substring(9))) {
                    data = page(category.getAsJsonObject().getAsJsonArray("items"), page);
                }
            }
            if (data == null) {
                rsp.addProperty("code", 404);
                rsp.addProperty("message", "No category " + path.substring(9));
            }
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (data != null) {
            String media = "http://" + ex.getRequestHeaders().getFirst("Host") + MEDIA;
            rsp.addProperty("data", StandInServer.encrypt(data.toString().replace("{media}", media)));
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", rsp.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray part = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
            part.add(all.get(i));
        }
        return part;
    }


    // GET and HEAD of a media file; "Range: bytes=FROM-" or "bytes=FROM-TO" gives 206 and that part
    private static void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(MEDIA.length());
        File file = new File(DIR, "media/" + name);
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", 2);
            from = Integer.parseInt(ends[0]);
            if (!ends[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1]));
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "video/mp4");
        ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : to - from + 1);
        if (!head) {
            ex.getResponseBody().write(bytes, from, to - from + 1);
        }
        ex.close();
    }
}
