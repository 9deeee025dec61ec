package com.tencent.imsdk.zalvovan.login;

import com.zalvovan.Result;

/**
 * Receives the connected-channel sign-in result relayed from the Zalvovan session for one pending
 * login.
 */
public interface IMSDKZalvovanChannelSignInListener {

    /**
     * @param result the connected channel sign in result
     * @param channelID the connected channel id
     */
    public void onChannelSignIn(Result result, String channelID);
}
