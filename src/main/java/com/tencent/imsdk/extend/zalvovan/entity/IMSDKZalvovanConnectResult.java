/*
 * Holds an IMResult together with a flag for whether the player ID changed; the no-argument
 * constructor leaves the result null and the flag false.
 */
package com.tencent.imsdk.extend.zalvovan.entity;

import com.tencent.imsdk.IMResult;

public class IMSDKZalvovanConnectResult {

    public IMResult mResult;
    public boolean mPlayerIDChanged;

    public IMSDKZalvovanConnectResult(){

    }

    public IMSDKZalvovanConnectResult(IMResult result, boolean playerIDChanged){

        this.mPlayerIDChanged = playerIDChanged;
        this.mResult = result;
    }

}
