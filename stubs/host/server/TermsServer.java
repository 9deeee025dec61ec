/*
 * Stand-in for the game platform's terms server: the terms, privacy and location-terms pages
 * (their links close the web-view screen with the player's answer) and the location (LBS)
 * agreement API, which keeps each player's agreement from the requests it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TermsServer implements HttpHandler {
    static final String AGREE = "<a href=\"zalvovanwebview://close?resultCode=1\">Agree</a>\n"
            + "<a href=\"zalvovanwebview://close?resultCode=0\">Disagree</a>\n";
    private final Set<String> lbsAgreed = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "");
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = query(exchange.getRequestURI());
        switch (exchange.getRequestURI().getPath()) {
            case "/terms/tos":
                String privacy = query.containsKey("privacyUrl")
                        ? "<a href=\"" + query.get("privacyUrl") + "\">Privacy policy</a>\n" : "";
                page(exchange, "Terms of service", privacy + AGREE);
                break;
            case "/terms/privacy":
                page(exchange, "Privacy policy", AGREE);
                break;
            case "/terms/lbs":
                page(exchange, "Location information terms", AGREE);
                break;
            case "/terms/lbs/agreement":
                if ("POST".equals(exchange.getRequestMethod())) {
                    JSONObject body = new JSONObject(LocalServer.body(exchange));
                    query.put("playerId", body.optString("playerId", null));
                    query.put("gameToken", body.optString("gameToken", null));
                    query.put("gameCode", body.optString("gameCode", null));
                }
                if (query.get("playerId") == null || query.get("gameToken") == null || query.get("gameCode") == null) {
                    LocalServer.reply(exchange, 200, "{\"errorCode\":10001,\"errorMessage\":\"playerId, gameToken and gameCode are needed\"}");
                    return;
                }
                String key = query.get("gameCode") + "/" + query.get("playerId");
                if ("POST".equals(exchange.getRequestMethod())) {
                    lbsAgreed.add(key);
                }
                LocalServer.reply(exchange, 200, lbsAgreed.contains(key)
                        ? "{\"errorCode\":0,\"errorMessage\":\"\"}"
                        : "{\"errorCode\":30001,\"errorMessage\":\"not agreed yet\"}");
                break;
            default:
                LocalServer.reply(exchange, 404, "");
        }
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static void page(HttpExchange exchange, String title, String links) throws IOException {
        byte[] bytes = ("<html><body><h1>" + title + "</h1>\n" + links + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
