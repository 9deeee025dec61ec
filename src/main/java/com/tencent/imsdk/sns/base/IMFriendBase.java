package com.tencent.imsdk.sns.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;

/**
 * Base of the friend plug-ins that the friend module creates by channel name and then calls.
 */
public abstract class IMFriendBase {
    protected Context mCurCtx;

    public boolean initialize(Context context) {
        mCurCtx = context;
        return context != null;
    }

    public abstract void invite(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendMessage(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendText(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendImage(IMFriendContent content, IMCallback<IMFriendResult> callback);
}
