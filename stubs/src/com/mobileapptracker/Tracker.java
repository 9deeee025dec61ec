/*
 * Stand-in for MobileAppTracking's install-referrer receiver (com.mobileapptracker.Tracker), a
 * tracking library that is not on Maven Central. It records and prints the referrer it is given.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker extends BroadcastReceiver {
    /** Every referrer received, in order. */
    public static final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        referrers.add(referrer);
        System.out.println("MobileAppTracking referrer " + referrer);
    }
}
