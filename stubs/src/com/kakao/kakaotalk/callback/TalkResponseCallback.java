/* Stand-in for the Kakao SDK's KakaoTalk callback (com.kakao.kakaotalk.callback.TalkResponseCallback). */
package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {
    public abstract void onNotKakaoTalkUser();
}
