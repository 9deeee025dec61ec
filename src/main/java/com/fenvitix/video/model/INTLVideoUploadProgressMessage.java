package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of events 52 and 55 (upload progress). A null field is left out.
 */
public class INTLVideoUploadProgressMessage
{
    public String filePath;
    public String uuid;
    public long uploadBytes;
    public long totalBytes;

    public String toJSONString() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("filePath", filePath);
        json.put("uuid", uuid);
        json.put("uploadBytes", uploadBytes);
        json.put("totalBytes", totalBytes);
        return json.toString();
    }
}
