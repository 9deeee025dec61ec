/*
 * Stand-in for the game platform's purchase-limit server: the page where the player picks an age
 * band (the choice is kept for 30 days and handed back to the web-view screen) and the level API,
 * which answers from the choices it got.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BuyLimitServer implements HttpHandler {
    private final Map<String, long[]> levels = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = TermsServer.query(exchange.getRequestURI());
        String key = query.get("gameCode") + "/" + query.get("playerId");
        switch (exchange.getRequestURI().getPath()) {
            case "/buylimit":
                String select = "/buylimit/select?gameCode=" + query.get("gameCode") + "&playerId=" + query.get("playerId") + "&userLevel=";
                TermsServer.page(exchange, "How old are you?",
                        "<a href=\"" + select + "0\">20 or older</a>\n<a href=\"" + select + "1\">Under 16</a>\n"
                                + "<a href=\"" + select + "2\">16 to 19</a>\n<a href=\"zalvovanwebview://close?resultCode=0\">Close</a>\n");
                break;
            case "/buylimit/select":
                long[] level = {Long.parseLong(query.get("userLevel")), System.currentTimeMillis() + 30L * 24 * 3600 * 1000};
                levels.put(key, level);
                TermsServer.redirect(exchange, "zalvovanwebview://close?resultCode=1&level=" + level[0] + "&expire=" + level[1]);
                break;
            case "/buylimit/level":
                long[] saved = levels.get(key);
                LocalServer.reply(exchange, 200, saved == null
                        ? "{\"resultCode\":1000,\"resultMessage\":\"no level\"}"
                        : "{\"resultCode\":200,\"resultData\":{\"userLevel\":" + saved[0] + ",\"expiration\":" + saved[1] + "}}");
                break;
            default:
                LocalServer.reply(exchange, 404, "");
        }
    }
}
