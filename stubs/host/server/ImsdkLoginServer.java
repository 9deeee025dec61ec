/*
 * Stand-in for the IMSDK login server: takes a channel user (iChannel, sPlayerId, sGameToken, as the
 * login plug-ins' getExtraRequestParams give them) and answers the IMSDK open id of that user, the
 * same one each time the user comes back.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImsdkLoginServer implements HttpHandler {
    private final Map<String, String> openIds = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : LocalServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String player = params.getOrDefault("sPlayerId", "");
        JSONObject reply = new JSONObject();
        try {
            if (player.isEmpty() || params.getOrDefault("sGameToken", "").isEmpty()) {
                reply.put("retCode", 3).put("retMsg", "player id and game token are needed");
            } else {
                String key = params.get("iChannel") + ":" + player;
                openIds.putIfAbsent(key, String.valueOf(10000000 + openIds.size() + 1));
                reply.put("retCode", 1).put("openId", openIds.get(key));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        LocalServer.reply(exchange, 200, reply.toString());
    }
}
