package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Surface;

import com.fenvitix.video.INTLVideoManager;
import com.fenvitix.video.INTLVideoSdk;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.lorriria.video.sdk.capture.ScreenRecorder;
import com.lorriria.video.sdk.net.GmeVideoHttpClient;
import com.lorriria.video.sdk.net.GmeVideoNetWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private Activity activity;
    private INTLVideoManager manager;

    @Before
    public void setUp() throws Exception {
        server.LocalServer.start();
        ReflectionHelpers.setStaticField(INTLVideoSdk.class, "sVideoManager", null);
        // The stored manager and its flag are cleared together, so the GetINTLVideoManager call
        // below starts from an unset state.
        ReflectionHelpers.setStaticField(INTLVideoSdk.class, "sVideoManagerSet", false);
        ReflectionHelpers.setStaticField(IGmeVideoSDK.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ScreenRecorder.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScreenRecorder.class, "sScreenRecordService", null);
        ShadowINTLVideoManager.received.clear();
        activity = Robolectric.buildActivity(com.tencent.imsdk.unity.zalvovan.UnityPlayerNativeActivity.class).setup().get();
        manager = INTLVideoSdk.GetINTLVideoManager();
        VideoExample.device();
    }

    private void ready(String region) throws Exception {
        assertEquals(0, manager.initialize());
        // Every test that uses ready runs as "player1", which the list paths and file ids checked
        // below rely on.
        assertEquals(0, manager.setIGmeVideoConfig("1001", "key", region, "player1"));
        manager.setVideoQuality(0);
    }

    private static List<String> events() throws Exception {
        start.Start.settle();
        List<String> events = new ArrayList<>();
        // received is locked while it is copied, because callbacks may append to it from other
        // threads.
        synchronized (ShadowINTLVideoManager.received) {
            for (String line : ShadowINTLVideoManager.received) {
                // substring(6) strips the six characters of "event ", so "event 12 " becomes "12
                // ".
                if (line.startsWith("event ")) events.add(line.substring(6));
            }
        }
        return events;
    }

    private static void pass(long millis) {
        // Moves the main looper's clock forward by the given time and runs any delayed tasks that
        // fall due, standing in for pauses and recording lengths.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private JSONArray items() throws Exception {
        return new JSONObject(manager.getVideoList()).getJSONArray("items");
    }

    @Test
    public void initializeOnceAndMoveTheListToTheUser() throws Exception {
        // 62 is returned here before initialize. Below it is also returned for a seek with nothing
        // loaded and for a repeated stop.
        assertEquals(62, manager.videoPlay("a.mp4"));
        assertEquals(0, VideoExample.call("initialize"));
        assertEquals(-1, VideoExample.call("initialize"));
        File records = activity.getExternalFilesDir("records");
        // initialize writes a shared list under records. Setting the player then creates that
        // player's own list file, which starts empty.
        assertTrue(new File(records, "video_list.json").exists());
        assertEquals(0, VideoExample.call("setIGmeVideoConfig", "1001", "key", "AWS", "player1"));
        assertTrue(new File(records, "player1/video_list.json").exists());
        assertEquals("{\"items\":[]}", VideoExample.call("getVideoList"));
    }

    @Test
    public void aListFileThatDoesNotParseGivesAnEmptyList() throws Exception {
        File records = activity.getExternalFilesDir("records");
        new File(records, "player1").mkdirs();
        new File(records, "player2").mkdirs();
        // The shared file and player2's file are cut off inside the array, while player1's file
        // parses. Each file that cannot be parsed reads as an empty list.
        Files.writeString(new File(records, "video_list.json").toPath(), "{\"items\":[");
        Files.writeString(new File(records, "player1/video_list.json").toPath(), "{\"items\":[{\"md5\":\"m1\"}]}");
        Files.writeString(new File(records, "player2/video_list.json").toPath(), "{\"items\":[");
        assertEquals(0, manager.initialize());
        assertEquals("{\"items\":[]}", manager.getVideoList());
        manager.setIGmeVideoConfig("1001", "key", "AWS", "player1");
        assertEquals(1, items().length());
        manager.setIGmeVideoConfig("1001", "key", "AWS", "player2");
        assertEquals(0, items().length());
    }

    @Test
    public void playIntoTheGameTexture() throws Exception {
        ready("AWS");
        VideoExample.media("/sdcard/a.mp4", 300, 100, -1);
        VideoExample.media("/sdcard/b.mp4", 300, -1, 50);
        assertEquals(62, manager.videoSeek(10));
        // Before any playback, getTexture(0) returns -1.
        assertEquals(-1, manager.getTexture(0));
        assertEquals(0, VideoExample.call("videoPlay", "/sdcard/a.mp4"));
        assertTrue(VideoExample.frames(3) > 0);
        // Starting playback produces events 12 and 16, both with empty payloads.
        assertEquals(List.of("12 ", "16 "), events());
        assertEquals(300L, manager.getVideoTotalDuration());
        assertEquals(0, manager.videoPause());
        pass(200);
        assertEquals(0, manager.videoResume());
        assertEquals(0, manager.videoSeek(60));
        VideoExample.frames(10);
        // Pause, resume and seek add events 10, 11 and 13, in that order, after the first two.
        assertEquals(List.of("12 ", "16 ", "10 ", "11 ", "13 "), events());
        assertTrue(ShadowINTLVideoManager.received.contains("progress 30 300"));
        // The surface is read by reflection before the stop, so the check after videoStop can
        // confirm that it was released.
        Surface surface = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "mPlayControl"), "mSurface");
        assertEquals(0, manager.videoStop());
        assertFalse(surface.isValid());
        assertEquals(62, manager.videoStop());

        manager.videoPlay("/sdcard/b.mp4");
        VideoExample.frames(5);
        // b.mp4 fails with errorCode 1 as the eighth event, index 7. A file that does not exist
        // fails with -1004, and that is the latest event.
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
        // No event is sent while the full-screen activity is open. Closing it sends 15.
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
        // A second start while a recording is running returns 6.
        assertEquals(6, manager.startRecord(path));
        assertEquals(0, manager.stopRecord());
        assertTrue(new File(path).exists());
        assertEquals(0, manager.startRecord(path + "2"));
        VideoExample.denyCapture();
        // onStart is reported only for the first recording. The second path gets code 13 once
        // capture is denied.
        assertEquals(List.of("start", "0 screen1.mp4", "13 screen1.mp42"), reports);
    }

    /**
     * Starts a recording, grants capture request 101, checks that the matching flag is set, lets 2
     * s pass and stops. Afterwards both flags must be false.
     */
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
        // A moment recording adds no item by itself. Moment items come only from
        // generateMomentVideo.
        assertEquals(1, items().length());
        String moments = activity.getExternalFilesDir("moments").getPath();
        for (int i = 1; i <= 11; i++) {
            assertEquals(0, manager.generateMomentVideo(moments + "/m" + i + ".mp4"));
            pass(1000);
        }
        JSONArray items = items();
        // One normal item plus the ten newest moments gives 11 items. m1 is dropped from the list
        // and from disk, so index 1 is m2.
        assertEquals(11, items.length());
        assertEquals(moments + "/m2.mp4", items.getJSONObject(1).getString("url"));
        assertFalse(new File(moments + "/m1.mp4").exists());
        for (int i = 0; i < 10; i++) record(true);
        // Ten more normal recordings give ten of each kind, 20 items, and the first normal video's
        // file is deleted.
        assertEquals(20, items().length());
        assertFalse(new File(first.getString("url")).exists());
        assertEquals(0, manager.clearMomentVideo());
        // After clearMomentVideo, generating a moment returns 69.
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
        // Deleting by md5 removes the item together with both its video file and its cover image.
        assertFalse(new File(first.getString("url")).exists() || new File(first.getString("cover_image")).exists());
        assertEquals("", manager.getVideoInfo(md5));
        // Deleting an md5 that is already gone still returns 0 and leaves the list unchanged.
        assertEquals(0, manager.deleteVideo(md5));
        assertEquals(1, items().length());
    }

    private static JSONObject payload(String event) throws Exception {
        // Parses everything after the first space, so "54 {...}" yields the JSON object.
        return new JSONObject(event.substring(event.indexOf(' ') + 1));
    }

    @Test
    public void uploadToTheStorageServer() throws Exception {
        ready("AWS");
        record(true);
        String clip = items().getJSONObject(0).getString("url");
        assertEquals(0, VideoExample.call("upload", clip));
        List<String> events = events();
        // A video upload opens with 53, continues with 55 and ends with 54. The final event's uuid
        // matches the first one's, and its fileId is stored in the item's url_id.
        assertTrue(events.get(0).startsWith("53 ") && events.get(1).startsWith("55 "));
        JSONObject done = payload(events.get(events.size() - 1));
        assertTrue(events.get(events.size() - 1).startsWith("54 "));
        assertEquals(0, done.getInt("errorCode"));
        assertEquals(payload(events.get(0)).getString("uuid"), done.getString("uuid"));
        assertTrue(done.getString("fileId").matches("player1/\\d+-video.*"));
        assertEquals(done.getString("fileId"), items().getJSONObject(0).getString("url_id"));

        ShadowINTLVideoManager.received.clear();
        String photo = VideoExample.photo("target/video-test/shot.png", 64, 48);
        assertEquals(0, VideoExample.call("uploadPublicRead", photo));
        events = events();
        assertTrue(events.get(0).startsWith("50 ") && events.get(1).startsWith("52 "));
        done = payload(events.get(events.size() - 1));
        // For this 64x48 photo the resized id is the same as the file id.
        assertEquals(done.getString("fileId"), done.getString("resizedFileId"));

        ShadowINTLVideoManager.received.clear();
        assertEquals(0, VideoExample.uploadAndCancel(photo));
        // A cancelled upload leaves exactly one event, and cancelling an unknown id returns 2.
        assertEquals(1, events().size());
        assertEquals(2, manager.cancelUpload("no-such-upload"));

        // With an empty player id the upload fails with 108 in its second event and an empty
        // fileId.
        manager.setIGmeVideoConfig("1001", "key", "AWS", "");
        ShadowINTLVideoManager.received.clear();
        manager.upload(photo);
        done = payload(events().get(1));
        assertEquals(108, done.getInt("errorCode"));
        assertEquals("", done.getString("fileId"));
    }

    @Test
    public void uploadPhotosResizedCopyFirst() throws Exception {
        ready("AWS");
        String photo = VideoExample.photo("target/video-test/photo.png", 400, 300);
        assertEquals(0, VideoExample.call("uploadPhotoFromSandbox", photo));
        List<String> events = events();
        assertEquals("50 ", events.get(0).substring(0, 3));
        JSONObject done = payload(events.get(events.size() - 1));
        assertEquals(photo, done.getString("filePath"));
        assertTrue(done.getString("resizedFileId").contains("-upload_image_resized"));
        assertTrue(done.getString("fileId").endsWith("-photo.png"));
        // A photo path that does not exist returns 69 at once.
        assertEquals(69, manager.uploadPhotoFromSandbox("target/video-test/none.png"));

        ShadowINTLVideoManager.received.clear();
        assertEquals(0, VideoExample.call("selectPhotoFromAlbum"));
        assertEquals("answered request 1", VideoExample.pickPhoto(VideoExample.photo("target/video-test/small.png", 90, 60)));
        done = payload(events().get(events().size() - 1));
        // The picked photo is first copied under temp as upload_image, and a resized copy is then
        // uploaded with it.
        assertTrue(done.getString("filePath").contains("/temp/upload_image"));
        assertTrue(done.getString("resizedFileId").contains("-upload_image_resized"));
        ShadowINTLVideoManager.received.clear();
        manager.selectPhotoFromAlbum();
        VideoExample.pickPhoto(null);
        // Answering the pick with no photo sends event 51 with errorCode 72.
        assertEquals(List.of("51 {\"errorCode\":72}"), events());
    }

    @Test
    public void askForTheAlbumPermission() throws Exception {
        ready("AWS");
        assertTrue(manager.getAvailableDeviceSpace() > 0);
        assertFalse((Boolean) VideoExample.call("checkAlbumPermission"));
        // The check is followed by a permission answer, and a denied answer sends event 60 with
        // result false.
        VideoExample.answerPermissions(false);
        assertEquals(List.of("60 {\"result\":false}"), events());
        ShadowINTLVideoManager.received.clear();
        assertEquals(0, VideoExample.call("requestAlbumPermission"));
        assertTrue(VideoExample.answerPermissions(true).contains("WRITE_EXTERNAL_STORAGE"));
        assertEquals(List.of("60 {\"result\":true}"), events());
        assertTrue(manager.checkAlbumPermission());
        manager.requestAlbumPermission();
        // Once storage access is granted, a new request sends a second event without asking again.
        assertEquals(2, events().size());
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        manager.requestAlbumPermission();
        // After READ_EXTERNAL_STORAGE is revoked, the request asks for it again, and granting it
        // sends a third result of true.
        assertTrue(VideoExample.answerPermissions(true).contains("READ_EXTERNAL_STORAGE"));
        assertEquals("60 {\"result\":true}", events().get(2));
    }

    @Test
    public void transferThroughTheHttpClient() throws Exception {
        String sign = "http://127.0.0.1:18480/video/sign";
        // The file name contains a non-ASCII character, and the COS upload reply still ends with
        // the plain name "-clip.mp4".
        String clip = VideoExample.file("target/video-test/clip\u00e9.mp4", 3000);
        assertTrue(VideoExample.post(sign, "{\"appId\":\"1001\",\"userId\":\"p1\",\"fileName\":\"clip.mp4\"}").startsWith("0 '{"));
        String cos = VideoExample.uploadCos(clip);
        assertTrue(cos, cos.startsWith("0 '{\"code\":0,\"fileId\":") && cos.endsWith("-clip.mp4\"}' 3000/3000"));
        // The download's progress reports 999999 as its total, and the bytes read back must equal
        // the uploaded clip.
        assertEquals("0 '' 3000/999999", VideoExample.downloadCos("target/video-test/back.mp4"));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(clip).toPath()),
                java.nio.file.Files.readAllBytes(new File("target/video-test/back.mp4").toPath())));
        // A sign request without a userId fails with 108 and no progress.
        assertEquals("108 '' 0/0", VideoExample.post(sign, "{\"appId\":\"1001\"}"));

        VideoExample.post(sign, "{\"appId\":\"1001\",\"userId\":\"p1\",\"contentType\":\"image/png\"}");
        // The signature was made for image/png, so uploading as image/jpeg is rejected with 106
        // and the server's 403. Downloading before a successful upload also gives 106.
        assertEquals("106 'uploadFileImpl|upload file failed. http response code =403' 3000/3000", VideoExample.uploadS3(clip, "image/jpeg"));
        assertEquals("106 '' 0/0", VideoExample.downloadS3("target/video-test/none.mp4"));
        assertEquals("0 '' 3000/3000", VideoExample.uploadS3(clip, "image/png"));
        assertEquals("0 '' 0/0", VideoExample.downloadS3("target/video-test/back.png"));
        assertEquals(3000, new File("target/video-test/back.png").length());
        // A COS upload of a file that does not exist fails with 102.
        assertEquals("102 '' 0/0", VideoExample.uploadCos("target/video-test/none.mp4"));
    }

    private static long task(CompletableFuture<Integer> done) {
        // Registers a listener that ignores progress and completes the future with the response's
        // error code, and returns the task id the downloads use.
        return GmeVideoNetWrapper.GetInstance().addTask(new GmeVideoNetWrapper.TaskListener() {
            public void onProcess(long current, long total) {
            }

            public void onResponse(int err, String url, String msg) {
                done.complete(err);
            }
        });
    }

    @Test
    public void aDownloadThatStallsEndsAtTheReadTimeout() throws Exception {
        List<Socket> accepted = new CopyOnWriteArrayList<>();
        // The server promises 3000 bytes, sends only a few and then stalls, so each download has
        // to end by timing out. Both downloads start together, so the S3 result needs only a short
        // further wait.
        try (ServerSocket stalling = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = stalling.accept();
                        accepted.add(socket);
                        // The accept loop keeps running until the server socket is closed, which
                        // makes accept throw the IOException that ends the thread.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\nthe first bytes".getBytes());
                    }
                } catch (IOException closed) {
                }
            }).start();
            String url = "http://127.0.0.1:" + stalling.getLocalPort() + "/video/storage/f";
            CompletableFuture<Integer> cos = new CompletableFuture<>(), s3 = new CompletableFuture<>();
            GmeVideoHttpClient.getInstance().downloadFileFromCos("target/video-test/stalled.mp4", url, "sign", null, task(cos));
            GmeVideoHttpClient.getInstance().downloadFileFromS3("target/video-test/stalled.png", url, Map.of("signature", "sign", "date", "now"), task(s3));
            assertEquals(106, (int) cos.get(75, TimeUnit.SECONDS));
            assertEquals(106, (int) s3.get(5, TimeUnit.SECONDS));
        } finally {
            // The try-with-resources has already closed the server socket, and this closes each
            // accepted connection too.
            for (Socket socket : accepted) socket.close();
        }
    }

    @Test
    public void videoInfoFromMediaInfo() throws Exception {
        String info = VideoExample.mediaInfo("a.mp4", 5242880, 1000, 1280, 720, 30, 12500000);
        // The expected id is the hex MD5 of the timestamp, width, height, the 30, the size and the
        // duration divided by 1000 (12500000 becomes 12500), joined by dashes.
        // BigInteger.toString(16) drops any leading zeros.
        String id = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest("1000-1280-720-30-5242880-12500".getBytes())).toString(16);
        assertTrue(info, info.startsWith("GmeVideoInfo{mFileId=" + id + ", mFileSize=5242880, mCreateTimeStamp=1000, mVideoDuration=12500000, mVideoWidth=1280"));
        // A GmeVideoInfo built from null has a null file id.
        assertEquals(null, new com.lorriria.video.sdk.GmeVideoInfo(null).getFileId());
    }
}
