/*
 * Serializes the flag as a one-field JSON object: a grant gives {"result":true}, a refusal
 * {"result":false}.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of event 60 (album permission result).
 */
public class INTLVideoRequestAlbumPermissionCompleteMessage
{
    public boolean result;

    public String toJSONString() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("result", result);
        return json.toString();
    }
}
