package com.vallera.oversea.comm;

import android.util.Base64;

/**
 * Standard Base64 without line breaks.
 */
public class CTIBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
