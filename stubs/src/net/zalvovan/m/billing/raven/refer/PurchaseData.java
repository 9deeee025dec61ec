/*
 * Stand-in for the billing store's purchase request (net.zalvovan.m.billing.raven). results is the
 * game server's order (JSON with its productId); getResult() is 0 only when it names a product.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    final String userKey;
    final String userType;
    final String results;
    String productId;

    public PurchaseData(String userKey, String userType, String results) {
        this.userKey = userKey;
        this.userType = userType;
        this.results = results;
        try {
            productId = new JSONObject(results).optString("productId", null);
        } catch (JSONException e) {
            productId = null;
        }
    }

    public int getResult() {
        return productId == null || productId.isEmpty() ? -1 : 0;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userKey", userKey).put("userType", userType).put("results", results);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
