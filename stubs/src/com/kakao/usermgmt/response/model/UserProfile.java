/* Stand-in for the Kakao SDK's user profile (com.kakao.usermgmt.response.model.UserProfile). */
package com.kakao.usermgmt.response.model;

import java.util.Map;

public class UserProfile {
    private final long id;
    private final long serviceUserId;
    private final String nickname;
    private final String profileImagePath;
    private final String hashedTalkUserId;
    private final Map<String, String> properties;

    public UserProfile(long id, long serviceUserId, String nickname, String profileImagePath, String hashedTalkUserId, Map<String, String> properties) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.hashedTalkUserId = hashedTalkUserId;
        this.properties = properties;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getHashedTalkUserId() {
        return hashedTalkUserId;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return "UserProfile{id=" + id + ", serviceUserId=" + serviceUserId + ", nickname=" + nickname + "}";
    }
}
