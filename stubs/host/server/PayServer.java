/*
 * Stand-in for the game's pay server (part of the local server): takes orders and verifies the
 * receipts of their purchases. /pay/order {channel, productId, channelExtras, env, idc} answers
 * {ret, billno, sdkret} where sdkret carries the order as "zalvovan_results" for the store;
 * /pay/verify {receipt, receipt_sig, billno or token} decodes the store's purchase from the receipt,
 * finds the order named in its payload, delivers that order once, and answers {ret, verifyRes}
 * with the purchase to consume. Anything else is refused with ret != 0.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer implements HttpHandler {
    /** The orders taken, by billno. */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = new JSONObject(LocalServer.body(exchange));
            String path = exchange.getRequestURI().getPath();
            answer = (path.endsWith("/order") ? order(request)
                    : path.endsWith("/verify") ? verify(request) : refuse(1000, "unknown request " + path)).toString();
        } catch (JSONException e) {
            answer = "{\"ret\":1000,\"msg\":" + JSONObject.quote("bad request : " + e.getMessage()) + "}";
        }
        LocalServer.reply(exchange, 200, answer);
    }

    private JSONObject order(JSONObject request) throws JSONException {
        String productId = request.optString("productId");
        if (productId.isEmpty()) {
            return refuse(1001, "order without productId");
        }
        String billno = "bill" + count.incrementAndGet();
        JSONObject order = new JSONObject().put("billno", billno).put("productId", productId)
                .put("channel", request.optString("channel")).put("channelExtras", request.optString("channelExtras"))
                .put("env", request.optString("env")).put("idc", request.optString("idc")).put("delivered", false);
        orders.put(billno, order);
        String results = new JSONObject().put("billno", billno).put("productId", productId).toString();
        return new JSONObject().put("ret", 0).put("msg", "ordered").put("billno", billno)
                .put("sdkret", "billno=" + billno + "&zalvovan_results=" + URLEncoder.encode(results, StandardCharsets.UTF_8));
    }

    private JSONObject verify(JSONObject request) throws JSONException {
        JSONObject purchase;
        JSONObject payload;
        try {
            purchase = new JSONObject(new String(Base64.getDecoder().decode(request.optString("receipt")), StandardCharsets.UTF_8));
            payload = new JSONObject(purchase.getString("developerPayload"));
        } catch (IllegalArgumentException | JSONException e) {
            return refuse(1002, "receipt is no store purchase");
        }
        JSONObject order = orders.get(payload.optString("billno"));
        if (order == null || !order.getString("productId").equals(purchase.optString("productId"))) {
            return refuse(1003, "receipt of no order here");
        }
        if (request.has("billno") && !request.getString("billno").equals(order.getString("billno"))) {
            return refuse(1004, "receipt of another order");
        }
        synchronized (order) {
            // the goods of an order are delivered once; a later verify only lets the store consume
            boolean deliveredBefore = order.getBoolean("delivered");
            order.put("delivered", true).put("purchaseToken", purchase.optString("purchaseToken"));
            return new JSONObject().put("ret", 0).put("msg", deliveredBefore ? "delivered before" : "delivered")
                    .put("verifyRes", new JSONArray().put(purchase).toString());
        }
    }

    private static JSONObject refuse(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }
}
