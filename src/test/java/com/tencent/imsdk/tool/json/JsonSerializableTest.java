package com.tencent.imsdk.tool.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.IMResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JSON contract of the SDK objects sent to Unity: superclass fields, lists, nulls, and the
 * text of one class read back by another class's String constructor.
 */
public class JsonSerializableTest {

    public static class Profile extends JsonSerializable {
        @JsonProp(name = "nickname")
        public String nickname;
        @JsonProp(name = "messageBlocked")
        public boolean messageBlocked;

        public Profile(String nickname, boolean messageBlocked) {
            this.nickname = nickname;
            this.messageBlocked = messageBlocked;
        }

        public Profile(JSONObject json) throws JSONException {
            super(json);
        }
    }

    public static class FriendsResult extends IMResult {
        @JsonList(type = "com.tencent.imsdk.tool.json.JsonSerializableTest$Profile")
        @JsonProp(name = "registeredFriendList")
        public List<Profile> registeredFriendList;
        @JsonList(type = "com.tencent.imsdk.tool.json.JsonSerializableTest$Profile")
        @JsonProp(name = "invitableFriendList")
        public List<Profile> invitableFriendList;
        @JsonProp(name = "playerIDChanged")
        public boolean playerIDChanged;
        public String notSent;

        public FriendsResult(IMResult base) {
            retCode = base.retCode;
            retMsg = base.retMsg;
            imsdkRetCode = base.imsdkRetCode;
            imsdkRetMsg = base.imsdkRetMsg;
        }

        public FriendsResult(String json) throws JSONException {
            super(json);
        }
    }

    @Test
    public void subclassCarriesSuperclassFieldsAndOtherClassesReadThemBack() throws JSONException {
        FriendsResult sent = new FriendsResult(new IMResult(1, 1));
        sent.thirdRetCode = 7;
        sent.playerIDChanged = true;
        sent.notSent = "x";
        String text = sent.toUnityString();

        JSONObject json = new JSONObject(text);
        assertEquals(1, json.getInt("retCode"));
        assertEquals(sent.retMsg, json.getString("retMsg"));
        assertEquals(7, json.getInt("thirdRetCode"));
        assertTrue(json.getBoolean("playerIDChanged"));
        assertFalse(json.has("notSent"));
        assertEquals(text, sent.toJSONString());

        IMResult base = new IMResult(text);
        assertEquals(1, base.imsdkRetCode);
        assertEquals(sent.imsdkRetMsg, base.imsdkRetMsg);
        assertEquals(7, base.thirdRetCode);
        FriendsResult back = new FriendsResult(text);
        assertTrue(back.playerIDChanged);
        assertEquals(sent.retMsg, back.retMsg);
    }

    @Test
    public void listFieldsGoOutAsArraysOfObjectsAndComeBackAsElements() throws JSONException {
        FriendsResult sent = new FriendsResult(new IMResult(1, 1));
        sent.registeredFriendList = Arrays.asList(new Profile("kim", true), new Profile("lee", false));
        sent.invitableFriendList = new ArrayList<Profile>();

        JSONObject json = sent.toJSONObject();
        JSONArray registered = json.getJSONArray("registeredFriendList");
        assertEquals(2, registered.length());
        assertEquals("lee", registered.getJSONObject(1).getString("nickname"));
        assertTrue(registered.getJSONObject(0).getBoolean("messageBlocked"));
        assertEquals(0, json.getJSONArray("invitableFriendList").length());

        FriendsResult back = new FriendsResult(json.toString());
        assertEquals(2, back.registeredFriendList.size());
        assertEquals("kim", back.registeredFriendList.get(0).nickname);
        assertTrue(back.registeredFriendList.get(0).messageBlocked);
        assertFalse(back.registeredFriendList.get(1).messageBlocked);
        assertTrue(back.invitableFriendList.isEmpty());
    }

    @Test
    public void nullFieldsAreLeftOutAndJsonNullReadsAsNull() throws JSONException {
        FriendsResult sent = new FriendsResult(new IMResult(3, null, 11, null));
        JSONObject json = new JSONObject(sent.toUnityString());
        assertEquals(3, json.getInt("retCode"));
        assertFalse(json.has("retMsg"));
        assertFalse(json.has("registeredFriendList"));

        FriendsResult back = new FriendsResult("{\"retCode\":3,\"retMsg\":null,\"registeredFriendList\":null,\"unknown\":1}");
        assertEquals(3, back.retCode);
        assertNull(back.retMsg);
        assertNull(back.registeredFriendList);
    }
}
