/*
 * Stand-in for the game platform's COPPA server: the page where a child asks a parent for
 * consent, the parent's answer, the status API, and the page shown when the parent refused.
 * It keeps each player's status from the requests it gets (4 asked / agreed, 5 refused).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoppaServer implements HttpHandler {
    private final Map<String, Integer> states = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = TermsServer.query(exchange.getRequestURI());
        String key = query.get("gameCode") + "/" + query.get("playerId");
        switch (exchange.getRequestURI().getPath()) {
            case "/coppa":
                TermsServer.page(exchange, "Ask your parent (under " + query.get("coppaAge") + ")",
                        "<a href=\"/coppa/email?gameCode=" + query.get("gameCode") + "&playerId=" + query.get("playerId")
                                + "\">Send to my parent</a>\n<a href=\"zalvovanwebview://close?resultCode=0\">Cancel</a>\n");
                break;
            case "/coppa/email":
                states.put(key, 4);
                TermsServer.redirect(exchange, "zalvovanwebview://close?resultCode=1");
                break;
            case "/coppa/parent":
                // the parent's answer from the mail: agree=false refuses
                states.put(key, "false".equals(query.get("agree")) ? 5 : 4);
                LocalServer.reply(exchange, 200, "{\"resultCode\":200}");
                break;
            case "/coppa/status":
                Integer state = states.get(key);
                LocalServer.reply(exchange, 200, state == null
                        ? "{\"resultCode\":1000,\"resultMessage\":\"no COPPA record\"}"
                        : "{\"resultCode\":200,\"resultData\":{\"state\":" + state + "}}");
                break;
            case "/coppa/canceled":
                TermsServer.page(exchange, "Your parent did not agree", "");
                break;
            default:
                LocalServer.reply(exchange, 404, "");
        }
    }
}
