/*
 * Stand-in for the billing store's consume request (net.zalvovan.m.billing.raven). With list true
 * the data is a JSON array of purchases (the game server's verify answer), else one purchase.
 * Data that does not parse gives nothing to consume.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
    private final List<String> tokens = new ArrayList<String>();

    public ConsumeData(boolean list, String data) {
        try {
            if (list) {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    tokens.add(array.getJSONObject(i).getString("purchaseToken"));
                }
            } else {
                tokens.add(new JSONObject(data).getString("purchaseToken"));
            }
        } catch (JSONException e) {
            tokens.clear();
        }
    }

    public List<String> getConsumeData() {
        return tokens;
    }
}
