package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvitix.video.INTLVideoManager;
import com.fenvitix.video.INTLVideoSdk;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.lorriria.video.sdk.capture.ScreenRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private Activity activity;
    private INTLVideoManager manager;

    @Before
    public void setUp() throws Exception {
        server.LocalServer.start();
        ReflectionHelpers.setStaticField(INTLVideoSdk.class, "sVideoManager", null);
        ReflectionHelpers.setStaticField(INTLVideoSdk.class, "sVideoManagerSet", false);
        ReflectionHelpers.setStaticField(IGmeVideoSDK.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ScreenRecorder.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScreenRecorder.class, "sScreenRecordService", null);
        ShadowINTLVideoManager.received.clear();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        manager = INTLVideoSdk.GetINTLVideoManager();
        VideoExample.device();
    }

    private void ready(String region) throws Exception {
        assertEquals(0, manager.initialize());
        assertEquals(0, manager.setIGmeVideoConfig("1001", "key", region, "player1"));
    }

    private static List<String> events() throws Exception {
        start.Start.settle();
        List<String> events = new ArrayList<>();
        synchronized (ShadowINTLVideoManager.received) {
            for (String line : ShadowINTLVideoManager.received) {
                if (line.startsWith("event ")) events.add(line.substring(6));
            }
        }
        return events;
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private JSONArray items() throws Exception {
        return new JSONObject(manager.getVideoList()).getJSONArray("items");
    }

    @Test
    public void initializeOnceAndMoveTheListToTheUser() throws Exception {
        assertEquals(62, manager.videoPlay("a.mp4"));
        assertEquals(0, VideoExample.call("initialize"));
        assertEquals(-1, VideoExample.call("initialize"));
        File records = activity.getExternalFilesDir("records");
        assertTrue(new File(records, "video_list.json").exists());
        assertEquals(0, VideoExample.call("setIGmeVideoConfig", "1001", "key", "AWS", "player1"));
        assertTrue(new File(records, "player1/video_list.json").exists());
        assertEquals("{\"items\":[]}", VideoExample.call("getVideoList"));
    }

    @Test
    public void playIntoTheGameTexture() throws Exception {
        ready("AWS");
        VideoExample.media("/sdcard/a.mp4", 300, 100, -1);
        VideoExample.media("/sdcard/b.mp4", 300, -1, 50);
        assertEquals(62, manager.videoSeek(10));
        assertEquals(-1, manager.getTexture(0));
        assertEquals(0, VideoExample.call("videoPlay", "/sdcard/a.mp4"));
        assertTrue(VideoExample.frames(3) > 0);
        assertEquals(List.of("12 ", "16 "), events());
        assertEquals(300L, manager.getVideoTotalDuration());
        assertEquals(0, manager.videoPause());
        pass(200);
        assertEquals(0, manager.videoResume());
        assertEquals(0, manager.videoSeek(60));
        VideoExample.frames(10);
        assertEquals(List.of("12 ", "16 ", "10 ", "11 ", "13 "), events());
        assertTrue(ShadowINTLVideoManager.received.contains("progress 30 300"));
        assertEquals(0, manager.videoStop());

        manager.videoPlay("/sdcard/b.mp4");
        VideoExample.frames(5);
        assertEquals("14 {\"errorCode\":1}", events().get(7));
        manager.videoPlay("/sdcard/missing.mp4");
        VideoExample.frames(2);
        assertEquals("14 {\"errorCode\":-1004}", events().get(events().size() - 1));
    }

    @Test
    public void playFullScreenUntilTheUserLeaves() throws Exception {
        ready("AWS");
        VideoExample.media("/sdcard/a.mp4", 300, -1, -1);
        assertEquals(0, VideoExample.call("playFullScreen", "/sdcard/a.mp4"));
        assertTrue(VideoExample.openFullScreen().endsWith("INTLVideoActivity /sdcard/a.mp4"));
        pass(100);
        assertEquals(List.of(), events());
        VideoExample.closeFullScreen();
        assertEquals(List.of("15 "), events());
    }

    @Test
    public void recordTheScreenWithTheCapturePermission() throws Exception {
        ready("AWS");
        List<String> reports = new ArrayList<>();
        manager.setGmeVideoScreenRecordControlCallback(new com.lorriria.video.sdk.IGmeVideoScreenRecordControlCallback() {
            public void onStart() {
                reports.add("start");
            }

            public void onComplete(int retCode, String descMsg, String filePath) {
                reports.add(retCode + " " + new File(filePath).getName());
            }
        });
        String path = new File(activity.getExternalFilesDir(null), "screen1.mp4").getPath();
        assertEquals(0, VideoExample.call("startRecord", path));
        assertEquals("answered request 100", VideoExample.grantCapture());
        assertEquals(6, manager.startRecord(path));
        assertEquals(0, manager.stopRecord());
        assertTrue(new File(path).exists());
        assertEquals(0, manager.startRecord(path + "2"));
        VideoExample.denyCapture();
        assertEquals(List.of("start", "0 screen1.mp4", "13 screen1.mp42"), reports);
    }

    private void record(boolean normal) throws Exception {
        assertEquals(0, normal ? manager.startNormalRecord() : manager.startMomentRecord());
        assertEquals("answered request 101", VideoExample.grantCapture());
        assertTrue(normal ? manager.isNormalRecording() : manager.isMomentRecording());
        pass(2000);
        assertEquals(0, normal ? manager.stopNormalRecord() : manager.stopMomentRecord());
        assertFalse(manager.isNormalRecording() || manager.isMomentRecording());
    }

    @Test
    public void recordedVideosGoToTheListTenOfEachKind() throws Exception {
        ready("AWS");
        record(true);
        JSONObject first = items().getJSONObject(0);
        assertEquals("true", first.getString("is_normal"));
        assertTrue(first.getString("url").contains("records/player1/video"));
        assertTrue(new File(first.getString("cover_image")).exists());
        record(false);
        assertEquals(1, items().length());
        String moments = activity.getExternalFilesDir("moments").getPath();
        for (int i = 1; i <= 11; i++) {
            assertEquals(0, manager.generateMomentVideo(moments + "/m" + i + ".mp4"));
            pass(1000);
        }
        JSONArray items = items();
        assertEquals(11, items.length());
        assertEquals(moments + "/m2.mp4", items.getJSONObject(1).getString("url"));
        assertFalse(new File(moments + "/m1.mp4").exists());
        for (int i = 0; i < 10; i++) record(true);
        assertEquals(20, items().length());
        assertFalse(new File(first.getString("url")).exists());
        assertEquals(0, manager.clearMomentVideo());
        assertEquals(69, manager.generateMomentVideo(moments + "/m12.mp4"));
    }

    @Test
    public void keepTheVideoList() throws Exception {
        ready("AWS");
        record(true);
        record(true);
        JSONObject first = items().getJSONObject(0);
        String md5 = first.getString("md5");
        assertEquals(0, VideoExample.call("updateVideoTitle", md5, "Boss fight"));
        assertEquals("Boss fight", new JSONObject((String) VideoExample.call("getVideoInfo", md5)).getString("title"));
        assertEquals(0, VideoExample.call("deleteVideo", md5));
        assertEquals(1, items().length());
        assertFalse(new File(first.getString("url")).exists() || new File(first.getString("cover_image")).exists());
        assertEquals("", manager.getVideoInfo(md5));
        assertEquals(0, manager.deleteVideo(md5));
        assertEquals(1, items().length());
    }
}
