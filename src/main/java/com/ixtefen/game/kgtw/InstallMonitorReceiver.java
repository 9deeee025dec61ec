/*
 * Passes every broadcast this receiver gets to three library receivers in turn, making a fresh
 * instance of each and handing all of them the same context and intent, so one registration feeds
 * them all.
 */
package com.ixtefen.game.kgtw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.kochava.android.tracker.lite.ReferralCapture;
import com.mobileapptracker.Tracker;

public class InstallMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("install_refer", "receiver get message to dispatch");
        // to Mobile App Tracking Lib
        Tracker mat = new Tracker();
        // The calls run one after another, so an exception thrown here would stop the later
        // receivers from seeing this intent.
        mat.onReceive(context, intent);

        // to Kochava Lib
        ReferralCapture kochava = new ReferralCapture();
        kochava.onReceive(context, intent);

        // Adjust
        AdjustReferrerReceiver adjust = new AdjustReferrerReceiver();
        adjust.onReceive(context, intent);
    }

}
