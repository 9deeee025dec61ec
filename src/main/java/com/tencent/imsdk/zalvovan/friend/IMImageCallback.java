package com.tencent.imsdk.zalvovan.friend;

/**
 * Called once with the URL of an image to send, or null when there is none.
 */
interface IMImageCallback {
    void onComplete(String imageUrl);
}
