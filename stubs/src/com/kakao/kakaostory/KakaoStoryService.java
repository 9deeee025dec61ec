/* Stand-in for the KakaoStory API (com.kakao.kakaostory.KakaoStoryService): posts a text note. */
package com.kakao.kakaostory;

import com.kakao.KakaoStandIn;
import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;

public class KakaoStoryService {
    private static int count;

    /**
     * Unlike the SDK, which sends the note to KakaoStory, this only prints it and answers at once
     * with an id of userId.count.
     */
    public static void requestPostNote(StoryResponseCallback<MyStoryInfo> callback, String content) {
        if (!Session.getCurrentSession().isOpened()) {
            callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
        } else if (!KakaoStandIn.signedUp) {
            callback.onNotSignedUp();
        } else if (!KakaoStandIn.storyUser) {
            callback.onNotKakaoStoryUser();
        } else {
            count++;
            System.out.println("KakaoStory note " + count + " '" + content + "'");
            callback.onSuccess(new MyStoryInfo(KakaoStandIn.userId + "." + count, content));
        }
    }
}
