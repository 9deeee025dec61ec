/*
 * Stand-in for the Kakao SDK's login session (com.kakao.auth.Session). Opening it logs the
 * device's Kakao account (KakaoStandIn) in at once, or fails as the user cancels or when no
 * account is there; it then holds the access tokens.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.kakao.KakaoStandIn;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();
    private static int count;
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;
    private String refreshToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        KakaoException exception = null;
        if (KakaoStandIn.cancelLogin) {
            exception = new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "The user canceled the login");
        } else if (KakaoStandIn.userId == 0) {
            exception = new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "No Kakao account on the device");
        } else {
            count++;
            accessToken = "kakao-at-" + KakaoStandIn.userId + "-" + count;
            refreshToken = "kakao-rt-" + KakaoStandIn.userId + "-" + count;
        }
        // callbacks may remove themselves while called
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (exception == null) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(exception);
            }
        }
    }

    /** The login here needs no screen, so no activity result belongs to it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("KakaoSDK", "handleActivityResult " + requestCode + " " + resultCode);
        return false;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public void close() {
        accessToken = null;
        refreshToken = null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
