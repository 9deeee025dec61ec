/*
 * Keeps a per-user JSON list of recorded videos in app-specific external storage, and manages the
 * image and video files that the list's entries point to. initialize must run first, because every
 * path is built from the stored Activity. SetOpenID switches to another user's folder and reloads
 * the list. The list stays in memory as an object whose "items" array holds entries matched by
 * "md5", and each method that changes it rewrites the whole file through saveVideoList. Bitmaps
 * are scaled, JPEG-compressed toward a size budget and written to the user folder or the temp
 * folder.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLVideoFileStorage {

    private static final String TAG = "INTLVideoFileStorage";
    /**
     * Source of getExternalFilesDir for every path; null until initialize runs.
     */
    private Activity mActivity;
    /**
     * Lives under records/<openid>, or directly under records while no id is set.
     */
    private final String videoListFileName = "video_list.json";

    //上限个数
    private final int mMaxVideoCount = 10;


    /**
     * In-memory copy of the current user's list, shaped {"items":[...]}; the edit methods change
     * only this object and then persist it whole.
     */
    private JSONObject mVideoListJsonObject;

    public INTLVideoFileStorage() {
    }

    /**
     * Null until SetOpenID; while null or empty, getExternalStorageDirectory uses the plain
     * records folder.
     */
    private String mOpenID;

    /**
     * Always returns 0, even when readVideoList fails, so a parse failure shows only in the log.
     */
    public int initialize(Activity activity)
    {
        mActivity = activity;
        readVideoList();
        return 0;
    }

    public int SetOpenID(String openid)
    {

        // equals is called on the argument, so openid must not be null; passing the current id
        // again skips rereading the file.
        if(!openid.equals(mOpenID))
        {
            mOpenID = openid;
            readVideoList();
        }
        return 0;
    }

    /**
     * A missing, unreadable or empty file gives a fresh {"items":[]}, which is written back at
     * once so the file exists afterwards.
     */
    private int readVideoList()
    {
        try {
            String path = getExternalStorageDirectory(false) + "/" + videoListFileName;
            Log.i(TAG, "read video list from " + path);
            String json = readText(path);
            if (json.isEmpty()) {
                mVideoListJsonObject = new JSONObject();
                mVideoListJsonObject.put("items",new JSONArray());
                saveVideoList();
            }else
            {
                // This user's list starts empty, so if parsing throws neither the previous user's
                // list nor null stays in place, and 65 is returned.
                mVideoListJsonObject = new JSONObject().put("items", new JSONArray());
                mVideoListJsonObject = new JSONObject(json);
            }
        }catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
            return 65;
        }
        return 0;
    }

    /**
     * Overwrites the file with the serialized list and returns 69 when writeText reports failure.
     */
    private int saveVideoList() {
        String path = getExternalStorageDirectory(false) + "/" + videoListFileName;
        Log.i(TAG, "save video list to " + path);
        if (writeText(path, mVideoListJsonObject.toString()))
            return 0;
        else
            return 69;
    }
    /**
     * Returns the whole list as JSON text; it rereads the file only when nothing is held in
     * memory.
     */
    public String getVideoList() {
        if (mVideoListJsonObject == null)
            readVideoList();
        return mVideoListJsonObject.toString();
    }

    /**
     * Sets the title on the first entry whose md5 matches, then saves; no match returns 0 and
     * writes nothing. An entry without "md5" makes getString throw, which returns 65.
     */
    public int updateVideoTitle(String md5, String title) {
        try {
            JSONArray jsonArray = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("md5").equals(md5)) {
                    jsonObject.put("title", title);
                    saveVideoList();
                    break;
                }
            }
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            return 65;
        }
        return 0;
    }

    /**
     * Stores an uploaded file's id and region on every entry whose "url" or "cover_image" equals
     * the given local path. The url test runs first, so an entry with both paths equal gets only
     * the url fields. The list is saved even when nothing matched, and an entry missing either key
     * throws and gives 65.
     */
    public int saveFileID(String file_id,String region,String url) {
        try {
            JSONArray jsonArray = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("url").equals(url)) {
                    jsonObject.put("url_id", file_id);
                    jsonObject.put("url_region", region);
                }else
                if (jsonObject.getString("cover_image").equals(url)) {
                    jsonObject.put("cover_image_id",file_id);
                    jsonObject.put("cover_image_region",region);
                }
            }
            saveVideoList();
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            return 65;
        }
        return 0;
    }

    /**
     * Returns the first entry with this md5 as JSON text, or "" both when none matches and when
     * reading an entry throws.
     */
    public String getVideoInfo(String md5) {
        try {
            JSONArray jsonArray = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("md5").equals(md5)) {
                    return jsonObject.toString();
                }
            }
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Deletes both files of the first matching entry and then the entry itself; no match returns 0
     * without saving.
     */
    public int deleteVideo(String md5)
    {
        try {
            JSONArray jsonArray = mVideoListJsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("md5").equals(md5)) {
                    // The delete results are not checked, so the entry is removed even when its
                    // files are already gone.
                    deleteFile(jsonObject.getString("cover_image"));
                    deleteFile(jsonObject.getString("url"));
                    // JSONArray.remove exists only from API 19; on older versions every other
                    // element is copied into a new array, which replaces "items".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        jsonArray.remove(i);
                    }
                    else
                    {
                        JSONArray array = new JSONArray();
                        for (int index = 0; index < jsonArray.length(); ++index)
                        {
                            if (index != i) {
                                array.put(jsonArray.getJSONObject(index));
                            }
                        }
                        mVideoListJsonObject.put("items", array);
                    }
                    saveVideoList();
                    break;
                }
            }
        }catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            return 65;
        }
        return 0;
    }

    /**
     * Appends the entry, then keeps at most mMaxVideoCount entries for each "is_normal" value by
     * dropping the oldest one of that kind along with its files. Example: ten entries with
     * is_normal "1" exist, and adding an eleventh gives record_count 11 > 10, so the lowest-index
     * "1" entry is removed. Each call drops at most one entry.
     */
    public int saveVideoData(JSONObject videoData)
    {
        try {
            JSONArray jsonArray = mVideoListJsonObject.getJSONArray("items");
            jsonArray.put(videoData);
            String is_normal = videoData.getString("is_normal");
            int record_count = 0;
            // -1 means no match yet; it is set only at the first match, the lowest index, which is
            // the earliest appended because entries are always added at the end.
            int oldest_record = -1;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("is_normal").equals(is_normal))
                {
                    if (oldest_record < 0)
                        oldest_record = i;
                    ++record_count;
                }
            }
            if (record_count > mMaxVideoCount)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(oldest_record);
                deleteFile(jsonObject.getString("cover_image"));
                deleteFile(jsonObject.getString("url"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    jsonArray.remove(oldest_record);
                }
                else
                {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        if (i != oldest_record)
                            array.put(jsonArray.getJSONObject(i));
                    }
                    mVideoListJsonObject.put("items", array);
                }
            }
            saveVideoList();
        }catch (Exception e)
        {
            Log.e(TAG, "failed to save video data " + videoData.toString() + " due to " + e.getMessage());
            Log.e(TAG, e.getMessage());
            return 65;
        }
        return 0;
    }

    /**
     * Decodes the bytes with the platform default charset. Returns "" for a null or empty path, a
     * missing or unreadable file, a read that throws or one that returns no bytes, and
     * readVideoList treats "" as no list.
     */
    public String readText(String path) {
        if (null == path || "".equals(path)) {
            return "";
        }
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return "";
        }
        FileInputStream inputStream = null;
        String result = "";
        try {
            inputStream = new FileInputStream(path);
            byte[] bytes = new byte[inputStream.available()];
            int num = inputStream.read(bytes);
            if (num > 0) {
                result = new String(bytes);
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return result;
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * temp gives <external files>/temp; otherwise the result is records/<openid>, or records when
     * no id is set. getExternalFilesDir creates the folder when it is missing.
     */
    public String getExternalStorageDirectory(boolean temp) {
        String type = "records";
        if (!temp) {
            if (mOpenID != null && !mOpenID.isEmpty())
            {
                type = "records/" + mOpenID;
            }
        }
        else
        {
            type = "temp";
        }
        String path = mActivity.getExternalFilesDir(type).toString();
        Log.i(TAG, "external storage directory " + path);
        return path;
    }

    /**
     * Creates the file when it is missing, then replaces its whole contents with text encoded in
     * the default charset, since the stream does not append. Returns false for a null or empty
     * path, null text, or any create or write failure; empty text is accepted and empties the
     * file.
     */
    public boolean writeText(String path, String text) {
        //路径、内容不能为空
        Log.d(TAG, "path:" + path + "  text:" + text);
        if (null == path ||
                "".equals(path) ||
                null == text) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            boolean res = false;
            try {
                res = file.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return false;
            }
            if (!res) {
                return false;
            }
        }
        if (!file.exists() || !file.canRead()) {
            return false;
        }
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(text.getBytes());
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return result;
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Takes the paths exactly as stored in list entries; File.delete also returns false when the
     * file does not exist.
     */
    public boolean deleteFile(String fileName)
    {
        File file = new File(fileName);
        return file.delete();
    }

    /**
     * Deletes only the files directly inside temp and does not recurse, so a non-empty subfolder
     * leaves temp in place and the method returns false.
     */
    public boolean deleteTempDirectory()
    {
        File dir = new File(getExternalStorageDirectory(true));
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (String file : children)
            {
                new File(dir, file).delete();
            }
        }
        boolean ret = dir.delete();
        Log.i(TAG, "deleting temp directory " + dir + " result " + ret);
        return ret;
    }

    /**
     * Scales the image so its longer edge is at most maxEdgeLength, measures its JPEG size at
     * quality 100, and lowers quality in proportion to how far that size exceeds maxSizeKB.
     * Example: 2560x1440 with maxEdgeLength 1280 gives zoomRatio 0.5 and 1280x720; if that
     * compresses to 400 KB against a 200 KB limit, ratio 0.5 yields quality 50. The estimate is
     * linear, so the saved file can still exceed the limit.
     */
    public File saveBitmapToLocal(Bitmap source, boolean temp, String fileName, int maxSizeKB, int maxEdgeLength, boolean recycleBitmap) {
        double zoomRatio = 1.0;
        if (source.getWidth() > maxEdgeLength || source.getHeight() > maxEdgeLength) {
            // The longer edge sets the ratio, so both sides shrink by the same factor and the
            // aspect ratio is kept.
            zoomRatio = maxEdgeLength / (float) (source.getWidth() > source.getHeight() ? source.getWidth() : source.getHeight());
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(source, (int) Math.floor(source.getWidth() * zoomRatio), (int) Math.floor(source.getHeight() * zoomRatio), true);
        // Unscaled, an immutable source comes back as itself; the save below recycles what it
        // saves, so it gets a copy and the source is recycled only as asked.
        if (bitmap == source)
            bitmap = source.copy(source.getConfig(), false);
        Log.i(TAG, "image resized from (" + source.getWidth() + "," + source.getHeight() + ") to (" +
                bitmap.getWidth() + "," + bitmap.getHeight() + ")");
        if (recycleBitmap)
            source.recycle();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Divides by 1000, so KB here means thousands of bytes.
        double fileSize = stream.toByteArray().length / 1000.0;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Already within budget, so the scaled image is saved at full quality.
        if (fileSize <= maxSizeKB) {
            return saveBitmapToLocal(bitmap, temp, fileName, 100);
        }
        double ratio = maxSizeKB / fileSize;
        int quality =  (int) (ratio * 100);
        Log.i(TAG, "resized image file size is " + fileSize + " kb. compression ratio is " + ratio + ". calculated quality is " + quality);
        return saveBitmapToLocal(bitmap, temp, fileName, quality);
    }

    /**
     * Writes <folder>/<fileName><current millis>.jpeg and recycles bitmap afterwards, so the
     * caller must not use it again. The File is returned whether or not opening and writing
     * succeeded.
     */
    public File saveBitmapToLocal(Bitmap bitmap, boolean temp, String fileName, int quality) {
        String destPath = getExternalStorageDirectory(temp);
        File destFolder = new File(destPath);
        File destFile = new File(destFolder, fileName + System.currentTimeMillis() + ".jpeg");

        try {
            FileOutputStream outputStream = new FileOutputStream(destFile);
            // Clamps quality to 1..100; a very small maxSizeKB can make the computed quality 0,
            // which becomes 1.
            if (quality < 1) {
                quality = 1;
            } else if (quality > 100) {
                quality = 100;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            bitmap.recycle();
            outputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "saveBitmapTo " + destFolder.toString() + " : " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapTo " + destFolder.toString() + " : " + e.getMessage());
        }
        return destFile;
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Counts as writable only when fully mounted; the readable check below also accepts a
        // read-only mount.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

}
