/*
 * An IMInnerStat fixes the package name and version once, and each reportEvent writes them with
 * the event's values and Properties as one debug log line. The static convertProperties overloads
 * build those Properties from a context, an error or a result, and a null input gives an empty
 * Properties.
 */
package com.tencent.imsdk.stat.innerapi;

import android.content.Context;

import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Properties;

/**
 * Stat reporter of the plug-in helpers, and the conversions of their values into event
 * properties. The events are logged here, not uploaded to a stat server.
 */
public class IMInnerStat {
    /**
     * Read once in the constructor; with a null context it stays null and shows as "null" in the
     * log line.
     */
    private final String mPackageName;
    private final String mVersion;

    public IMInnerStat(Context context, String version) {
        mPackageName = context == null ? null : context.getPackageName();
        mVersion = version;
    }

    public void reportEvent(String statId, boolean isInitEvent, String function, String step, String result,
                            String openId, Properties prop) {
        // The Properties are printed through their toString, as {key=value, ...}.
        IMLogger.d("IMInnerStat event : " + statId + " " + mVersion + " (" + mPackageName + ") init=" + isInitEvent
                + ", function=" + function + ", step=" + step + ", result=" + result
                + ", openId=" + openId + ", prop=" + prop);
    }

    /**
     * The only key written is packageName.
     */
    public static Properties convertProperties(Context context) {
        Properties prop = new Properties();
        if (context != null) {
            prop.setProperty("packageName", String.valueOf(context.getPackageName()));
        }
        return prop;
    }

    /**
     * An IMException gives all its codes and messages; any other error its class and message.
     */
    public static Properties convertProperties(Throwable e) {
        Properties prop = new Properties();
        // The IMException case is checked first, since it is also a Throwable. String.valueOf
        // turns a null message into the text "null".
        if (e instanceof IMException) {
            IMException ex = (IMException) e;
            prop.setProperty("errorCode", String.valueOf(ex.errorCode));
            prop.setProperty("errorMsg", String.valueOf(ex.getMessage()));
            prop.setProperty("imsdkRetCode", String.valueOf(ex.imsdkRetCode));
            prop.setProperty("imsdkRetMsg", String.valueOf(ex.imsdkRetMsg));
            prop.setProperty("thirdRetCode", String.valueOf(ex.thirdRetCode));
            prop.setProperty("thirdRetMsg", String.valueOf(ex.thirdRetMsg));
        } else if (e != null) {
            prop.setProperty("exception", e.getClass().getName());
            prop.setProperty("errorMsg", String.valueOf(e.getMessage()));
        }
        return prop;
    }

    /**
     * Copies the three code and message pairs of the result as text, in the same way as the
     * IMException case.
     */
    public static Properties convertProperties(IMResult result) {
        Properties prop = new Properties();
        if (result != null) {
            prop.setProperty("retCode", String.valueOf(result.retCode));
            prop.setProperty("retMsg", String.valueOf(result.retMsg));
            prop.setProperty("imsdkRetCode", String.valueOf(result.imsdkRetCode));
            prop.setProperty("imsdkRetMsg", String.valueOf(result.imsdkRetMsg));
            prop.setProperty("thirdRetCode", String.valueOf(result.thirdRetCode));
            prop.setProperty("thirdRetMsg", String.valueOf(result.thirdRetMsg));
        }
        return prop;
    }
}
