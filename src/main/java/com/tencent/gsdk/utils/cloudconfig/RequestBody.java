package com.tencent.gsdk.utils.cloudconfig;

import android.os.Build;

import com.tencent.gsdk.utils.log.Logger;

import org.json.JSONObject;

/**
 * Request body for {@link ConfigHttpClient}
 * <p>
 * Request json fields: "openid", "os", "platapi" and "version".
 * Response json varies from different config types, refer {@link GlobalConfig} and {@link GameCloudConfig} for detail
 */
/* package */ class RequestBody extends BaseConfig {
    /**
     * org.json drops a key put with a null value, so a null openId leaves "openid" out.
     */
    public String openId;
    public int os = 1;
    /**
     * Read once, when the instance is built.
     */
    public int platformApi = Build.VERSION.SDK_INT;
    public String version = "1.1.15";

    public RequestBody(String openId) {
        this.openId = openId;
    }

    @Override
    public String toJson() {
        String raw = "";
        try {
            // Starts from BaseConfig's "{}"; subclasses add their keys to this result, and "" is
            // returned on failure.
            JSONObject jsonObject = new JSONObject(super.toJson());
            jsonObject.put("openid", openId);
            jsonObject.put("os", os);
            jsonObject.put("platapi", platformApi);
            jsonObject.put("version", version);
            raw = jsonObject.toString();
        } catch (Exception e) {
            Logger.logError("Convert request body to json failed", e);
        }
        return raw;
    }
}
