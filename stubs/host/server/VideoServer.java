/*
 * Stand-in for the video SDK's upload signing server and its file storage (a part of LocalServer).
 * POST /video/sign with JSON {appId, userId, region, fileName, contentType, publicRead} (appId and
 * userId required) keeps a new file id and answers {code, fileId, url, authorization, date}.
 * /video/storage/<fileId> takes the file with that authorization: PUT stores the raw body (S3
 * style; its Content-Type must be the signed one), POST stores the "filecontent" part of a
 * multipart body (COS style; its "sha" part must be the content's SHA-1). GET gives a stored file
 * to anyone when it is public-read, else only with the authorization.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issues a signing answer for each valid sign request and keeps the new entry in the shared files
 * map, so later storage requests can look it up by its fileId. The count counter makes every
 * fileId unique, even when the same user signs the same name twice. A request to the storage path
 * has its whole body read before the lookup, and an unknown id gives 404. A GET on an id that was
 * signed but never uploaded also gives 404. Every method other than GET is checked against the
 * authorization before the method is looked at, so an unknown method sent without it gets 403
 * rather than 405. A JSON parse failure in either path becomes a 400 with code 2.
 */
public class VideoServer implements com.sun.net.httpserver.HttpHandler {
    private static class StoredFile {
        String authorization;
        String contentType;
        boolean publicRead;
        byte[] data;
    }

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/video/sign") && exchange.getRequestMethod().equals("POST")) {
                sign(exchange);
            } else if (path.startsWith("/video/storage/")) {
                storage(exchange, path.substring("/video/storage/".length()));
            } else {
                LocalServer.reply(exchange, 404, "{\"code\":404}");
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "{\"code\":2,\"msg\":\"" + e.getMessage() + "\"}");
        }
    }

    private void sign(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(LocalServer.body(exchange));
        String userId = request.optString("userId");
        if (request.optString("appId").isEmpty() || userId.isEmpty()) {
            LocalServer.reply(exchange, 400, "{\"code\":2,\"msg\":\"appId and userId are required\"}");
            return;
        }
        StoredFile file = new StoredFile();
        file.authorization = UUID.randomUUID().toString().replace("-", "");
        file.contentType = request.optString("contentType");
        file.publicRead = request.optBoolean("publicRead");
        String fileId = userId.replaceAll("[^A-Za-z0-9._-]", "_") + "/" + count.incrementAndGet() + "-"
                + request.optString("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(fileId, file);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("fileId", fileId);
        answer.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/video/storage/" + fileId);
        answer.put("authorization", file.authorization);
        answer.put("date", format.format(new Date()));
        LocalServer.reply(exchange, 200, answer.toString());
    }

    private void storage(HttpExchange exchange, String fileId) throws IOException, JSONException {
        StoredFile file = files.get(fileId);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (file == null) {
            LocalServer.reply(exchange, 404, "{\"code\":404}");
            return;
        }
        boolean authorized = file.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"));
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            if (file.data == null) {
                LocalServer.reply(exchange, 404, "{\"code\":404}");
            } else if (!file.publicRead && !authorized) {
                LocalServer.reply(exchange, 403, "{\"code\":403}");
            } else {
                exchange.getResponseHeaders().set("Content-Type", file.contentType.isEmpty() ? "application/octet-stream" : file.contentType);
                exchange.sendResponseHeaders(200, file.data.length == 0 ? -1 : file.data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file.data);
                }
            }
        } else if (!authorized) {
            LocalServer.reply(exchange, 403, "{\"code\":403}");
        } else if (method.equals("PUT")) {
            String expected = file.contentType.isEmpty() ? "application/octet-stream" : file.contentType;
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                LocalServer.reply(exchange, 403, "{\"code\":403,\"msg\":\"content type was signed as " + expected + "\"}");
                return;
            }
            file.data = body;
            LocalServer.reply(exchange, 200, "");
        } else if (method.equals("POST")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
            byte[] content = parts.getOrDefault("filecontent", "").getBytes(StandardCharsets.ISO_8859_1);
            if (!sha1(content).equals(parts.get("sha"))) {
                LocalServer.reply(exchange, 400, "{\"code\":400,\"msg\":\"sha does not match the content\"}");
                return;
            }
            file.data = content;
            LocalServer.reply(exchange, 200, new JSONObject().put("code", 0).put("fileId", fileId).toString());
        } else {
            LocalServer.reply(exchange, 405, "{\"code\":405}");
        }
    }

    /** The form-data parts by name, each value as ISO-8859-1 text (one char per byte). */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> parts = new ConcurrentHashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) continue;
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return parts;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
