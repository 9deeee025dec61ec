package com.tencent.imsdk.zalvovan.friend;

import java.util.Map;

/**
 * The Kakao message template id and its arguments, read from IMFriendContent.extraJson.
 */
class KakaoFriendRequestInfo {
    String templateID;
    Map<String, String> map;

    KakaoFriendRequestInfo(String templateID, Map<String, String> map) {
        this.templateID = templateID;
        this.map = map;
    }
}
