/*
 * Stand-in for the game platform's auth server: the session constants (the other servers'
 * addresses and the feature switches), player sign-in with game tokens, and the channel
 * accounts bound to players (who owns a channel ID, binding, the players of a list of channel
 * IDs). It keeps players and bindings from the requests it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServer implements HttpHandler {
    /** The feature switches; the addresses are added per request. */
    private static final Map<String, String> switches = Map.of(
            "integrateLBS", "true", "useCoppa", "true", "coppaCountries", "{\"US\":13}",
            "useBuyLimit", "true", "buyLimitCountries", "KR");
    /** The channel codes the server knows, with the name it gives each in connectedChannels and profiles. */
    private static final Map<String, String> channelNames = Map.of("2", "kakaoTalk");
    private static final Map<String, String> channelIdKeys = Map.of("2", "kakao_user_id");
    private static String country;
    private final Map<String, JSONObject> players = new ConcurrentHashMap<>();
    private final Map<String, String> owners = new ConcurrentHashMap<>();
    private int count;

    /** The country the server places the device in; by default the one the device reports. */
    public static void country(String code) {
        country = code;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            LocalServer.reply(exchange, 200, "{\"resultCode\":400,\"resultMessage\":\"bad request\",\"errorCode\":400}");
        }
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = TermsServer.query(exchange.getRequestURI());
        JSONObject body = "POST".equals(exchange.getRequestMethod()) ? new JSONObject(LocalServer.body(exchange)) : new JSONObject(query);
        JSONObject reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/auth/constants":
                reply = constants(exchange, body);
                break;
            case "/auth/signIn":
                reply = signIn(exchange, body);
                break;
            case "/auth/channel/player":
                reply = checkToken(body) ? envelope(200, "OK", new JSONObject().put("playerId",
                        owners.getOrDefault(body.getString("channelCode") + "/" + body.getString("channelID"), ""))) : badToken();
                break;
            case "/auth/channel/set":
                reply = setChannel(body);
                break;
            case "/auth/channel/profiles":
                reply = profiles(body);
                break;
            default:
                LocalServer.reply(exchange, 404, "");
                return;
        }
        LocalServer.reply(exchange, 200, reply.toString());
    }

    private JSONObject constants(HttpExchange exchange, JSONObject query) throws JSONException {
        String base = "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
        JSONObject constants = new JSONObject(switches);
        constants.put("authUrl", base + "/auth").put("agreementUrl", base + "/terms")
                .put("termsOfServiceURL", base + "/terms/tos").put("privacyPolicyURL", base + "/terms/privacy")
                .put("termsOfLBSURL", base + "/terms/lbs")
                .put("coppaUrl", base).put("buyLimitUrl", base).put("pushUrl", base);
        constants.put("customerSupportUrl", base + "/cs");
        return envelope(200, "OK", new JSONObject().put("countryCode", countryOf(query)).put("constants", constants));
    }

    /** A known player gets a new game token; an unknown or missing player ID makes a new player. */
    private JSONObject signIn(HttpExchange exchange, JSONObject body) throws JSONException {
        if (body.optString("gameCode").isEmpty() || body.optString("deviceKey").isEmpty()) {
            return envelope(400, "gameCode and deviceKey are needed", null);
        }
        JSONObject player = players.get(body.optString("playerId"));
        if (player == null) {
            count++;
            String playerId = String.format("%s%05d", body.getString("gameCode").substring(0, 2).toUpperCase(), count);
            player = new JSONObject().put("playerId", playerId).put("joinedCountryCode", countryOf(body))
                    .put("region", "global").put("world", "1");
            players.put(playerId, player);
        }
        player.put("gameToken", UUID.randomUUID().toString()).put("deviceKey", body.getString("deviceKey"))
                .put("countryCode", countryOf(body))
                .put("ipAddress", exchange.getRemoteAddress().getAddress().getHostAddress());
        JSONObject connected = new JSONObject();
        for (Map.Entry<String, String> owner : owners.entrySet()) {
            if (owner.getValue().equals(player.getString("playerId"))) {
                String[] channel = owner.getKey().split("/", 2);
                connected.put(channelNames.get(channel[0]), channel[1]);
            }
        }
        return envelope(200, "OK", new JSONObject(player.toString()).put("connectedChannels", connected));
    }

    /** Binds the channel account to the target player (the asking player by default). */
    private JSONObject setChannel(JSONObject body) throws JSONException {
        if (!checkToken(body)) {
            return badToken();
        }
        String code = body.optString("channelCode");
        String channelId = channelIdKeys.containsKey(code) ? body.optString(channelIdKeys.get(code)) : "";
        if (channelId.isEmpty() || body.optString("channelAccessToken").isEmpty()) {
            return envelope(400, "channel ID and channel access token are needed", null).put("errorCode", 400);
        }
        String target = body.optString("targetPlayerId", body.getString("playerId"));
        if (!players.containsKey(target)) {
            return envelope(404, "no player " + target, null).put("errorCode", 404);
        }
        owners.put(code + "/" + channelId, target);
        System.out.println("auth server: channel " + channelNames.get(code) + " " + channelId + " bound to " + target);
        return envelope(200, "OK", null);
    }

    private JSONObject profiles(JSONObject body) throws JSONException {
        if (!checkToken(body)) {
            return badToken();
        }
        String code = body.optString("channelCode");
        JSONArray ids = body.getJSONArray("channelIDs");
        JSONArray found = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String owner = owners.get(code + "/" + ids.getString(i));
            if (owner != null) {
                found.put(new JSONObject().put("playerId", owner).put(channelNames.get(code) + "Key", ids.getString(i)));
            }
        }
        return envelope(200, "OK", new JSONObject().put("players", found));
    }

    private boolean checkToken(JSONObject body) {
        JSONObject player = players.get(body.optString("playerId"));
        return player != null && player.optString("gameToken").equals(body.optString("gameToken"));
    }

    private static JSONObject badToken() throws JSONException {
        return envelope(401, "invalid playerId or gameToken", null).put("errorCode", 401);
    }

    private static String countryOf(JSONObject request) {
        return country != null ? country : request.optString("countryCode", "");
    }

    private static JSONObject envelope(int resultCode, String resultMessage, JSONObject resultData) throws JSONException {
        JSONObject reply = new JSONObject().put("resultCode", resultCode).put("resultMessage", resultMessage).put("errorCode", 0);
        return resultData == null ? reply : reply.put("resultData", resultData);
    }
}
