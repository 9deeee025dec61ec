/*
 * Stand-in for the Kakao game SDK's API (com.kakao.game.GameAPI). It answers at once (the profile
 * after KakaoStandIn.latency) from the
 * device's Kakao account and friends (KakaoStandIn) and the login session: profile, sign-up,
 * friends, messages, story, image upload, unlink, logout and the message-block dialog. Each sent
 * message, story and upload is printed as a "Kakao ..." line.
 */
package com.kakao.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.kakao.KakaoStandIn;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAPI {
    public static final int SESSION_CLOSED = -401;

    public static void requestMe(final MeResponseCallback callback) {
        if (KakaoStandIn.latency > 0) {
            // a slow service: the answer comes that much later on the main thread
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerMe(callback);
                }
            }, KakaoStandIn.latency);
        } else {
            answerMe(callback);
        }
    }

    private static void answerMe(MeResponseCallback callback) {
        if (signedUp(callback)) {
            Map<String, String> properties = new HashMap<>();
            properties.put("msg_blocked", String.valueOf(KakaoStandIn.messageBlocked));
            callback.onSuccess(new UserProfile(KakaoStandIn.userId, KakaoStandIn.userId, KakaoStandIn.nickname,
                    KakaoStandIn.profileImage, KakaoStandIn.hash(String.valueOf(KakaoStandIn.userId)), properties));
        }
    }

    public static void requestSignUp(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        if (opened(callback)) {
            KakaoStandIn.signedUp = true;
            callback.onSuccess(KakaoStandIn.userId);
        }
    }

    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        if (signedUp(callback)) {
            callback.onSuccess(new KakaoTalkProfile(KakaoStandIn.nickname, KakaoStandIn.profileImage));
        }
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        friends(callback, true, context.offset, context.limit);
    }

    public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback, InvitableFriendContext context) {
        friends(callback, false, context.offset, context.limit);
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "game message", friendInfo, templateId, args);
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args, Bitmap image) {
        send(callback, "image message " + image.getWidth() + "x" + image.getHeight(), friendInfo, templateId, args);
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "invite message", friendInfo, templateId, args);
    }

    public static void requestSendNewGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "game message", friendInfo, templateId, args);
    }

    public static void requestSendNewInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        send(callback, "invite message", friendInfo, templateId, args);
    }

    public static void requestPostStory(ResponseCallback<Boolean> callback, String templateId, String content) {
        if (opened(callback)) {
            System.out.println("Kakao story " + templateId + " '" + content + "'");
            callback.onSuccess(true);
        }
    }

    /** The uploaded image's address; the upload needs an open session and a readable file. */
    public static ImageUploadResponse requestGameImageUpload(File file) throws IOException {
        if (!Session.getCurrentSession().isOpened()) {
            throw new IOException("session is closed");
        }
        if (!file.canRead()) {
            throw new IOException("cannot read " + file);
        }
        System.out.println("Kakao upload " + file.getName() + " " + file.length() + " bytes");
        return new ImageUploadResponse(file.toURI().toString());
    }

    /** The account leaves the app: it is no longer signed up and its session closes. */
    public static void requestUnlink(UnLinkResponseCallback callback) {
        if (signedUp(callback)) {
            KakaoStandIn.signedUp = false;
            Session.getCurrentSession().close();
            callback.onSuccess(KakaoStandIn.userId);
        }
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    /** The dialog where the user sets whether to take game messages; true once shown. */
    public static void showMessageBlockDialog(Activity activity, ResponseCallback<Boolean> callback) {
        if (opened(callback)) {
            System.out.println("Kakao message block dialog, blocked " + KakaoStandIn.messageBlocked);
            callback.onSuccess(activity != null && !activity.isFinishing());
        }
    }

    private static void friends(ResponseCallback<FriendsResponse> callback, boolean registered, int offset, int limit) {
        if (!opened(callback)) {
            return;
        }
        List<FriendInfo> all = new ArrayList<>();
        for (FriendInfo friend : KakaoStandIn.friends) {
            if (friend.isAppRegistered() == registered) {
                all.add(friend);
            }
        }
        List<FriendInfo> page = new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
        callback.onSuccess(new FriendsResponse(page, all.size()));
    }

    private static void send(TalkResponseCallback<Boolean> callback, String kind, FriendInfo friendInfo, String templateId, Map<String, String> args) {
        if (signedUp(callback)) {
            if (!KakaoStandIn.talkUser) {
                callback.onNotKakaoTalkUser();
                return;
            }
            System.out.println("Kakao " + kind + " to " + friendInfo.getProfileNickname() + " template " + templateId + " " + args);
            callback.onSuccess(KakaoStandIn.delivers);
        }
    }

    private static boolean opened(ResponseCallback<?> callback) {
        if (Session.getCurrentSession().isOpened()) {
            return true;
        }
        ErrorResult errorResult = new ErrorResult(SESSION_CLOSED, "session is closed");
        if (callback instanceof ApiResponseCallback) {
            ((ApiResponseCallback<?>) callback).onSessionClosed(errorResult);
        } else {
            callback.onFailure(errorResult);
        }
        return false;
    }

    private static boolean signedUp(ApiResponseCallback<?> callback) {
        if (!opened(callback)) {
            return false;
        }
        if (!KakaoStandIn.signedUp) {
            callback.onNotSignedUp();
            return false;
        }
        return true;
    }
}
