/*
 * Stand-in for a purchase held by the billing store (net.zalvovan.m.billing.raven). Only the store
 * creates one, and only when it is set to paid (by the tests).
 */
package net.zalvovan.m.billing.raven;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final String developerPayload;

    public Purchase(String productId, String purchaseToken, String developerPayload) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String toJSONString() {
        try {
            return new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("developerPayload", developerPayload).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
