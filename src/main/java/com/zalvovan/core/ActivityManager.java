package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the activity the session was created with (or last given), for plug-ins that need the
 * current activity or the application context.
 */
public class ActivityManager {
    private Activity activity;
    private Context applicationContext;

    private ActivityManager() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }
}
