package com.tencent.imsdk.tool.etc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data. A null context, a missing meta-data block or a
 * missing key gives the default (null, 0 or the given boolean).
 */
public class MetaDataUtil {

    public static String readMetaDataFromApplication(Context context, String key) {
        Bundle metaData = readApplicationMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        // aapt stores numeric values as numbers, so an all-digit value comes back as its text too.
        return value == null ? null : String.valueOf(value);
    }

    public static boolean readMetaDataFromApplication(Context context, String key, boolean defaultValue) {
        Bundle metaData = readApplicationMetaData(context);
        return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
    }

    public static int readMetaIntFromApplication(Context context, String key) {
        Bundle metaData = readApplicationMetaData(context);
        return metaData == null ? 0 : metaData.getInt(key);
    }

    private static Bundle readApplicationMetaData(Context context) {
        if (context == null) {
            IMLogger.w("MetaDataUtil context is null");
            return null;
        }
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            IMLogger.e("MetaDataUtil read meta-data error : " + e.getMessage());
            return null;
        }
    }
}
