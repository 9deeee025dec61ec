package com.tencent.imsdk.sns.api;

import com.tencent.imsdk.sns.base.IMLoginResult;

/**
 * The login module's API as other modules see it: the latest successful login.
 */
public class IMLogin {
    private static IMLoginResult sLoginResult;

    /**
     * @return the latest successful login, or null before any
     */
    public static IMLoginResult getLoginResult() {
        return sLoginResult;
    }

    /**
     * Kept by the login plug-ins' base after each successful login.
     */
    public static void setLoginResult(IMLoginResult loginResult) {
        sLoginResult = loginResult;
    }
}
