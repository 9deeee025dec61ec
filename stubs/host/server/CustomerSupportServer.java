/*
 * Stand-in for the game platform's customer-support site: the help pages the customer-support
 * contents open (home, FAQ, guide, inquiry, inquiry history). It keeps each player's inquiries
 * and whether the player took the guide's reward, from the requests it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CustomerSupportServer implements HttpHandler {
    private static final String CLOSE = "<a href=\"zalvovanwebview://close?resultCode=0\">Close</a>\n";
    private final Map<String, List<String>> inquiries = new ConcurrentHashMap<>();
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = TermsServer.query(exchange.getRequestURI());
        String player = "gameCode=" + query.get("gameCode") + "&playerId=" + query.get("playerId");
        List<String> sent = inquiries.computeIfAbsent(player, key -> new ArrayList<>());
        switch (exchange.getRequestURI().getPath()) {
            case "/cs/home":
                TermsServer.page(exchange, "Customer support", "<a href=\"/cs/faq?" + player + "\">FAQ</a>\n"
                        + "<a href=\"/cs/guide?" + player + "\">Guide</a>\n<a href=\"/cs/inquiry?" + player + "\">Inquiry</a>\n"
                        + "<a href=\"/cs/inquiryHistory?" + player + "\">My inquiries</a>\n" + CLOSE);
                break;
            case "/cs/faq":
                TermsServer.page(exchange, "FAQ", "<p>How do I link my Kakao account? Connect it in the settings.</p>\n" + CLOSE);
                break;
            case "/cs/guide":
                TermsServer.page(exchange, "Guide", (rewarded.contains(player) ? "<p>Guide reward taken</p>\n"
                        : "<a href=\"/cs/guide/reward?" + player + "\">Take the guide reward</a>\n") + CLOSE);
                break;
            case "/cs/guide/reward":
                TermsServer.redirect(exchange, rewarded.add(player) ? "zalvovanwebview://reward" : "/cs/guide?" + player);
                break;
            case "/cs/inquiry":
                TermsServer.page(exchange, "Inquiry", "<a href=\"/cs/inquiry/send?" + player
                        + "&text=My+reward+did+not+arrive\">Send inquiry</a>\n" + CLOSE);
                break;
            case "/cs/inquiry/send":
                sent.add(query.get("text"));
                TermsServer.redirect(exchange, "zalvovanwebview://close?resultCode=1");
                break;
            case "/cs/inquiryHistory":
                TermsServer.page(exchange, "My inquiries (" + sent.size() + ")", "<p>" + String.join("</p><p>", sent) + "</p>\n" + CLOSE);
                break;
            default:
                LocalServer.reply(exchange, 404, "");
        }
    }
}
