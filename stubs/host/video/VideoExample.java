/*
 * Example of the video module's native layer (libINTLVideo, which the game's scripts drive) and of
 * the device and user around it. As the native layer it takes the one INTLVideoManager from
 * INTLVideoSdk and calls its methods by name (call), calls updateTexture as the game's renderer
 * does each frame (frames), and runs GmeVideoHttpClient transfers as the SDK's native code does
 * (post, uploadCos, uploadS3, downloadCos, downloadS3). As the device and the user it holds the
 * files and the media (file, photo, media), opens and closes the full-screen activity, answers
 * the capture, permission and album dialogs and starts the capture service. The manager's events
 * are printed by ShadowINTLVideoManager; what these methods return is printed by the start.
 */
package video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Looper;

import com.fenvitix.video.INTLVideoActivity;
import com.fenvitix.video.INTLVideoManager;
import com.fenvitix.video.INTLVideoSdk;
import com.lorriria.video.sdk.GmeVideoInfo;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControlCallback;
import com.lorriria.video.sdk.capture.ScreenRecordService;
import com.lorriria.video.sdk.info.GmeVideoMediaInfo;
import com.lorriria.video.sdk.net.GmeVideoHttpClient;
import com.lorriria.video.sdk.net.GmeVideoNetWrapper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class VideoExample {
    private static ActivityController<INTLVideoActivity> fullScreen;
    /** The last signing answer, which the transfers use as the native layer would. */
    private static JSONObject signed = new JSONObject();

    // ---- the native layer calling the manager ----

    public static Object call(String method) throws Exception {
        return invoke(method);
    }

    public static Object call(String method, String a) throws Exception {
        return invoke(method, a);
    }

    public static Object call(String method, String a, String b) throws Exception {
        return invoke(method, a, b);
    }

    public static Object call(String method, String a, String b, String c, String d) throws Exception {
        return invoke(method, a, b, c, d);
    }

    /**
     * An argument "item:n" stands for the md5 of the list's n-th video (from 0), as the game's
     * list screen passes the one the player taps.
     */
    private static Object invoke(String name, String... args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("item:")) {
                args[i] = new JSONObject(INTLVideoSdk.GetINTLVideoManager().getVideoList()).getJSONArray("items")
                        .getJSONObject(Integer.parseInt(args[i].substring(5))).getString("md5");
            }
        }
        for (Method method : INTLVideoManager.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = types[i] == int.class ? Integer.valueOf(args[i])
                            : types[i] == long.class ? Long.valueOf(args[i]) : args[i];
                }
                return method.invoke(INTLVideoSdk.GetINTLVideoManager(), values);
            }
        }
        throw new NoSuchMethodException("INTLVideoManager." + name + " with " + args.length + " arguments");
    }

    /** Uploads the file and cancels it as soon as its start event gives the uuid. */
    public static int uploadAndCancel(String path) {
        INTLVideoManager manager = INTLVideoSdk.GetINTLVideoManager();
        manager.upload(path);
        String start = ShadowINTLVideoManager.received.get(ShadowINTLVideoManager.received.size() - 1);
        return manager.cancelUpload(start.replaceAll(".*\"uuid\":\"([^\"]*)\".*", "$1"));
    }

    /** The game's renderer: n frames of 33 ms, each calling updateTexture. Returns the texture id. */
    public static int frames(int n) {
        for (int i = 0; i < n; i++) {
            INTLVideoSdk.GetINTLVideoManager().updateTexture();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        return INTLVideoSdk.GetINTLVideoManager().getTexture(0);
    }

    /** Prints what the screen recording reports (a Java listener: it has no native event). */
    public static void watchRecording() {
        INTLVideoSdk.GetINTLVideoManager().setGmeVideoScreenRecordControlCallback(new IGmeVideoScreenRecordControlCallback() {
            @Override
            public void onStart() {
                System.out.println("video recording started");
            }

            @Override
            public void onComplete(int retCode, String descMsg, String filePath) {
                System.out.println("video recording complete " + retCode + " '" + descMsg + "' " + filePath);
            }
        });
    }

    // ---- the device and the user ----

    /** The device: it has the system's screen that asks for screen-capture permission. */
    public static void device() {
        captureIntent();
    }

    /** A file of size random bytes, as the user has it on the device. */
    public static String file(String path, int size) throws IOException {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
        return new File(path).getAbsolutePath();
    }

    /** A width x height photo (png), as the camera leaves it. */
    public static String photo(String path, int width, int height) throws IOException {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(path).getAbsolutePath();
    }

    /**
     * What the device's decoder finds in a media file: its length, and where the stream stalls
     * for 50 ms or fails with MEDIA_ERROR_UNKNOWN (-1: never).
     */
    public static void media(String path, int durationMs, int underrunAtMs, int errorAtMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 10);
        if (underrunAtMs >= 0) info.scheduleBufferUnderrunAtOffset(underrunAtMs, 50);
        if (errorAtMs >= 0) info.scheduleErrorAtOffset(errorAtMs, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
    }

    /** The system opens the screen the game asked for. */
    public static String openFullScreen() {
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        if (intent == null) return "no screen asked for";
        fullScreen = Robolectric.buildActivity(INTLVideoActivity.class, intent).setup();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("url");
    }

    /** The user leaves the full-screen video (or it has ended); the system destroys the screen. */
    public static void closeFullScreen() {
        if (!fullScreen.get().isFinishing()) fullScreen.get().onBackPressed();
        fullScreen.pause().stop().destroy();
    }

    /** The user allows screen capture; the system starts the capture service. */
    public static String grantCapture() {
        String asked = answer(captureIntent(), Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(activity().getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
        }
        return asked;
    }

    /** The user refuses screen capture. */
    public static String denyCapture() {
        return answer(captureIntent(), Activity.RESULT_CANCELED, null);
    }

    /** The user picks this file in the gallery (null: goes back without one). */
    public static String pickPhoto(String path) {
        Intent picked = path == null ? null : new Intent().setData(Uri.fromFile(new File(path)));
        return answer(new Intent(Intent.ACTION_GET_CONTENT), path == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
    }

    /** The user answers the last permission dialog; the system hands the answer to the activity. */
    public static String answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request == null) return "no permission asked for";
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(activity().getApplication()).grantPermissions(request.requestedPermissions);
            // the system grants READ_EXTERNAL_STORAGE with WRITE_EXTERNAL_STORAGE: one permission group
            if (java.util.Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shadowOf(activity().getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            java.util.Arrays.fill(results, -1);
        }
        Intent answer = new Intent()
                .putExtra(ReflectionHelpers.getStaticField(PackageManager.class, "EXTRA_REQUEST_PERMISSIONS_NAMES"), request.requestedPermissions)
                .putExtra(ReflectionHelpers.getStaticField(PackageManager.class, "EXTRA_REQUEST_PERMISSIONS_RESULTS"), results);
        ReflectionHelpers.callInstanceMethod(activity(), "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        return String.join(",", request.requestedPermissions);
    }

    private static Activity activity() {
        return INTLVideoSdk.GetSavedActivity();
    }

    /** The system's screen that asks for capture permission. */
    private static Intent captureIntent() {
        Intent intent = ((MediaProjectionManager) activity().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        shadowOf(activity().getPackageManager()).addActivityIfNotPresent(intent.getComponent());
        return intent;
    }

    /** Answers the last request for a result that matches the intent. */
    private static String answer(Intent match, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity());
        ShadowActivity.IntentForResult request;
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            if (java.util.Objects.equals(match.getAction(), request.intent.getAction())
                    && java.util.Objects.equals(match.getComponent(), request.intent.getComponent())) {
                shadow.callOnActivityResult(request.requestCode, resultCode, data);
                return "answered request " + request.requestCode;
            }
        }
        return "nothing asked for";
    }

    // ---- the SDK's native code running transfers ----

    /** POST; a good answer is kept for the transfers below. */
    public static String post(String url, String data) throws Exception {
        String[] result = transfer(id -> GmeVideoHttpClient.getInstance().httpPostRequest(url, data, id, null));
        if (result[0].equals("0")) signed = new JSONObject(result[1]);
        return show(result);
    }

    public static String uploadCos(String path) throws Exception {
        return show(transfer(id -> GmeVideoHttpClient.getInstance().uploadFileCos(path, signed.optString("url"), signed.optString("authorization"), null, id)));
    }

    public static String uploadS3(String path, String contentType) throws Exception {
        return show(transfer(id -> GmeVideoHttpClient.getInstance().uploadFileToS3(path, signed.optString("url"), s3Header(contentType), id)));
    }

    public static String downloadCos(String path) throws Exception {
        return show(transfer(id -> GmeVideoHttpClient.getInstance().downloadFileFromCos(path, signed.optString("url"), signed.optString("authorization"), null, id)));
    }

    public static String downloadS3(String path) throws Exception {
        return show(transfer(id -> GmeVideoHttpClient.getInstance().downloadFileFromS3(path, signed.optString("url"), s3Header(""), id)));
    }

    private static Map<String, String> s3Header(String contentType) {
        Map<String, String> header = new HashMap<>();
        header.put("signature", signed.optString("authorization"));
        header.put("date", signed.optString("date"));
        header.put("content-type", contentType);
        return header;
    }

    interface Task {
        void start(long taskId);
    }

    /** Runs one transfer and waits for its result: {err, msg, last progress}. */
    private static String[] transfer(Task task) throws Exception {
        CompletableFuture<String[]> done = new CompletableFuture<>();
        long[] progress = {0, 0};
        long taskId = GmeVideoNetWrapper.GetInstance().addTask(new GmeVideoNetWrapper.TaskListener() {
            @Override
            public void onProcess(long current, long total) {
                progress[0] = current;
                progress[1] = total;
            }

            @Override
            public void onResponse(int err, String url, String msg) {
                done.complete(new String[] {String.valueOf(err), msg, progress[0] + "/" + progress[1]});
            }
        });
        task.start(taskId);
        return done.get(20, TimeUnit.SECONDS);
    }

    private static String show(String[] result) {
        return result[0] + " '" + result[1] + "' " + result[2];
    }

    /** What the decoder reads from a video becomes a GmeVideoInfo with its file id. */
    public static String mediaInfo(String name, long size, long createTime, int width, int height, int fps, long durationUs) {
        GmeVideoMediaInfo mediaInfo = new GmeVideoMediaInfo();
        mediaInfo.mFileName = name;
        mediaInfo.mFileSize = size;
        mediaInfo.mCreateTimeStamp = createTime;
        mediaInfo.mWidth = width;
        mediaInfo.mHeight = height;
        mediaInfo.mVideoFrameRate = fps;
        mediaInfo.mVideoDuration = durationUs;
        return new GmeVideoInfo(mediaInfo).toString();
    }
}
