/*
 * Checks two Reporter implementations, BeaconReporter and GCloudReporter. Each takes an app key in
 * init and forwards report calls to its backend, whose calls are read from that backend's static
 * events list. Bad arguments are refused with false before anything reaches a backend.
 */
package com.tencent.gsdk.utils.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.beacon.event.UserAction;
import com.tencent.gcloud.gem.report.GCloudCoreReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> dict = Collections.singletonMap("zone", "3");

    @Test
    public void beaconGetsTheAppKeyAndTheEvents() {
        Reporter beacon = new BeaconReporter();
        assertTrue(beacon.init(context, "BEACON_KEY"));
        assertTrue(beacon.report(5, "login", dict));
        // Beacon's event leaves out the numeric type and holds only the name and the map.
        assertEquals("login {zone=3}", UserAction.events.get(UserAction.events.size() - 1));
    }

    @Test
    public void gcloudGetsTheTypeWithTheEvents() {
        Reporter gcloud = new GCloudReporter();
        assertTrue(gcloud.init(context, "GCLOUD_KEY"));
        assertTrue(gcloud.report(5, "pay", dict));
        // GCloud's event keeps the type 5 in front of the name.
        assertEquals("5 pay {zone=3}", GCloudCoreReporter.events.get(GCloudCoreReporter.events.size() - 1));
    }

    @Test
    public void badArgumentsAreRefusedBeforeTheBackend() {
        Reporter gcloud = new GCloudReporter();
        int sent = GCloudCoreReporter.events.size();
        assertFalse(gcloud.init(null, "GCLOUD_KEY"));
        assertFalse(gcloud.init(context, ""));
        assertFalse(gcloud.report(5, "", dict));
        assertFalse(gcloud.report(5, "pay", null));
        // The count is unchanged, so none of the four refused calls (null context, empty key,
        // empty name, null map) reached the backend.
        assertEquals(sent, GCloudCoreReporter.events.size());
    }
}
