package com.fenvitix.video;

import java.io.File;

public class INTLVideoUtils
{
    /**
     * Free bytes where the module keeps its videos (the app's external files folder), or 0 without
     * an activity.
     */
    public static long getAvailableDeviceSpace()
    {
        if (INTLVideoSdk.GetSavedActivity() == null) {
            return 0;
        }
        File dir = INTLVideoSdk.GetSavedActivity().getExternalFilesDir(null);
        return dir == null ? 0 : dir.getUsableSpace();
    }
}
