/*
 * Opens deep links for the terms plug-in and builds the answer links it sends back to the asking
 * app. Each builder starts from the target: either a showResult address with its query cleared, or
 * the caller's host used as a URI scheme with the authority buylimit. It then appends the asking
 * link's parameters, minus the one that named the target. startDeepLink fires an ACTION_VIEW
 * intent from the current activity, or from the application context when no activity is shown.
 */
package com.zalvovan.uiview.tos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.util.Map;

/**
 * Builds the deep links the terms plug-in answers with and opens them. An answer goes back to the
 * app that asked: to "{showResult}?result=...", or to "{host}://buylimit/level?level=..." and
 * "{host}://buylimit/isshow?isShow=...", with the asking link's own parameters.
 */
public class TosDeepLinkManager {
    private static final String TAG = TosDeepLinkManager.class.getName();

    public static void startDeepLink(Uri uri) {
        Log.d(TAG, "startDeepLink : " + uri);
        if (uri == null) {
            return;
        }
        Context context = ActivityManager.getInstance().getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (context == null) {
            context = ActivityManager.getInstance().getApplicationContext();
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
            // without it Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A link that no installed app can handle is logged and ignored instead of propagating.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app handles " + uri);
        }
    }

    /** The COPPA server's page that tells the player the parent refused. */
    public static Uri getParentCanceledUri() {
        return Uri.parse(SessionImpl.getInstance().getUrl("coppaUrl") + "/coppa/canceled").buildUpon()
                .appendQueryParameter("gameCode", Configuration.getGameCode())
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID())
                .build();
    }

    public static Uri getShowResultCallbackUri(String showResult, String result, String level, Map<String, String> params) {
        // clearQuery drops any parameters already on showResult, so only result, level and the
        // passed params remain.
        Uri.Builder builder = Uri.parse(showResult).buildUpon().clearQuery();
        builder.appendQueryParameter("result", result);
        if (level != null) {
            builder.appendQueryParameter("level", level);
        }
        return appendParams(builder, params, "showResult").build();
    }

    public static Uri getLimitLevelUri(String host, int level, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder().scheme(host).authority("buylimit").path("/level");
        builder.appendQueryParameter("level", String.valueOf(level));
        return appendParams(builder, params, "host").build();
    }

    public static Uri getIsShowUri(String host, boolean isShow, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder().scheme(host).authority("buylimit").path("/isshow");
        builder.appendQueryParameter("isShow", String.valueOf(isShow));
        return appendParams(builder, params, "host").build();
    }

    // The asking link's parameters go back, except the one that named where to answer.
    private static Uri.Builder appendParams(Uri.Builder builder, Map<String, String> params, String skip) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Example: params {host=mygame, a=1}, skipping "host", append only a=1; parameter
                // order follows the map's iteration.
                if (!skip.equals(entry.getKey())) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }
}
