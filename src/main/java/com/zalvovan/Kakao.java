/*
 * Exposes the platform's Kakao requests as static calls that look up the Kakao channel plug-in by
 * name in ChannelManager and hand the listener on to it. When that lookup gives null, each call
 * logs an error and answers the listener at once, on the calling thread, with a NOT_SUPPORTED
 * result and empty values: an empty KakaoProfile or two empty lists. KakaoProfile wraps whichever
 * Kakao SDK object a profile was built from and resolves each field by checking its sources in a
 * fixed order.
 */
package com.zalvovan;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.kakao.KakaoImplVer2;

import java.util.ArrayList;
import java.util.List;

/**
 * The Kakao calls of the platform. Each hands on to the Kakao channel plug-in; while that
 * channel is not registered (no session, or no Kakao configuration) the listener gets
 * NOT_SUPPORTED.
 */
public class Kakao {
    /**
     * Tag for the error line that notRegistered writes.
     */
    private static final String TAG = Kakao.class.getName();

    /**
     * Common super-type with no methods, so the listeners below can be handled as one type.
     */
    public interface ResponseListener {
    }

    public interface RequestMyProfileListener extends ResponseListener {
        void onReceived(Result result, KakaoProfile profile);
    }

    public interface RequestTalkProfileListener extends ResponseListener {
        void onReceived(Result result, KakaoProfile profile);
    }

    public interface RequestFriendsListener extends ResponseListener {
        /**
         * On the not-registered path both lists are fresh, empty ArrayLists rather than null.
         */
        void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
    }

    public interface SendMessageListener extends ResponseListener {
        void onSend(Result result);
    }

    public interface PostStoryListener extends ResponseListener {
        void onPost(Result result);
    }

    public interface UnregisterListener extends ResponseListener {
        void onUnregister(Result result);
    }

    public static void requestTalkProfile(RequestTalkProfileListener listener) {
        // Looked up on every call, so a plug-in registered later by createSession is found without
        // restarting.
        KakaoImplVer2 kakao = channel();
        if (kakao == null) {
            // An empty profile rather than null, so callers can use its getters; on it each getter
            // returns null and getMessageBlocked returns false.
            listener.onReceived(notRegistered(), new KakaoProfile());
        } else {
            kakao.requestTalkProfile(listener);
        }
    }

    public static void requestFriends(RequestFriendsListener listener) {
        KakaoImplVer2 kakao = channel();
        if (kakao == null) {
            // Two separate empty lists, so a caller that adds to one does not change the other.
            listener.onReceived(notRegistered(), new ArrayList<KakaoProfile>(), new ArrayList<KakaoProfile>());
        } else {
            kakao.requestFriends(listener);
        }
    }

    public static void unregister(UnregisterListener listener) {
        KakaoImplVer2 kakao = channel();
        if (kakao == null) {
            listener.onUnregister(notRegistered());
        } else {
            // The plug-in gets the application context that ActivityManager took from the activity
            // given to createSession; before that, this context is null.
            kakao.unregister(ActivityManager.getInstance().getApplicationContext(), listener);
        }
    }

    private static KakaoImplVer2 channel() {
        // Null when registerChannels did not keep the plug-in. The cast holds because
        // registerChannels only ever puts KakaoImplVer2's instance in the map.
        return (KakaoImplVer2) ChannelManager.getInstance().getChannel("Kakao");
    }

    private static Result notRegistered() {
        // Logged once for every call that reaches the not-registered path.
        Log.e(TAG, "Kakao channel is not registered");
        return new Result(Result.NOT_SUPPORTED, "Kakao channel is not registered");
    }

    /**
     * A Kakao user: the player's own profile (from a UserProfile, with the KakaoTalk profile when
     * there is one) or a friend (from a FriendInfo). The Kakao ID is the service user ID, the key
     * the auth server knows the channel account by.
     */
    public static class KakaoProfile {
        /**
         * The constructors set at most one of userProfile and friendInfo; the no-argument
         * constructor sets neither.
         */
        private UserProfile userProfile;
        private FriendInfo friendInfo;
        /**
         * Set only through setKakaoTalkProfile after construction. When present, it wins for the
         * nickname and the image.
         */
        private KakaoTalkProfile kakaoTalkProfile;
        /**
         * Filled in by the caller; never derived from the Kakao objects.
         */
        private String playerID;

        public KakaoProfile() {
        }

        public KakaoProfile(UserProfile userProfile) {
            this.userProfile = userProfile;
        }

        public KakaoProfile(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setKakaoTalkProfile(KakaoTalkProfile kakaoTalkProfile) {
            this.kakaoTalkProfile = kakaoTalkProfile;
        }

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }

        /**
         * Takes userProfile first, then friendInfo, else null. A profile holding both reports the
         * UserProfile's ID.
         */
        public String getKakaoID() {
            if (userProfile != null) {
                return String.valueOf(userProfile.getServiceUserId());
            }
            return friendInfo == null ? null : String.valueOf(friendInfo.getServiceUserId());
        }

        /**
         * Same order as getKakaoID, but with the objects' own IDs rather than their service user
         * IDs.
         */
        public String getKakaoGameID() {
            if (userProfile != null) {
                return String.valueOf(userProfile.getId());
            }
            return friendInfo == null ? null : String.valueOf(friendInfo.getId());
        }

        /**
         * Order: KakaoTalk profile, then UserProfile, then FriendInfo. A player's profile with a
         * KakaoTalk profile set returns the KakaoTalk nickname, even when its UserProfile has
         * another one.
         */
        public String getNickname() {
            if (kakaoTalkProfile != null) {
                return kakaoTalkProfile.getNickName();
            }
            if (userProfile != null) {
                return userProfile.getNickname();
            }
            return friendInfo == null ? null : friendInfo.getProfileNickname();
        }

        /**
         * Same order as getNickname. A friend only gives its thumbnail image.
         */
        public String getProfileImageURL() {
            if (kakaoTalkProfile != null) {
                return kakaoTalkProfile.getProfileImageUrl();
            }
            if (userProfile != null) {
                return userProfile.getProfileImagePath();
            }
            return friendInfo == null ? null : friendInfo.getProfileThumbnailImage();
        }

        /**
         * Ignores the KakaoTalk profile; it reads only the UserProfile and then the FriendInfo.
         */
        public String getHashedUserKey() {
            if (userProfile != null) {
                return userProfile.getHashedTalkUserId();
            }
            return friendInfo == null ? null : friendInfo.getHashedTalkUserId();
        }

        public boolean getMessageBlocked() {
            // Friend profiles always give false. The property is compared case-insensitively, so
            // "TRUE" counts, while a missing property compares against null and gives false.
            return userProfile != null && "true".equalsIgnoreCase(userProfile.getProperty("msg_blocked"));
        }

        @Override
        public String toString() {
            // Uses the getters, so nickname and kakaoID follow the same source order as above.
            return "KakaoProfile{playerID=" + playerID + ", kakaoID=" + getKakaoID() + ", nickname=" + getNickname() + "}";
        }
    }
}
