/*
 * Exposes the extension as static calls that forward to the ExtendZalvovanManager singleton. Each
 * asynchronous request first takes a fresh tag under the lock and stores the listener current at
 * that moment under that tag. It then hands the manager an IMCallback whose success, cancel and
 * error paths all go to the matching tag callback. That callback looks up the stored listener and
 * invokes it. Cancel and error are turned into an IMResult through IMRetCode, with empty payloads
 * in place of real data. The remaining methods, including initialize, language and the activity
 * lifecycle hooks, pass straight through to the manager with no tag or listener.
 */
package com.tencent.imsdk.extend.zalvovan.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.tencent.imsdk.extend.zalvovan.entity.IMRetCode;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanConnectResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfile;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfileResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMSDKExtendZalvovan {

    // 内部消息监听
    protected static IMSDKExtendZalvovanListener currentListener;

    // 每次请求递增的标签，用于把异步回调对应到发起请求时的监听器
    protected static int listenerTag;
    /**
     * Maps request tags to listeners. Each request adds an entry, and its answer removes it (the
     * terms' entry stays, as the terms answer more than once). If no listener was set, a null
     * value is stored and that response is dropped. Synchronized, as answers come on other
     * threads.
     */
    protected static Map<Integer, IMSDKExtendZalvovanListener> listeners = Collections.synchronizedMap(new HashMap<Integer, IMSDKExtendZalvovanListener>());
    /**
     * Guards the increment of listenerTag and the put into listeners as one step, so two requests
     * started on different threads can't read the same tag value.
     */
    protected static final Object lock = new Object();

    /**
     * 设置响应回调，用于接收异步响应
     *
     * @param listener 消息监听器
     */
    public static void setListener(IMSDKExtendZalvovanListener listener) {
        // Only requests started after this call pick up the new listener, because each request
        // copies currentListener into the map when it starts. Passing null makes later responses
        // be dropped.
        currentListener = listener;
    }

    /**
     * 初始化框架
     *
     * @param activity 上下文
     */
    public static boolean initialize(Context activity) {
        // Returns the manager's boolean unchanged; this class keeps no state of its own about
        // initialization.
        return ExtendZalvovanManager.getInstance().initialize(activity);
    }

    /**
     * Each tag callback takes the listener stored for that tag and does nothing when it is
     * null.
     */
    protected static void disconnectCallback(int tag, IMResult result) {
        // remove, not get, so a tag's listener is handed out once; a second answer arriving for
        // the same tag finds null and is ignored.
        IMSDKExtendZalvovanListener listener = listeners.remove(tag);
        if (listener != null) {
            listener.onDisconnect(result);
        }
    }

    /**
     * playerIDChanged comes from the manager's result on success, but the cancel and error paths
     * pass true.
     */
    protected static void connectCallback(int tag, IMResult result, boolean playerIDChanged) {
        IMSDKExtendZalvovanListener listener = listeners.remove(tag);
        if (listener != null) {
            listener.onConnect(result, playerIDChanged);
        }
    }

    protected static void kakaoProfileCallback(int tag, IMResult result, IMSDKZalvovanKakaoProfile profile) {
        IMSDKExtendZalvovanListener listener = listeners.remove(tag);
        if (listener != null) {
            listener.onRequestKakaoProfile(result, profile);
        }
    }

    protected static void kakaoFriendsCallback(int tag, IMResult result, List<IMSDKZalvovanKakaoFriendProfile> registeredFriendList, List<IMSDKZalvovanKakaoFriendProfile> invitableFriendList) {
        IMSDKExtendZalvovanListener listener = listeners.remove(tag);
        if (listener != null) {
            listener.onRequestKakaoFriends(result, registeredFriendList, invitableFriendList);
        }
    }

    protected static void unregisterCallback(int tag, IMResult result) {
        IMSDKExtendZalvovanListener listener = listeners.remove(tag);
        if (listener != null) {
            listener.onUnregister(result);
        }
    }

    protected static void termsCallback(int tag, int status) {
        // Reads with get, so every onSuccess the manager sends for one showTerms tag reaches the
        // same listener. The showTerms cancel and error paths never call this.
        IMSDKExtendZalvovanListener listener = listeners.get(tag);
        if (listener != null) {
            listener.onShowTerms(status);
        }
    }

    protected static void messageBlockCallback(int tag, IMResult result) {
        IMSDKExtendZalvovanListener listener = listeners.remove(tag);
        if (listener != null) {
            listener.onMessageBlock(result);
        }
    }

    /**
     * 登入到频道
     *
     * @param channelId 登录频道 ID
     */
    public static void connectToChannel(int channelId) {

        final int thisTag;
        // Example: if the last request used tag 5, this one takes 6 and stores the current
        // listener under 6. The counter wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            // The listener is captured now, so a later setListener can't redirect this pending
            // response.
            listeners.put(thisTag, currentListener);
        }

        ExtendZalvovanManager.getInstance().connectToChannel(channelId, new IMCallback<IMSDKZalvovanConnectResult>() {
            @Override
            public void onSuccess(IMSDKZalvovanConnectResult data) {
                // thisTag is final so the anonymous callback can capture it and route the answer
                // back to the map entry made above.
                connectCallback(thisTag, data.mResult, data.mPlayerIDChanged);
            }

            @Override
            public void onCancel() {
                // A cancel has no result from the manager, so a cancel-type IMResult is built
                // here.
                connectCallback(thisTag, IMRetCode.buildForCancel(), true);
            }

            @Override
            public void onError(IMException error) {
                // IMRetCode.convert maps the exception to an IMResult, so the listener always
                // receives a result object rather than the exception.
                connectCallback(thisTag, IMRetCode.convert(error), true);
            }
        });
    }

    /**
     * 从频道登出
     *
     * @param channelID 登出频道 ID
     */
    public static void disconnectFromChannel(int channelID) {
        final int thisTag;
        // Same tag-and-capture step as connectToChannel; each request owns its own map entry.
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            listeners.put(thisTag, currentListener);
        }

        // The channel ID is passed through unchanged; every outcome ends in onDisconnect for this
        // tag.
        ExtendZalvovanManager.getInstance().disconnectFromChannel(channelID, new IMCallback<IMResult>() {
            @Override
            public void onSuccess(IMResult data) {
                disconnectCallback(thisTag, data);
            }

            @Override
            public void onCancel() {
                disconnectCallback(thisTag, IMRetCode.buildForCancel());
            }

            @Override
            public void onError(IMException error) {
                disconnectCallback(thisTag, IMRetCode.convert(error));
            }
        });
    }

    /**
     * 取消 Kakao 授权
     */
    public static void unregisterKakao() {
        final int thisTag;
        // Same tag-and-capture step; the entry is removed when unregisterCallback runs.
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            listeners.put(thisTag, currentListener);
        }

        ExtendZalvovanManager.getInstance().unregisterKakao(new IMCallback<IMResult>() {
            @Override
            public void onSuccess(IMResult data) {
                unregisterCallback(thisTag, data);
            }

            @Override
            public void onCancel() {
                unregisterCallback(thisTag, IMRetCode.buildForCancel());
            }

            @Override
            public void onError(IMException error) {
                unregisterCallback(thisTag, IMRetCode.convert(error));
            }
        });
    }

    /**
     * 显示条款
     */
    public static void showTerms() {
        final int thisTag;
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            // The entry is stored as for the other requests, but termsCallback never removes it.
            listeners.put(thisTag, currentListener);
        }

        ExtendZalvovanManager.getInstance().showTerms(new IMCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // The Integer status is unboxed to int when termsCallback is called.
                termsCallback(thisTag, data);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(IMException error) {

            }
        });
    }

    /**
     * 重置会话
     */
    public static void resetSession() {
        // Takes no tag and has no callback, so no listener is told when the reset finishes.
        ExtendZalvovanManager.getInstance().resetSession();
    }

    /**
     * 请求玩家的 kakao 基本信息
     */
    public static void requestKakaoProfile() {
        final int thisTag;
        // Same tag-and-capture step; the tag's listener receives exactly one profile answer.
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            listeners.put(thisTag, currentListener);
        }

        ExtendZalvovanManager.getInstance().requestKakaoProfile(new IMCallback<IMSDKZalvovanKakaoProfileResult>() {
            @Override
            public void onSuccess(IMSDKZalvovanKakaoProfileResult data) {
                kakaoProfileCallback(thisTag, data.mResult, data.mProfile);
            }

            @Override
            public void onCancel() {
                // A new empty profile is passed instead of null, so the listener can read the
                // profile object without a null check and must judge it by the result.
                kakaoProfileCallback(thisTag, IMRetCode.buildForCancel(), new IMSDKZalvovanKakaoProfile());
            }

            @Override
            public void onError(IMException error) {
                kakaoProfileCallback(thisTag, IMRetCode.convert(error), new IMSDKZalvovanKakaoProfile());
            }
        });
    }


    /**
     * 请求玩家的 kakao 好友信息
     */
    public static void requestKakaoFriends() {
        final int thisTag;
        // Same tag-and-capture step as the other requests.
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            listeners.put(thisTag, currentListener);
        }

        ExtendZalvovanManager.getInstance().requestKakaoFriends(new IMCallback<IMSDKZalvovanKakaoFriendResult>() {
            @Override
            public void onSuccess(IMSDKZalvovanKakaoFriendResult data) {
                // Both lists come from the manager result as given; registered friends first,
                // invitable friends second.
                kakaoFriendsCallback(thisTag, data.mResult, data.mRegisteredFriends, data.mInvitableFriends);
            }

            @Override
            public void onCancel() {
                // Fresh empty lists stand in for both friend groups, so the listener gets empty
                // lists, not null, on cancel.
                kakaoFriendsCallback(thisTag, IMRetCode.buildForCancel(), new ArrayList<IMSDKZalvovanKakaoFriendProfile>(), new ArrayList<IMSDKZalvovanKakaoFriendProfile>());
            }

            @Override
            public void onError(IMException error) {
                // Same empty-list fallback as cancel, with the result built from the error.
                kakaoFriendsCallback(thisTag, IMRetCode.convert(error), new ArrayList<IMSDKZalvovanKakaoFriendProfile>(), new ArrayList<IMSDKZalvovanKakaoFriendProfile>());
            }
        });
    }

    /**
     * 打开信息拦截对话框
     */
    public static void showMessageBlockDialog() {
        final int thisTag;
        // Same tag-and-capture step; messageBlockCallback removes the entry when the dialog
        // answers.
        synchronized (lock) {
            listenerTag = listenerTag + 1;
            thisTag = listenerTag;
            listeners.put(thisTag, currentListener);
        }

        ExtendZalvovanManager.getInstance().showMessageBlockDialog(new IMCallback<IMResult>() {
            @Override
            public void onSuccess(IMResult data) {
                messageBlockCallback(thisTag, data);
            }

            @Override
            public void onCancel() {
                // A cancel yields a cancel-type IMResult just like the other dialog outcomes, so
                // the listener always hears back once.
                messageBlockCallback(thisTag, IMRetCode.buildForCancel());
            }

            @Override
            public void onError(IMException error) {
                messageBlockCallback(thisTag, IMRetCode.convert(error));
            }
        });
    }

    /**
     * 设置 sdk 显示语言
     */
    public static void setLanguage(String language) {
        // Passed to the manager unchanged; this class does not check the language string.
        ExtendZalvovanManager.getInstance().setLanguage(language);
    }

    public static void onResume() {
        // This and the following lifecycle methods only forward to the manager; they touch no tags
        // or listeners.
        ExtendZalvovanManager.getInstance().onResume();
    }

    public static void onDestory() {
        // onDestory forwards to the manager's onDestroy.
        ExtendZalvovanManager.getInstance().onDestroy();
    }

    public static void onPause() {
        ExtendZalvovanManager.getInstance().onPause();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ExtendZalvovanManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        ExtendZalvovanManager.getInstance().onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        ExtendZalvovanManager.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onStop() {
        ExtendZalvovanManager.getInstance().onStop();
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code, permission names and grant results are forwarded unchanged.
        ExtendZalvovanManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
