/*
 * Stand-in, not part of the app: the app server's login (POST /nimobox-user/user/api/v1/login, form
 * fields hyVersion, bizToken, accountType, udbId, nickName, faceUrl, phoneNumber). It accepts a
 * biztoken that the UDB stand-in issued for that udbId and answers in the API envelope
 * {"code","message","data"}, with "data" ({"loginedUser":{...}}) encrypted as the API does:
 * AES/CBC/PKCS5Padding, the key's UTF-8 bytes as key and IV, Base64 text.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;


public final class LoginService {
    private static final Map<Long, Long> USER_IDS = new HashMap<>();

    private LoginService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/nimobox-user/user/api/v1/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JsonObject answer = new JsonObject();
            Long uid = UdbService.BIZ_TOKENS.get(form.get("bizToken"));
            if (uid == null || !uid.toString().equals(form.get("udbId"))) {
                answer.addProperty("code", 401);
                answer.addProperty("message", "Sign-in has expired, sign in again");
            } else {
                JsonObject user = new JsonObject();
                synchronized (USER_IDS) {
                    user.addProperty("userId", USER_IDS.computeIfAbsent(uid, k -> 1L + USER_IDS.size()));
                }
                user.addProperty("id", user.get("userId").getAsLong());
                user.addProperty("udbId", uid);
                user.addProperty("hyId", uid);
                user.addProperty("appId", "20000");
                user.addProperty("hyPassport", form.get("phoneNumber"));
                user.addProperty("phoneNumber", form.get("phoneNumber"));
                user.addProperty("nickName", form.get("nickName"));
                user.addProperty("faceUrl", form.get("faceUrl"));
                JsonObject data = new JsonObject();
                data.add("loginedUser", user);
                answer.addProperty("code", 200);
                answer.addProperty("message", "ok");
                answer.addProperty("data", StandInServer.encrypt(new Gson().toJson(data)));
            }
            StandInServer.send(exchange, 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

}
