package com.tencent.imsdk.zalvovan.login;

/**
 * Holds the player ID and game token from the latest successful sign-in; ZalvovanLogin reads the
 * fields directly.
 */
final class ZalvovanLoginSrv {

    String mPlayerID;
    String mGameToken;

    private ZalvovanLoginSrv() {
    }

    ZalvovanLoginSrv(String playerID, String gameToken) {
        mPlayerID = playerID;
        mGameToken = gameToken;
    }
}
