/*
 * Checks that InstallMonitorReceiver passes the install-referrer broadcast to three libraries in
 * turn: MobileAppTracking's Tracker, Kochava's ReferralCapture and then Adjust. The first two
 * print a line and store the raw referrer in static lists, so their printed order and the lists
 * show who ran. Adjust's stored referrer is read back by reflection from its default instance.
 * clear() empties both lists and drops that instance before each test.
 */
package com.ixtefen.game.kgtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.kochava.android.tracker.lite.ReferralCapture;
import com.mobileapptracker.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InstallMonitorReceiverTest {
    private static final String ACTION = "com.android.vending.INSTALL_REFERRER";

    @Before
    public void clear() {
        Tracker.referrers.clear();
        ReferralCapture.referrers.clear();
        // a newly installed app: Adjust not started yet (another test class may have started it)
        ReflectionHelpers.setStaticField(Adjust.class, "defaultInstance", null);
    }

    @Test
    public void theBroadcastReachesTheThreeLibrariesInOrder() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a buffer with autoflush on, so the libraries' printed lines can be
        // compared; the finally block restores the real stream even if sending throws.
        System.setOut(new PrintStream(printed, true));
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(ACTION).putExtra("referrer", "utm_source%3Dstore%26utm_campaign%3Dspring"));
            // sendBroadcast only queues delivery; idling the main looper is what runs the
            // receiver.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        String referrer = "utm_source%3Dstore%26utm_campaign%3Dspring";
        assertEquals("MobileAppTracking referrer " + referrer + "\nKochava referrer " + referrer + "\n",
                printed.toString().replace("\r", ""));
        // Only Adjust keeps the decoded form: %3D becomes = and %26 becomes &.
        assertEquals("utm_source=store&utm_campaign=spring", adjustReferrer());
    }

    @Test
    public void aThrowingLibraryStopsTheLaterOnesSoAdjustComesLast() throws Exception {
        try {
            // onReceive is called directly so the exception reaches the test instead of the
            // looper.
            new InstallMonitorReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(ACTION).putExtra("referrer", "bad%zz"));
            fail("Adjust's decoding throws");
        } catch (IllegalArgumentException expected) {
        }
        // The two earlier libraries already hold the raw string, which shows Adjust is called
        // after them.
        assertEquals("bad%zz", Tracker.referrers.get(0));
        assertEquals("bad%zz", ReferralCapture.referrers.get(0));
    }

    private static String adjustReferrer() throws Exception {
        Field field = Adjust.getDefaultInstance().getClass().getDeclaredField("referrer");
        field.setAccessible(true);
        return (String) field.get(Adjust.getDefaultInstance());
    }
}
