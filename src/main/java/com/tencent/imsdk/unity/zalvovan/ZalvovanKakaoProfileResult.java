/*
 * Carries a Kakao profile reply to Unity, copying each profile field next to the base result
 * fields so each sits under its own JsonProp key.
 */
package com.tencent.imsdk.unity.zalvovan;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfile;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanKakaoProfileResult extends IMResult {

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

    /**
     * A primitive, so it reads false whenever no profile was copied in.
     */
    @JsonProp(name = "messageBlocked")
    public boolean messageBlocked;

    public ZalvovanKakaoProfileResult(JSONObject json) throws JSONException {
        super(json);
    }

    public ZalvovanKakaoProfileResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Copies the base fields only; the profile strings stay null and messageBlocked stays false.
     */
    public ZalvovanKakaoProfileResult(IMResult baseResult) {
        this.retCode = baseResult.retCode;
        this.retMsg = baseResult.retMsg;
        this.imsdkRetCode = baseResult.imsdkRetCode;
        this.imsdkRetMsg = baseResult.imsdkRetMsg;
        this.thirdRetCode = baseResult.thirdRetCode;
        this.thirdRetMsg = baseResult.thirdRetMsg;
        this.retExtraJson = baseResult.retExtraJson;
    }

    /**
     * kakaoProfile is read directly, so a null profile throws NullPointerException rather than
     * JSONException.
     */
    public ZalvovanKakaoProfileResult(IMResult baseResult, IMSDKZalvovanKakaoProfile kakaoProfile) {
        this.retCode = baseResult.retCode;
        this.retMsg = baseResult.retMsg;
        this.imsdkRetCode = baseResult.imsdkRetCode;
        this.imsdkRetMsg = baseResult.imsdkRetMsg;
        this.thirdRetCode = baseResult.thirdRetCode;
        this.thirdRetMsg = baseResult.thirdRetMsg;
        this.retExtraJson = baseResult.retExtraJson;
        this.playerID = kakaoProfile.playerID;
        this.kakaoID = kakaoProfile.kakaoID;
        this.kakaoGameID = kakaoProfile.kakaoGameID;
        this.nickname = kakaoProfile.nickname;
        this.profileImageURL = kakaoProfile.profileImageURL;
        this.hashedUserKey = kakaoProfile.hashedUserKey;
        this.messageBlocked = kakaoProfile.messageBlocked;
    }
}
