/*
 * Converts a GmeVideoGeneratorParam into the JSON string that the native generator receives, and
 * back again. toJson writes either a timeConfig array of segments or a single trimConfig range,
 * optional repeatConfig and speedConfig arrays, the reverse flag, the compression enum as its
 * ordinal, both paths, and a BGMConfig object only when a music path is set. fromJson reads the
 * same keys, rebuilds the param through GmeVideoGeneratorParam.Builder, and maps an out-of-range
 * compression number to LEVEL_ORIGINAL. Both methods log and return null instead of throwing when
 * a JSON exception occurs.
 */
package com.lorriria.video.sdk.edit.jni;

import android.text.TextUtils;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.impl.GmeVideoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamTools {
    public static final String TAG = ParamTools.class.getSimpleName();
    // 进度时间参数 （单位：ms）
    // 生成后的视频文件的开始时间
    private static final String START_TIME = "startTime";
    // 生成后的视频文件的结束时间
    private static final String END_TIME = "endTime";
    // 生成后的视频文件是否需要倒放
    private static final String IS_REVERSE = "isReverse";

    // 压缩等级
    private static final String COMPRESS_LEVEL = "compressLevel";
    // 源视频文件路径
    private static final String SOURCE_PAH = "sourcePath";
    // 目标视频文件路径
    private static final String OUT_PATH = "outPath";
    // 重复次数
    private static final String REPEAT_TIMES = "repeatTimes";
    // 需要重复的裁剪方式
    private static final String REPEAT_CONFIG = "repeatConfig";
    // 需要变速的裁剪方式
    private static final String SPEED_CONFIG = "speedConfig";
    // 变速等级
    private static final String SPEED_LEVEL = "speedLevel";
    // 裁剪的位置信息
    private static final String TRIM_CONFIG = "trimConfig";
    // 需要裁剪的拆分段式
    private static final String TIME_CONFIG = "timeConfig";
    // BGM文件路径
    private final static String BGM_PATH = "BGMPath";
    // BGM音量
    private final static String BGM_VOLUME = "BGMVolume";
    // BGM视频音量
    private final static String BGM_VIDEO_VOLUME = "BGMVideoVolume";
    // BGM在视频中起点时间
    private final static String BGM_AT_VIDEO_TIME = "BGMAtVideoTime";
    // BGM是否循环
    private final static String BGM_IS_LOOP = "BGMIsLoop";
    // BGM配置
    private static final String BGM_CONFIG = "BGMConfig";

    /**
     * The startTime and endTime keys are reused inside every nested object (segments, trim,
     * repeat, speed, music), so each pair is read relative to the key of its parent.
     */
    public static String toJson(GmeVideoGeneratorParam param) {
        try {
            JSONObject jsonObject = new JSONObject();

            // Exactly one of timeConfig and trimConfig is written: a non-empty segment list wins,
            // and a null or empty list falls back to the overall start and end. Example: segments
            // (0,1000) and (3000,5000) give
            // "timeConfig":[{"startTime":0,"endTime":1000},{"startTime":3000,"endTime":5000}] and
            // no trimConfig.
            if (param.getTimeConfigs() != null && param.getTimeConfigs().size() > 0) {
                JSONArray jsonArray1 = new JSONArray();
                for (IGmeVideoEditControl.TimeConfig timeConfig : param.getTimeConfigs()) {
                    JSONObject jsonObject11 = new JSONObject();
                    jsonObject11.put(START_TIME, timeConfig.startTimeMs);
                    jsonObject11.put(END_TIME, timeConfig.endTimeMs);
                    jsonArray1.put(jsonObject11);
                }
                jsonObject.put(TIME_CONFIG, jsonArray1);
            } else {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put(START_TIME, param.getStartMs());
                jsonObject1.put(END_TIME, param.getEndMs());
                jsonObject.put(TRIM_CONFIG, jsonObject1);
            }

            // Only a null list drops the key. An empty list still writes an empty repeatConfig
            // array, which fromJson turns back into an empty list.
            if (param.getRepeatConfigs() != null) {
                JSONArray jsonArray2 = new JSONArray();
                for (IGmeVideoEditControl.RepeatConfig repeatConfig : param.getRepeatConfigs()) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put(START_TIME, repeatConfig.startTimeMs);
                    jsonObject2.put(END_TIME, repeatConfig.endTimeMs);
                    jsonObject2.put(REPEAT_TIMES, repeatConfig.repeatTimes);
                    jsonArray2.put(jsonObject2);
                }
                jsonObject.put(REPEAT_CONFIG, jsonArray2);
            }

            if (param.getSpeedConfigs() != null) {
                JSONArray jsonArray2 = new JSONArray();
                for (IGmeVideoEditControl.SpeedConfig speedConfig : param.getSpeedConfigs()) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put(START_TIME, speedConfig.startTimeMs);
                    jsonObject2.put(END_TIME, speedConfig.endTimeMs);
                    jsonObject2.put(SPEED_LEVEL, speedConfig.speedLevel);
                    jsonArray2.put(jsonObject2);
                }
                jsonObject.put(SPEED_CONFIG, jsonArray2);
            }

            jsonObject.put(IS_REVERSE, param.isReverse());
            // The enum's position, not its name, is what gets written, so reordering or inserting
            // CompressLevel constants changes what the numbers mean. fromJson indexes values()
            // with the same number.
            jsonObject.put(COMPRESS_LEVEL, param.getCompressLevel().ordinal());
            // org.json removes the key when the value is null, so a null path is simply absent,
            // and getString in fromJson then throws, which ends in a null result.
            jsonObject.put(SOURCE_PAH, param.getSourcePath());
            jsonObject.put(OUT_PATH, param.getOutPath());

            // TextUtils.isEmpty treats a null path and an empty path alike. In both cases no
            // BGMConfig is written, and the other music settings are dropped even if they were
            // set.
            if (!TextUtils.isEmpty(param.getBgmPath())) {
                JSONObject bgmObject = new JSONObject();
                bgmObject.put(BGM_PATH, param.getBgmPath());
                bgmObject.put(START_TIME, param.getBgmStartMs());
                bgmObject.put(END_TIME, param.getBgmEndMs());
                bgmObject.put(BGM_AT_VIDEO_TIME, param.getBgmAtVideoMs());
                bgmObject.put(BGM_VOLUME, param.getBgmVolume());
                bgmObject.put(BGM_VIDEO_VOLUME, param.getBgmVideoVolume());
                bgmObject.put(BGM_IS_LOOP, param.isBgmLoop());
                jsonObject.put(BGM_CONFIG, bgmObject);
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            GmeVideoLog.d(TAG, "param = %s", param);
            GmeVideoLog.e(TAG, "toJson", e);
        }

        return null;
    }

    /**
     * Accepts only text that carries trimConfig or timeConfig plus sourcePath, outPath, isReverse
     * and compressLevel. A missing required key, a wrong value type or unparsable text is caught
     * below and yields null.
     */
    public static GmeVideoGeneratorParam fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            GmeVideoGeneratorParam.Builder build = null;

            // When both keys are present, the timeConfig block below runs later and replaces this
            // builder, so segments take precedence over the trim range.
            if (jsonObject.has(TRIM_CONFIG)) {
                JSONObject jsonObject1 = jsonObject.getJSONObject(TRIM_CONFIG);
                if (jsonObject1 != null) {
                    long startTime = jsonObject1.getLong(START_TIME);
                    long endTime = jsonObject1.getLong(END_TIME);
                    build = new GmeVideoGeneratorParam.Builder(startTime, endTime);
                }
            }

            if (jsonObject.has(TIME_CONFIG)) {
                JSONArray jsonArray1 = jsonObject.getJSONArray(TIME_CONFIG);
                final int length1 = jsonArray1.length();
                List<IGmeVideoEditControl.TimeConfig> timeConfigs = new ArrayList<>(length1);

                for (int index1 = 0; index1 < length1; index1++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray1.get(index1);
                    IGmeVideoEditControl.TimeConfig timeConfig = new IGmeVideoEditControl.TimeConfig();
                    timeConfig.startTimeMs = jsonObject1.getLong(START_TIME);
                    timeConfig.endTimeMs = jsonObject1.getLong(END_TIME);

                    timeConfigs.add(timeConfig);
                    // The builder is rebuilt on every pass over the growing list, and the one left
                    // after the last pass holds all the segments. An empty array runs no pass,
                    // which leaves the trim builder or null.
                    build = new GmeVideoGeneratorParam.Builder(timeConfigs);
                }
            }

            // With neither a range nor at least one segment there is nothing to build from, so the
            // rest of the JSON is ignored.
            if (build == null) {
                GmeVideoLog.d(TAG, "build is null, json = %s", json);
                return null;
            }

            build.videoPath(jsonObject.getString(SOURCE_PAH), jsonObject.getString(OUT_PATH));

            // Repeat and speed are optional here, matching toJson, which omits each for a null list.
            if (jsonObject.has(REPEAT_CONFIG)) {
                JSONArray repeatJsonArray = jsonObject.getJSONArray(REPEAT_CONFIG);
                final int length2 = repeatJsonArray.length();
                List<IGmeVideoEditControl.RepeatConfig> repeatConfigs = new ArrayList<>(length2);

                for (int index2 = 0; index2 < length2; index2++) {
                    JSONObject jsonObject2 = (JSONObject) repeatJsonArray.get(index2);
                    IGmeVideoEditControl.RepeatConfig repeatConfig = new IGmeVideoEditControl.RepeatConfig();
                    repeatConfig.startTimeMs = jsonObject2.getLong(START_TIME);
                    repeatConfig.endTimeMs = jsonObject2.getLong(END_TIME);
                    repeatConfig.repeatTimes = jsonObject2.getInt(REPEAT_TIMES);

                    repeatConfigs.add(repeatConfig);
                }

                build.repeat(repeatConfigs);
            }

            if (jsonObject.has(SPEED_CONFIG)) {
                JSONArray speedJsonArray = jsonObject.getJSONArray(SPEED_CONFIG);
                final int speedLength2 = speedJsonArray.length();
                List<IGmeVideoEditControl.SpeedConfig> speedConfigs = new ArrayList<>(speedLength2);

                for (int index2 = 0; index2 < speedLength2; index2++) {
                    JSONObject jsonObject2 = (JSONObject) speedJsonArray.get(index2);
                    IGmeVideoEditControl.SpeedConfig speedConfig = new IGmeVideoEditControl.SpeedConfig();
                    speedConfig.startTimeMs = jsonObject2.getLong(START_TIME);
                    speedConfig.endTimeMs = jsonObject2.getLong(END_TIME);
                    speedConfig.speedLevel = jsonObject2.getInt(SPEED_LEVEL);
                    speedConfigs.add(speedConfig);
                }

                build.speed(speedConfigs);
            }

            build.reverse(jsonObject.getBoolean(IS_REVERSE));

            int compressLevel = jsonObject.getInt(COMPRESS_LEVEL);
            IGmeVideoEditControl.CompressLevel defaultLevel = IGmeVideoEditControl.CompressLevel.LEVEL_ORIGINAL;
            // Example: compressLevel 0 maps to values()[0], while -1 or any number at or above the
            // count of constants falls back to LEVEL_ORIGINAL instead of throwing.
            build.compress(compressLevel > -1 && compressLevel < IGmeVideoEditControl.CompressLevel.values().length ? IGmeVideoEditControl.CompressLevel.values()[compressLevel] : defaultLevel);

            // BGMConfig is optional because toJson writes it only for a non-empty music path. When
            // it is present, all seven of its keys must be there, or the whole parse returns null.
            if (jsonObject.has(BGM_CONFIG)) {
                JSONObject bgmJsonObject = jsonObject.getJSONObject(BGM_CONFIG);
                build.bgmPath(bgmJsonObject.getString(BGM_PATH));
                build.bgmTime(bgmJsonObject.getLong(START_TIME), bgmJsonObject.getLong(END_TIME), bgmJsonObject.getLong(BGM_AT_VIDEO_TIME), bgmJsonObject.getBoolean(BGM_IS_LOOP));
                build.bgmVolume(bgmJsonObject.getInt(BGM_VOLUME), bgmJsonObject.getInt(BGM_VIDEO_VOLUME));
            }

            return build.build();

        } catch (Exception e) {
            GmeVideoLog.d(TAG, "json = %s", json);
            GmeVideoLog.e(TAG, "fromJson", e);
        }

        return null;
    }
}
