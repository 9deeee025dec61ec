/*
 * Maps screen orientation, given as a raw int, an ActivityInfo or a Configuration, to one of three
 * values. SENSOR is the fallback for anything not exactly portrait or landscape, and val() returns
 * the int that getEnum(int) accepts.
 */
package com.tencent.imsdk.framework.consts;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.tencent.imsdk.tool.etc.IMLogger;

public enum eScreenDir {
    SENSOR(0),
    PORTRAIT(1),
    LANDSCAPE(2);

    int value = 0;

    eScreenDir(int val) {
        value = val;
    }

    /**
     * An unknown value such as 7 is logged and becomes SENSOR instead of throwing.
     */
    public static eScreenDir getEnum(int val) {
        eScreenDir type = SENSOR;
        switch (val) {
            case 0:
                type = SENSOR;
                break;
            case 1:
                type = PORTRAIT;
                break;
            case 2:
                type = LANDSCAPE;
                break;
            default:
                IMLogger.w("bad screen dir :" + val);
        }

        return type;
    }

    public int val() {
        return value;
    }

    /**
     * Only the exact landscape and portrait constants match; any other setting becomes SENSOR.
     */
    public static eScreenDir getEnum(ActivityInfo tempActivityInfo) {
        return tempActivityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                LANDSCAPE : tempActivityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ?
                PORTRAIT : SENSOR;
    }

    /**
     * Any orientation other than landscape or portrait, such as undefined, falls through to
     * SENSOR.
     */
    public static eScreenDir getEnum(Configuration tempConfiguration) {
        return tempConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE :
                tempConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT : SENSOR;
    }
}
