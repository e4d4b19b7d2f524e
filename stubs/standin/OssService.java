/*
 * Stand-in, not part of the app: the app's STS endpoint (on the API host) and a small Aliyun OSS
 * object store (on the OSS endpoint), for OSSApi and OssUploader. The STS endpoint issues fresh
 * random temporary credentials with a one-hour expiry; the store takes PUT /bucket/key signed with
 * them (OSS V1 header signature), keeps the bytes in memory and serves them to GET, path-style or
 * with the bucket in the Host name (<bucket>.<endpoint>/key, the URL that OssUploader returns).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OssService {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** access key id → {secret, security token, expiry in ms} */
    private static final Map<String, String[]> ISSUED = new ConcurrentHashMap<>();
    /** "bucket/key" → object bytes */
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    private OssService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/app-common/common/api/v1/aliyun/sts.html", OssService::sts);
        server.createContext("/", OssService::object);
    }

    private static void sts(HttpExchange ex) throws IOException {
        String id = "STS." + hex(8);
        String secret = hex(16);
        String token = hex(32);
        long expiry = System.currentTimeMillis() + 3600_000L;
        ISSUED.put(id, new String[]{secret, token, String.valueOf(expiry)});
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String plain = "{\"accessKeyId\":\"" + id + "\",\"accessKeySecret\":\"" + secret
                + "\",\"securityToken\":\"" + token + "\",\"expiration\":\"" + iso.format(new Date(expiry)) + "\"}";
        StandInServer.send(ex, 200, "application/json", ("{\"code\":200,\"message\":\"ok\",\"data\":\"" + StandInServer.encrypt(plain) + "\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void object(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String name = header(ex, "Host").replaceFirst(":\\d+$", "");
        if (name.indexOf('.') > 0 && !name.matches("[\\d.]+")) {
            path = name.substring(0, name.indexOf('.')) + "/" + path;
        }
        // Any bucket name is accepted and filled on the first PUT, whereas OSS answers
        // NoSuchBucket for a bucket that does not exist.
        if (path.indexOf('/') <= 0) {
            error(ex, 404, "NoSuchBucket");
        } else if ("PUT".equals(ex.getRequestMethod())) {
            if (!signedByIssued(ex, path)) {
                error(ex, 403, "SignatureDoesNotMatch");
                return;
            }
            // Content-MD5 enters the signature but is never checked against the body, whereas OSS
            // rejects a mismatch with InvalidDigest.
            byte[] body = StandInServer.readAll(ex.getRequestBody());
            OBJECTS.put(path, body);
            ex.getResponseHeaders().set("ETag", "\"" + toHex(md5(body)).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", hex(12));
            StandInServer.send(ex, 200, null, new byte[0]);
        } else if ("GET".equals(ex.getRequestMethod()) && OBJECTS.containsKey(path)) {
            StandInServer.send(ex, 200, "application/octet-stream", OBJECTS.get(path));
        } else {
            error(ex, 404, "NoSuchKey");
        }
    }

    /** OSS V1: "OSS id:base64(hmac-sha1(secret, VERB\nMD5\nType\nDate\nx-oss-headers/bucket/key))". */
    private static boolean signedByIssued(HttpExchange ex, String path) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return false;
        }
        String[] cred = ISSUED.get(auth.substring(4, auth.lastIndexOf(':')));
        // The Date header is never compared with the clock, whereas OSS refuses a request more
        // than fifteen minutes off with RequestTimeTooSkewed.
        if (cred == null || Long.parseLong(cred[2]) < System.currentTimeMillis()
                || !cred[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            return false;
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue().get(0).trim());
            }
        }
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(header(ex, "Content-MD5")).append('\n')
                .append(header(ex, "Content-Type")).append('\n')
                .append(header(ex, "Date")).append('\n');
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            canonical.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        // Query subresources such as acl are left out of the signed resource, whereas OSS signs
        // them.
        canonical.append('/').append(path);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(cred[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(
                    mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8)));
            return auth.substring(auth.lastIndexOf(':') + 1).equals(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    private static void error(HttpExchange ex, int status, String code) throws IOException {
        StandInServer.send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message><RequestId>" + hex(12) + "</RequestId></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
