/* Stand-in for the Kakao SDK's start (com.kakao.auth.KakaoSDK): it may be started once. */
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static class AlreadyInitializedException extends RuntimeException {
        AlreadyInitializedException() {
            super("KakaoSDK is already initialized");
        }
    }

    public static synchronized void init(KakaoAdapter kakaoAdapter) {
        if (adapter != null) {
            throw new AlreadyInitializedException();
        }
        adapter = kakaoAdapter;
    }
}
