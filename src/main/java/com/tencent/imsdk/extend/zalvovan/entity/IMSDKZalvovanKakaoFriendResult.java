/*
 * Bundles an IMResult with two lists of friend profiles, one registered and one invitable. The
 * lists are stored by reference, so later changes to them show through here.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import com.tencent.imsdk.IMResult;

import java.util.List;

public class IMSDKZalvovanKakaoFriendResult {

    public IMResult mResult;

    public List<IMSDKZalvovanKakaoFriendProfile> mRegisteredFriends;
    public List<IMSDKZalvovanKakaoFriendProfile> mInvitableFriends;

    public IMSDKZalvovanKakaoFriendResult(){

    }

    /**
     * Either list may be passed as null; nothing here checks or replaces it.
     */
    public IMSDKZalvovanKakaoFriendResult(IMResult result, List<IMSDKZalvovanKakaoFriendProfile> registeredFriendList, List<IMSDKZalvovanKakaoFriendProfile> invitableFriendList){
        this.mResult = result;
        mRegisteredFriends = registeredFriendList;
        mInvitableFriends = invitableFriendList;
    }


}
