/* Stand-in for the Kakao SDK's friends page (com.kakao.friends.response.FriendsResponse). */
package com.kakao.friends.response;

import com.kakao.friends.response.model.FriendInfo;

import java.util.List;

public class FriendsResponse {
    private final List<FriendInfo> friendInfoList;
    private final int totalCount;

    public FriendsResponse(List<FriendInfo> friendInfoList, int totalCount) {
        this.friendInfoList = friendInfoList;
        this.totalCount = totalCount;
    }

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "FriendsResponse{totalCount=" + totalCount + ", friends=" + friendInfoList + "}";
    }
}
