/* Stand-in for the Kakao SDK's friend (com.kakao.friends.response.model.FriendInfo). */
package com.kakao.friends.response.model;

import com.kakao.KakaoStandIn;

public class FriendInfo {
    private final long id;
    private final String uuid;
    private final String profileNickname;
    private final String profileThumbnailImage;
    private final boolean appRegistered;

    public FriendInfo(long id, String uuid, String profileNickname, String profileThumbnailImage, boolean appRegistered) {
        this.id = id;
        this.uuid = uuid;
        this.profileNickname = profileNickname;
        this.profileThumbnailImage = profileThumbnailImage;
        this.appRegistered = appRegistered;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return id;
    }

    public String getUUID() {
        return uuid;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public String getHashedTalkUserId() {
        return KakaoStandIn.hash(uuid);
    }

    public boolean isAppRegistered() {
        return appRegistered;
    }

    @Override
    public String toString() {
        return "FriendInfo{id=" + id + ", uuid=" + uuid + ", nickname=" + profileNickname + "}";
    }
}
