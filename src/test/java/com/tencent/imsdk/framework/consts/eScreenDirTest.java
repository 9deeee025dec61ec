/*
 * Checks eScreenDir.getEnum for three kinds of input: a plain int, an ActivityInfo's
 * screenOrientation and a Configuration's orientation. Landscape and portrait map to their own
 * directions, and other values such as 7, sensor-landscape or undefined map to SENSOR.
 */
package com.tencent.imsdk.framework.consts;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class eScreenDirTest {
    @Test
    public void orientationsMapToTheirDirectionAndTheRestToSensor() {
        assertEquals(eScreenDir.PORTRAIT, eScreenDir.getEnum(1));
        // LANDSCAPE maps back to itself through its own val().
        assertEquals(eScreenDir.LANDSCAPE, eScreenDir.getEnum(eScreenDir.LANDSCAPE.val()));
        assertEquals(eScreenDir.SENSOR, eScreenDir.getEnum(7));
        assertEquals(eScreenDir.LANDSCAPE, eScreenDir.getEnum(activity(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)));
        assertEquals(eScreenDir.PORTRAIT, eScreenDir.getEnum(activity(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)));
        assertEquals(eScreenDir.SENSOR, eScreenDir.getEnum(activity(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)));
        assertEquals(eScreenDir.LANDSCAPE, eScreenDir.getEnum(configuration(Configuration.ORIENTATION_LANDSCAPE)));
        assertEquals(eScreenDir.PORTRAIT, eScreenDir.getEnum(configuration(Configuration.ORIENTATION_PORTRAIT)));
        assertEquals(eScreenDir.SENSOR, eScreenDir.getEnum(configuration(Configuration.ORIENTATION_UNDEFINED)));
    }

    /**
     * Both helpers build bare framework objects with only the orientation field set.
     */
    private static ActivityInfo activity(int screenOrientation) {
        ActivityInfo info = new ActivityInfo();
        info.screenOrientation = screenOrientation;
        return info;
    }

    private static Configuration configuration(int orientation) {
        Configuration configuration = new Configuration();
        configuration.orientation = orientation;
        return configuration;
    }
}
