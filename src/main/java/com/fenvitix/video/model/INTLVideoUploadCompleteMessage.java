package com.fenvitix.video.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of events 51 and 54 (upload finished). A null field is left out, so a failed album
 * pick carries only errorCode.
 */
public class INTLVideoUploadCompleteMessage
{
    public String filePath;
    public String uuid;
    public String fileId;
    public String region;
    public long errorCode;
    public String errorInfo;
    public String resizedFileId;

    public String toJSONString() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("filePath", filePath);
        json.put("uuid", uuid);
        json.put("fileId", fileId);
        json.put("region", region);
        json.put("errorCode", errorCode);
        json.put("errorInfo", errorInfo);
        json.put("resizedFileId", resizedFileId);
        return json.toString();
    }
}
