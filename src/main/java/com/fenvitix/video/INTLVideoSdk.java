package com.fenvitix.video;

import android.app.Activity;
import android.content.Intent;

import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.unity3d.player.UnityPlayer;

/**
 * Entry of the video module. It keeps the game's activity and the one INTLVideoManager, which
 * the native layer takes from here and calls. Once the manager is initialized it calls
 * SetINTLVideoManager, and from then on the activity's results are handed to it.
 */
public class INTLVideoSdk
{
    private static INTLVideoManager sVideoManager;
    private static boolean sVideoManagerSet = false;

    public static INTLVideoManager GetINTLVideoManager()
    {
        if (sVideoManager == null) {
            sVideoManager = new INTLVideoManager();
        }
        return sVideoManager;
    }

    /**
     * The activity that hosts the game.
     */
    public static Activity GetSavedActivity()
    {
        return UnityPlayer.currentActivity;
    }

    public static void SetINTLVideoManager()
    {
        sVideoManagerSet = true;
    }

    /**
     * Called by the main activity. Screen capture answers (codes 100/101) go to the recorder, and
     * the album pick (code 1) to the manager.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (!sVideoManagerSet) {
            return;
        }
        IGmeVideoScreenRecordControl.setActivityResult(activity, requestCode, resultCode, data);
        sVideoManager.setActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (sVideoManagerSet) {
            sVideoManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
