/*
 * Pairs an IMResult with one Kakao profile; the no-argument constructor leaves both null.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import com.tencent.imsdk.IMResult;

public class IMSDKZalvovanKakaoProfileResult {
    public IMResult mResult;
    public IMSDKZalvovanKakaoProfile mProfile;

    public IMSDKZalvovanKakaoProfileResult(){

    }

    public IMSDKZalvovanKakaoProfileResult(IMResult imResult, IMSDKZalvovanKakaoProfile profile){
        this.mResult = imResult;
        this.mProfile = profile;
    }
}
