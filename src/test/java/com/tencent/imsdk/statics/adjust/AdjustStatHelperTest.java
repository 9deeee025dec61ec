/*
 * Drives AdjustStatHelper against the Adjust SDK and reads back what Adjust queued. init takes
 * channel lists from an IMStatPlatInterface. Events and purchases reach Adjust only when its name
 * appears in the matching list, in any letter case. With Adjust in offline mode its packages stay
 * in its queue file, which queued reads once Adjust's threads have settled. Log lines under the
 * IMSDK tag show the start-up settings and the track calls.
 */
package com.tencent.imsdk.statics.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.Util;
import com.tencent.imsdk.stat.api.IMStatPlatInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

/**
 * The Adjust stat plug-in with the real Adjust SDK, started with the manifest's local APPKEY_ADJUST
 * and put offline as the host does: what reaches Adjust waits in its package queue (nothing leaves
 * the machine); ENV_ADJUST sandbox keeps its log on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustStatHelperTest {

    @Test
    public void eventsAndPurchasesReachAdjustOnlyWhenItIsListed() throws Exception {
        start.Start.grantNormalPermissions();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        AdjustStatHelper stat = new AdjustStatHelper();
        // Only MTA is listed for events and purchases, so nothing in this round reaches Adjust.
        stat.init(activity, lists(new String[] {"MTA"}, new String[] {"MTA"}, null));
        // The start-up log shows the app token and the sandbox environment Adjust was started
        // with.
        assertTrue(logged("IMSDK", "Adjust appToken : local-adjust and Environment : sandbox debug mod : true"));
        // offline, then the game resumes: Adjust queues its session
        Adjust.setOfflineMode(true);
        // The resume is what makes Adjust queue its session package.
        controller.pause().resume();

        stat.reportEvent("abc123", false);
        stat.reportPurchase("xyz789", "USD", "4.99", true);
        // Only the session is queued; the MTA-only lists kept the event and the purchase away.
        assertEquals("[session]", queued(activity).toString());

        // Adjust is now listed for events and, in lower case, for the other track kinds; purchases
        // stay unlisted.
        stat.init(activity, lists(new String[] {"Adjust", "MTA"}, null, new String[] {"adjust"}));
        stat.reportEvent("abc123", false);
        stat.reportEvent("abc124", false, "{\"stage\":5}");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("stage", "5");
        stat.reportEvent("abc125", properties, false);
        stat.reportPurchase("xyz789", "USD", "4.99", true);
        stat.trackEventBegin("shop", "label");
        stat.trackPageEnd("shop");
        List<?> queue = queued(activity);
        // The three events are queued in order; the purchase is still held back and the track
        // calls add no package.
        assertEquals("[session, event'abc123', event'abc124', event'abc125']", queue.toString());
        // The properties map reaches Adjust as JSON callback parameters, with its value as a
        // string.
        assertEquals("{\"stage\":\"5\"}", ((ActivityPackage) queue.get(3)).getParameters().get("callback_params"));
        assertTrue(logged("IMSDK", "IMAdjust trackPageEnd  name:shop"));

        // a later init adds to the lists; a price that is no number reaches nothing
        stat.init(activity, lists(null, new String[] {"ADJUST"}, null));
        stat.reportPurchase("xyz789", "USD", "4.99", true);
        stat.reportPurchase("xyz790", "USD", "free", true);
        // Only the numeric price is queued, as a revenue event with the amount, the currency and
        // the order id.
        assertEquals("[session, event'abc123', event'abc124', event'abc125', event(4.99000 USD, 'xyz789')]",
                queued(activity).toString());
    }

    /**
     * Gives the event and purchase lists their own values and shares one list among the five other
     * channel kinds.
     */
    private static IMStatPlatInterface lists(final String[] events, final String[] purchases, final String[] others) {
        return new IMStatPlatInterface() {
            public String[] setEventReportChannels() { return events; }
            public String[] setPurchaseReportChannels() { return purchases; }
            public String[] setTrackEventReportChannels() { return others; }
            public String[] setTrackPageChannels() { return others; }
            public String[] setTestSpeedReportChannels() { return others; }
            public String[] setExceptionReportChannels() { return others; }
            public String[] setCrashReportChannels() { return others; }
        };
    }

    /** The packages Adjust keeps in its queue file, once its threads are done. */
    private static List<?> queued(Activity activity) throws Exception {
        start.Start.settle();
        // readObject returns the list Adjust saved under its package-queue file name.
        return Util.readObject(activity, "AdjustIoPackageQueue", "Package queue", List.class);
    }

    /**
     * True when any log line under the tag starts with the given text.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
