package com.tencent.imsdk.sns.base;

/**
 * What the game asks a friend plug-in to send: the message type (0/1 text, 2/3 link, 4/5 image),
 * the receiver's user id, a JSON string of extras ({"templateID":..,"templateContent":{..}}) and an
 * optional image path or URL.
 */
public class IMFriendContent {
    public int type;
    public String user;
    public String extraJson;
    public String imagePath;
}
