package com.zalvovan.plugin;

import android.net.Uri;

/**
 * A plug-in that handles deep links: the session hands it the data of each intent the activity
 * receives.
 */
public interface IDeepLink {
    void onDeepLink(Uri data);
}
