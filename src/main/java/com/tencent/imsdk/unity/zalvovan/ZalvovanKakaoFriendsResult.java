/*
 * Carries a Kakao friends reply to Unity: the base result fields plus two friend lists, each
 * annotated so the JSON tooling knows the key and the element type.
 */
package com.tencent.imsdk.unity.zalvovan;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile;
import com.tencent.imsdk.tool.json.JsonList;
import com.tencent.imsdk.tool.json.JsonProp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanKakaoFriendsResult extends IMResult {

    /**
     * The element class is named by its full name in a string, so moving or renaming
     * IMSDKZalvovanKakaoFriendProfile means changing this string and the one below.
     */
    @JsonList(type = "com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile")
    @JsonProp(name = "registeredFriendList")
    public List<IMSDKZalvovanKakaoFriendProfile> registeredFriendList;

    @JsonList(type = "com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile")
    @JsonProp(name = "invitableFriendList")
    public List<IMSDKZalvovanKakaoFriendProfile> invitableFriendList;

    public ZalvovanKakaoFriendsResult(JSONObject json) throws JSONException {
        super(json);
    }

    public ZalvovanKakaoFriendsResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Copies the base fields only; both lists stay null.
     */
    public ZalvovanKakaoFriendsResult(IMResult baseResult) {
        this.retCode = baseResult.retCode;
        this.retMsg = baseResult.retMsg;
        this.imsdkRetCode = baseResult.imsdkRetCode;
        this.imsdkRetMsg = baseResult.imsdkRetMsg;
        this.thirdRetCode = baseResult.thirdRetCode;
        this.thirdRetMsg = baseResult.thirdRetMsg;
        this.retExtraJson = baseResult.retExtraJson;
    }

    /**
     * The lists are stored as given, not copied, so later changes by the caller show up here; null
     * lists are accepted as they are.
     */
    public ZalvovanKakaoFriendsResult(IMResult baseResult, List<IMSDKZalvovanKakaoFriendProfile> registeredFriends, List<IMSDKZalvovanKakaoFriendProfile> invitableFriends) {
        this.retCode = baseResult.retCode;
        this.retMsg = baseResult.retMsg;
        this.imsdkRetCode = baseResult.imsdkRetCode;
        this.imsdkRetMsg = baseResult.imsdkRetMsg;
        this.thirdRetCode = baseResult.thirdRetCode;
        this.thirdRetMsg = baseResult.thirdRetMsg;
        this.retExtraJson = baseResult.retExtraJson;
        this.registeredFriendList = registeredFriends;
        this.invitableFriendList = invitableFriends;
    }
}
