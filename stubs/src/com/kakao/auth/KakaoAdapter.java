/* Stand-in for the Kakao SDK's host adapter (com.kakao.auth.KakaoAdapter). */
package com.kakao.auth;

public abstract class KakaoAdapter {
    public abstract IApplicationConfig getApplicationConfig();
}
