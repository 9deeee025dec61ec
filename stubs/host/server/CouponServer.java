/*
 * Stand-in for the game platform's coupon page (part of the local server). The page offers the
 * game's coupon; a player redeems it once: the first redeem hands the reward to the web-view
 * screen, a second one is refused (HTTP 409), which fails the page.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CouponServer implements HttpHandler {
    private final Set<String> redeemed = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = TermsServer.query(exchange.getRequestURI());
        String player = "gameCode=" + query.get("gameCode") + "&playerId=" + query.get("playerId");
        switch (exchange.getRequestURI().getPath()) {
            case "/coupon":
                TermsServer.page(exchange, "Coupon of " + query.get("gameCode") + " (" + query.get("zone") + ", " + query.get("market") + ")",
                        "<a href=\"/coupon/redeem?" + player + "\">Redeem</a>\n<a href=\"zalvovanwebview://close?resultCode=1\">Close</a>\n");
                break;
            case "/coupon/redeem":
                if (redeemed.add(player)) {
                    TermsServer.redirect(exchange, "zalvovanwebview://reward");
                } else {
                    LocalServer.reply(exchange, 409, "{\"msg\":\"coupon already redeemed\"}");
                }
                break;
            default:
                LocalServer.reply(exchange, 404, "");
        }
    }
}
