/*
 * Declares only the callback that receives an unread-message count result.
 */
package com.tencent.imsdk.feedback.base;

/**
 * Unread feedback messages.
 */
public interface IUnreadMessage {

    interface UnreadMessageListener {
        void getUnreadMessageCount(IMFeedbackResult result);
    }
}
