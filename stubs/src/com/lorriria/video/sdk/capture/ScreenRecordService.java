/*
 * Stand-in for the screen-capture service (MediaProjection, the encoder and the microphone). It
 * keeps the service's lifecycle and reports: started with the capture permission, it creates the
 * output file and reports onStart; while recording, each frame interval (1000 / frame rate ms on
 * the main looper) it draws the activity's screen at the recording's size and writes it to the
 * file as one JPEG frame; a stream recording also writes the audio samples fed to it (16-bit
 * little endian); stopping closes the file and reports onComplete(0, "", path).
 */
package com.lorriria.video.sdk.capture;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenRecordService extends Service {
    public static final int RECORD = 0;
    public static final int STREAM_RECORD = 1;

    private static String sPath;
    private static ScreenRecorder.ScreenRecordListener sListener;
    private static Activity sActivity;
    private static int sWidth, sHeight, sFrameRate;
    private OutputStream mOut;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            View view = sActivity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale((float) sWidth / view.getWidth(), (float) sHeight / view.getHeight());
            view.draw(canvas);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, mOut);
            bitmap.recycle();
            mHandler.postDelayed(this, 1000 / sFrameRate);
        }
    };

    public static void setParams(Activity activity, int width, int height, int channels, int sampleRate,
                                 int sampleBit, int bitRate, int frameRate, String path,
                                 ScreenRecorder.ScreenRecordListener listener) {
        sPath = path;
        sListener = listener;
        sActivity = activity;
        sWidth = width;
        sHeight = height;
        sFrameRate = frameRate;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            mOut = new FileOutputStream(sPath);
        } catch (IOException e) {
            sListener.onComplete(1, e.getMessage(), sPath);
            stopSelf();
            return START_NOT_STICKY;
        }
        ScreenRecorder.setScreenRecordService(this);
        sListener.onStart();
        mHandler.postDelayed(mFrame, 1000 / sFrameRate);
        return START_NOT_STICKY;
    }

    public void stopRecord() {
        int ret = 0;
        String msg = "";
        mHandler.removeCallbacks(mFrame);
        try {
            mOut.close();
        } catch (IOException e) {
            ret = 1;
            msg = e.getMessage();
        }
        sListener.onComplete(ret, msg, sPath);
    }

    public void stopStreamRecord(boolean cancel) {
        stopRecord();
    }

    public int feedAudioData(short[] audioData, long numberOfSamples) {
        try {
            for (int i = 0; i < numberOfSamples && i < audioData.length; i++) {
                mOut.write(audioData[i] & 0xff);
                mOut.write((audioData[i] >> 8) & 0xff);
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
