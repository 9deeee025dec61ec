/*
 * Stand-in for the game platform's push-settings server: keeps each signed-in player's three
 * consents (event, advertise, system; OFF until set) from the requests it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements HttpHandler {
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, "");
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        if (!"/push/setting".equals(exchange.getRequestURI().getPath())) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> query = TermsServer.query(exchange.getRequestURI());
        JSONObject body = post ? new JSONObject(LocalServer.body(exchange)) : new JSONObject(query);
        String playerId = body.optString("playerId");
        if (playerId.isEmpty() || body.optString("gameToken").isEmpty()) {
            LocalServer.reply(exchange, 200, "{\"resultCode\":401,\"resultMessage\":\"not signed in\"}");
            return;
        }
        String key = body.optString("gameCode") + "/" + playerId;
        if (post) {
            JSONObject setting = new JSONObject();
            for (String name : new String[] {"event", "advertise", "system"}) {
                setting.put(name, "ON".equals(body.optString(name)) ? "ON" : "OFF");
            }
            settings.put(key, setting);
            LocalServer.reply(exchange, 200, "{\"resultCode\":200}");
        } else {
            JSONObject setting = settings.getOrDefault(key, new JSONObject("{\"event\":\"OFF\",\"advertise\":\"OFF\",\"system\":\"OFF\"}"));
            LocalServer.reply(exchange, 200, "{\"resultCode\":200,\"resultData\":" + setting + "}");
        }
    }
}
