/*
 * Exercises LoginEventRecorder's staged login report. Each record call adds an s<stage> entry of
 * the form success_text and a t<stage> entry with the milliseconds since the previous event. The
 * listener receives the gathered map when a stage fails, when a stage ends the flow, or when the
 * game resumes. freshRecorder clears the recorder's static listener, reported flag and buffer by
 * reflection and restarts LoginEvent's clock, so each test begins like a fresh launch. Time moves
 * only through the main looper's clock, which Robolectric ties to SystemClock.uptimeMillis.
 */
package com.tencent.gsdk.utils.loginevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LoginEventRecorderTest {
    /**
     * Each report is stored as a key-sorted string so a whole map compares as one value.
     */
    private final List<String> reports = new ArrayList<>();
    private ActivityController<Activity> game;

    @Before
    public void freshRecorder() throws Exception {
        set("listener", null);
        set("reported", false);
        set("buffer", new LoginEventBuffer());
        game = Robolectric.buildActivity(Activity.class).setup();
        // Setting lastEventTime to now makes the first stage's time read 0.
        Field clock = LoginEvent.class.getDeclaredField("lastEventTime"); // as at a fresh start
        clock.setAccessible(true);
        clock.set(null, SystemClock.uptimeMillis());
    }

    @Test
    public void stagesAreReportedOnFailureOnResumeAndOnFinish() {
        // Recording before any listener is set is refused with IllegalStateException.
        try {
            LoginEventRecorder.record(1, true, false, "early", false);
            fail("refused before setListener");
        } catch (IllegalStateException expected) {
        }
        LoginEventRecorder.setListener(dict -> reports.add(new TreeMap<>(dict).toString()));
        LoginEventRecorder.record(1, true, false, "start", false);
        pass(150);
        LoginEventRecorder.record(2, true, false, "ok", false);
        Map<String, String> extras = new HashMap<>();
        extras.put("openid", "u1");
        extras.put("s2", "overridden");
        LoginEventRecorder.addExtras(extras);
        pass(20);
        LoginEventRecorder.record(3, false, false, "denied", false);
        // Stage 3 failed, so the map is sent at once; the extras join it and replace a stage entry
        // with the same key (s2). Times follow the pass calls: 0, 150 and 20.
        assertEquals(Collections.singletonList(
                "{isBack=0, openid=u1, s1=true_start, s2=overridden, s3=false_denied, t1=0, t2=150, t3=20}"), reports);

        LoginEventRecorder.record(4, true, false, "retry", false);
        // The resume sends the pending stage 4 alone with isBack=1; stages already sent are not
        // repeated.
        game.pause().resume();
        assertEquals("{isBack=1, s4=true_retry, t4=0}", reports.get(1));

        // A true third argument ends the flow: stage 5 is sent at once with isBack=0, and
        // afterwards stage 6 and another resume send nothing.
        LoginEventRecorder.record(5, true, true, "done", false);
        assertEquals("{isBack=0, s5=true_done, t5=0}", reports.get(2));
        LoginEventRecorder.record(6, true, false, "late", false);
        game.pause().resume();
        assertEquals(3, reports.size());
    }

    @Test
    public void aResumeWhileTheNextStageWaitsForAuthorizationSendsNothing() {
        LoginEventRecorder.setListener(dict -> reports.add(new TreeMap<>(dict).toString()));
        // A true last argument marks a wait for authorization, so the resume before the next stage
        // sends nothing; after stage 2 the next resume sends both stages.
        LoginEventRecorder.record(1, true, false, "authorize", true);
        game.pause().resume();
        assertEquals(0, reports.size());
        LoginEventRecorder.record(2, true, false, "authorized", false);
        game.pause().resume();
        assertEquals(Collections.singletonList("{isBack=1, s1=true_authorize, s2=true_authorized, t1=0, t2=0}"), reports);
    }

    private static void pass(long millis) {
        // idleFor moves the looper clock, and with it SystemClock.uptimeMillis, by the given
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Writes a private static field of LoginEventRecorder; the null target works only because the
     * field is static.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = LoginEventRecorder.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
