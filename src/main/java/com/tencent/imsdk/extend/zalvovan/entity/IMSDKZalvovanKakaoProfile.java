/*
 * Holds the current Kakao player's profile as public fields that JsonSerializable maps to JSON
 * through their @JsonProp names. It can be built empty, parsed from a JSON string or object (both
 * may throw JSONException), or copied from a Kakao.KakaoProfile.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import com.zalvovan.Kakao;
import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKZalvovanKakaoProfile extends JsonSerializable {

    @JsonProp(name = "playerID")
    public String playerID;
    @JsonProp(name = "kakaoID")
    public String kakaoID;
    @JsonProp(name = "kakaoGameID")
    public String kakaoGameID;
    @JsonProp(name = "nickname")
    public String nickname;
    @JsonProp(name = "profileImageURL")
    public String profileImageURL;
    @JsonProp(name = "hashedUserKey")
    public String hashedUserKey;
    @JsonProp(name = "messageBlocked")
    public boolean messageBlocked;

    public IMSDKZalvovanKakaoProfile(){
    }

    public IMSDKZalvovanKakaoProfile(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public IMSDKZalvovanKakaoProfile(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public IMSDKZalvovanKakaoProfile(Kakao.KakaoProfile profile) {
        this.playerID = profile.getPlayerID();
        // The ID is taken straight from the profile getter. The friend profile type takes it from
        // ExtendZalvovanManager instead, so the two types may hold different IDs for the same
        // person.
        this.kakaoID = profile.getKakaoID();
        this.kakaoGameID = profile.getKakaoGameID();
        // The same seven fields as the friend profile are filled, only in a different order; the
        // order has no effect because each getter is independent.
        this.messageBlocked = profile.getMessageBlocked();


        this.nickname = profile.getNickname();
        this.profileImageURL = profile.getProfileImageURL();
        this.hashedUserKey = profile.getHashedUserKey();
    }

}
