package com.tencent.imsdk.statics.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.imsdk.stat.api.IMStatPlatInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * The Adjust stat plug-in with the real Adjust SDK. The manifest sets no APPKEY_ADJUST, so Adjust
 * never starts (nothing leaves the machine) and says "Adjust not initialized correctly" for each
 * call that reaches it; ENV_ADJUST sandbox keeps its log on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustStatHelperTest {

    @Test
    public void eventsAndPurchasesReachAdjustOnlyWhenItIsListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdjustStatHelper stat = new AdjustStatHelper();
        stat.init(activity, lists(new String[] {"MTA"}, new String[] {"MTA"}, null));
        assertTrue(logged("IMSDK", "Adjust appToken : null and Environment : sandbox debug mod : true"));
        assertTrue(logged("Adjust", "Missing App Token"));

        stat.reportEvent("abc123", false);
        stat.reportPurchase("xyz789", "USD", "4.99", true);
        assertEquals(0, reachedAdjust());

        stat.init(activity, lists(new String[] {"Adjust", "MTA"}, null, new String[] {"adjust"}));
        stat.reportEvent("abc123", false);
        stat.reportEvent("abc124", false, "{\"stage\":5}");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("stage", "5");
        stat.reportEvent("abc125", properties, false);
        stat.reportPurchase("xyz789", "USD", "4.99", true);
        stat.trackEventBegin("shop", "label");
        stat.trackPageEnd("shop");
        assertEquals(3, reachedAdjust());
        assertTrue(logged("IMSDK", "IMAdjust trackPageEnd  name:shop"));

        // a later init adds to the lists; a price that is no number reaches nothing
        stat.init(activity, lists(null, new String[] {"ADJUST"}, null));
        stat.reportPurchase("xyz789", "USD", "4.99", true);
        stat.reportPurchase("xyz790", "USD", "free", true);
        assertEquals(4, reachedAdjust());
    }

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

    private static int reachedAdjust() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            count += item.msg.equals("Adjust not initialized correctly") ? 1 : 0;
        }
        return count;
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
