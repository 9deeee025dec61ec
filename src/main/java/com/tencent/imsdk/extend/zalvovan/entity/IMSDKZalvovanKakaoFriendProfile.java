/*
 * Holds one Kakao friend's profile as public fields that JsonSerializable maps to JSON through
 * their @JsonProp names. An instance can be built empty, parsed from a JSON string or object (both
 * may throw JSONException), or copied from a Kakao.KakaoProfile.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import com.zalvovan.Kakao;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON keys match IMSDKZalvovanKakaoProfile, so both types serialize to the same shape.
 */
public class IMSDKZalvovanKakaoFriendProfile extends JsonSerializable {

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

    public IMSDKZalvovanKakaoFriendProfile(){
    }

    public IMSDKZalvovanKakaoFriendProfile(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public IMSDKZalvovanKakaoFriendProfile(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    /**
     * The profile must be non-null, since every field is read through it. Each getter is called
     * once and its value stored as is, so later changes to the profile do not show here.
     */
    public IMSDKZalvovanKakaoFriendProfile(Kakao.KakaoProfile profile){

        this.playerID = profile.getPlayerID();
        // The ID comes from ExtendZalvovanManager.getKakaoUniqueID, not profile.getKakaoID() as
        // in IMSDKZalvovanKakaoProfile. Keep the two sources distinct when editing.
        this.kakaoID = ExtendZalvovanManager.getKakaoUniqueID(profile);
        this.kakaoGameID = profile.getKakaoGameID();
        this.nickname = profile.getNickname();
        this.profileImageURL = profile.getProfileImageURL();
        this.hashedUserKey = profile.getHashedUserKey();
        this.messageBlocked = profile.getMessageBlocked();
    }

}
