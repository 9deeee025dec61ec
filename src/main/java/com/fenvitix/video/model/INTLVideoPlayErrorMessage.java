/*
 * Serializes the code as a one-field JSON object, so errorCode 3 gives {"errorCode":3}.
 */
package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of event 14 (play error).
 */
public class INTLVideoPlayErrorMessage
{
    public int errorCode;

    public String toJSONString() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("errorCode", errorCode);
        return json.toString();
    }
}
