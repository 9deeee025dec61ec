/*
 * Tells whether the running Android version is API level 21 or later.
 */
package com.lorriria.video.sdk.utils;

import android.os.Build;

public class DeviceInfo
{
    /**
     * Screen capture (MediaProjection) needs Android 5.0.
     */
    public static boolean checkSystemVersion()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
