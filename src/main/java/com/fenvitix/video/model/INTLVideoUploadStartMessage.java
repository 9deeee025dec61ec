package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of events 50 and 53 (upload started). A null field is left out.
 */
public class INTLVideoUploadStartMessage
{
    public String filePath;
    public String uuid;

    public String toJSONString() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("filePath", filePath);
        json.put("uuid", uuid);
        return json.toString();
    }
}
