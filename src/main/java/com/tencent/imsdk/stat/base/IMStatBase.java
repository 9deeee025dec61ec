/*
 * Contract of a stat plug-in. init hands over the context and the game's IMStatPlatInterface,
 * whose arrays name the channels for each kind of report. The other calls cover events, purchases,
 * timed event and page tracking, speed tests, crash and exception reporting, and two id getters.
 */
package com.tencent.imsdk.stat.base;

import android.content.Context;

import com.tencent.imsdk.stat.api.IMStatPlatInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the stat plug-ins that the stat module creates by channel name and then calls.
 */
public abstract class IMStatBase {

    /**
     * Nothing is stored by this class, so a subclass must keep what init gives it for the later
     * calls.
     */
    public abstract void init(Context context, IMStatPlatInterface statPlatInterface);

    /**
     * The three reportEvent overloads differ only in payload: none, a string body, or a string
     * map.
     */
    public abstract void reportEvent(String eventName, boolean buildInEvent);

    public abstract void reportEvent(String eventName, boolean buildInEvent, String body);

    public abstract void reportEvent(String eventName, HashMap<String, String> properties, boolean buildInEvent);

    public abstract void reportPurchase(String orderID, String currencyType, String price, boolean isSuccess);

    public abstract void trackEventBegin(String eventId, String label);

    public abstract void trackEventEnd(String eventId, String label);

    public abstract void trackPageBegin(String pageName);

    public abstract void trackPageEnd(String pageName);

    public abstract void speedTest(HashMap<String, Integer> speedTestResult);

    public abstract void speedTest(ArrayList<String> hostList);

    public abstract void reportCrash(boolean autoReport);

    public abstract void reportAutoExceptionReport(boolean autoReport);

    public abstract void reportException(Throwable throwable);

    public abstract String getStatIMEI();

    public abstract String getStatMID();
}
