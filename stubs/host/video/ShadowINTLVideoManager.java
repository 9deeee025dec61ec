/*
 * Stand-in for the video module's native layer (libINTLVideo) where INTLVideoManager reports to
 * it: it receives nativePostEvent and nativeSetVideoProgress, prints each and keeps them in order.
 */
package video;

import com.fenvitix.video.INTLVideoManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(INTLVideoManager.class)
public class ShadowINTLVideoManager {
    /** "event <what> <json>" and "progress <position> <buffered>", in the order they came. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void nativePostEvent(int what, String param) {
        record("event " + what + " " + param);
    }

    @Implementation
    protected static void nativeSetVideoProgress(long posMillion, long durationMillion) {
        record("progress " + posMillion + " " + durationMillion);
    }

    private static void record(String line) {
        received.add(line);
        System.out.println("video " + line);
    }
}
