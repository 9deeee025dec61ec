/*
 * Writes one info-level line per plug-in event through the shared Log class under one fixed tag: a
 * new plug-in version with its channel and game code, or a profile, friends, message or story call
 * with its channel code. No state is kept between calls.
 */
package com.zalvovan.kakao;

import com.zalvovan.Log;

/**
 * Usage log of the Kakao plug-in: new plug-in versions and the Kakao calls made.
 */
public class KakaoLog {
    private static final String TAG = "ZalvovanS.KakaoLog";

    public static void sendNewVersion(String channel, String channelVersion, String gameCode) {
        Log.i(TAG, "newVersion channel=" + channel + " channelVersion=" + channelVersion + " gameCode=" + gameCode);
    }

    public static void requestMyProfile(String channelCode) {
        Log.i(TAG, "requestMyProfile channelCode=" + channelCode);
    }

    public static void requestFriends(String channelCode, int appBuddyCount, int buddyCount) {
        Log.i(TAG, "requestFriends channelCode=" + channelCode + " appBuddy=" + appBuddyCount + " buddy=" + buddyCount);
    }

    public static void sendMessage(String channelCode, String kakaoID) {
        Log.i(TAG, "sendMessage channelCode=" + channelCode + " kakaoID=" + kakaoID);
    }

    public static void postStory(String channelCode) {
        Log.i(TAG, "postStory channelCode=" + channelCode);
    }
}
