/* Stand-in for the KakaoStory callback (com.kakao.kakaostory.callback.StoryResponseCallback). */
package com.kakao.kakaostory.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class StoryResponseCallback<T> extends ApiResponseCallback<T> {
    public abstract void onNotKakaoStoryUser();
}
