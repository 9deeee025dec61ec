/*
 * Holds the game config for one zone, which CloudConfigManager fills from the server's decrypted
 * json or restores from that zone's SharedPreferences file. fromJson and loadFromPrefs read the
 * same keys with the same fallback values, and saveJson writes those keys back along with the raw
 * json, so a config saved after a good fetch can be rebuilt field by field later. errno is the
 * success flag: it starts at -1 and stays -1 when the key is absent, and the manager treats
 * anything but 0 as failure and falls back to disk, then to a fresh instance. toApiConfig copies
 * the fields into the public GameConfigInfo, and GameRequestBody builds the POST body that asks
 * for this config.
 */
package com.tencent.gsdk.utils.cloudconfig;

import android.content.SharedPreferences;

import com.tencent.gsdk.api.GameConfigInfo;
import com.tencent.gsdk.utils.log.Logger;

import org.json.JSONObject;

/**
 * Data structure mapped to remote game config,
 * parsed from server json or loaded from the disk cache
 */
public final class GameCloudConfig extends BaseConfig {
    //Common fields
    public int errno = -1;
    public String errMsg = "";

    /**
     * These ints start at 0 on a new instance, but the parsers fall back to -1 for many of them
     * when a key is missing. For example, fpsPeriod is 0 on new GameCloudConfig() (the source 3
     * default) but -1 after fromJson("{}").
     */
    public int udpSpeedTestSwitch;
    public int udpSpeedTestPeriod;
    public int udpSpeedTestHighDelay;
    public String udpSpeedTestIp = "0.0.0.0";
    public int udpSpeedTestPort;

    public int fpsSwitch;
    public int fpsPeriod;
    public int fpsLowThreshold;
    public int fpsMidThreshold;
    public int fpsHighThreshold;

    public int cpuGpuSwitch;
    public int memSwitch;
    public int cpuGpuMemPeriod;
    public int wifiSwitch;
    public int signalPeriod;
    public int batterySwitch;
    public int trafficSwitch;
    public int cusJitterThreshold;

    @Override
    public String toString() {
        return "GameCloudConfig{" +
                "errno=" + errno +
                ", errMsg='" + errMsg + '\'' +
                ", udpSpeedTestSwitch=" + udpSpeedTestSwitch +
                ", udpSpeedTestPeriod=" + udpSpeedTestPeriod +
                ", udpSpeedTestHighDelay=" + udpSpeedTestHighDelay +
                ", udpSpeedTestIp='" + udpSpeedTestIp + '\'' +
                ", udpSpeedTestPort=" + udpSpeedTestPort +
                ", fpsSwitch=" + fpsSwitch +
                ", fpsPeriod=" + fpsPeriod +
                ", fpsLowThreshold=" + fpsLowThreshold +
                ", fpsMidThreshold=" + fpsMidThreshold +
                ", fpsHighThreshold=" + fpsHighThreshold +
                ", cpuGpuSwitch=" + cpuGpuSwitch +
                ", memSwitch=" + memSwitch +
                ", cpuGpuMemPeriod=" + cpuGpuMemPeriod +
                ", wifiSwitch=" + wifiSwitch +
                ", signalPeriod=" + signalPeriod +
                ", batterySwitch=" + batterySwitch +
                ", trafficSwitch=" + trafficSwitch +
                ", cusJitterThreshold=" + cusJitterThreshold +
                '}';
    }

    /**
     * Overridden so that callers going through the base type get the fields parsed, not just the
     * raw string stored.
     */
    @Override
    public GameCloudConfig setJson(String json) {
        return fromJson(json);
    }

    /**
     * Same reason as setJson: the base version only restores the raw string, so this routes to
     * loadFromPrefs to refill every field.
     */
    @Override
    public GameCloudConfig loadJson(SharedPreferences prefs) {
        return loadFromPrefs(prefs);
    }

    /**
     * Parse json string and update internal data
     *
     * @param json raw json string
     * @return this instance
     */
    public GameCloudConfig fromJson(String json) {
        // Storing the raw string before parsing means json holds the input even if parsing fails.
        // ConfigHttpClient returns "" on any failure; JSONObject("") then throws, and errno on a
        // new instance stays -1, which sends the manager to the disk cache.
        super.setJson(json);
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // The opt getters return the given fallback for a missing or unconvertible key and do
            // not throw, so only the constructor above can fail. In that case no field changes. A
            // response without "errno" reads as -1, which counts as failure.
            errno = jsonObject.optInt("errno", -1);
            errMsg = jsonObject.optString("errmsg", "");
            udpSpeedTestSwitch = jsonObject.optInt("ping", 0);
            udpSpeedTestPeriod = jsonObject.optInt("frequency", -1);
            udpSpeedTestHighDelay = jsonObject.optInt("pcntx00", -1);
            udpSpeedTestIp = jsonObject.optString("sip", "0.0.0.0");
            udpSpeedTestPort = jsonObject.optInt("sport", 0);
            fpsSwitch = jsonObject.optInt("fps", 0);
            fpsPeriod = jsonObject.optInt("fps_cycle", -1);
            fpsLowThreshold = jsonObject.optInt("lfps1", -1);
            fpsMidThreshold = jsonObject.optInt("lfps2", -1);
            fpsHighThreshold = jsonObject.optInt("lfps3", -1);
            cpuGpuSwitch = jsonObject.optInt("cpu", 0);
            memSwitch = jsonObject.optInt("mem", 0);
            cpuGpuMemPeriod = jsonObject.optInt("cpu_cycle", -1);
            wifiSwitch = jsonObject.optInt("wifi", 0);
            signalPeriod = jsonObject.optInt("signal_cycle", -1);
            batterySwitch = jsonObject.optInt("battery", 0);
            trafficSwitch = jsonObject.optInt("netflow", 0);
            cusJitterThreshold = jsonObject.optInt("fcntx0", -1);
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers must read errno rather than expect an
            // exception.
            Logger.logError("Convert game config from json failed", e);
        }
        return this;
    }

    /**
     * Load fields from shared preferences
     *
     * @param prefs {@link SharedPreferences} instance
     * @return this instance
     */
    public GameCloudConfig loadFromPrefs(SharedPreferences prefs) {
        // Restores the raw json from the base key first, then each field from its own key. If the
        // prefs file was never written, errno reads -1 and the manager uses defaults. A key stored
        // with another type throws ClassCastException from getInt; that is caught here, leaving
        // the fields read before it already updated.
        super.loadJson(prefs);
        try {
            errno = prefs.getInt("errno", -1);
            errMsg = prefs.getString("errmsg", "");
            udpSpeedTestSwitch = prefs.getInt("ping", 0);
            udpSpeedTestPeriod = prefs.getInt("frequency", -1);
            udpSpeedTestHighDelay = prefs.getInt("pcntx00", -1);
            udpSpeedTestIp = prefs.getString("sip", "0.0.0.0");
            udpSpeedTestPort = prefs.getInt("sport", 0);
            fpsSwitch = prefs.getInt("fps", 0);
            fpsPeriod = prefs.getInt("fps_cycle", -1);
            fpsLowThreshold = prefs.getInt("lfps1", -1);
            fpsMidThreshold = prefs.getInt("lfps2", -1);
            fpsHighThreshold = prefs.getInt("lfps3", -1);
            cpuGpuSwitch = prefs.getInt("cpu", 0);
            memSwitch = prefs.getInt("mem", 0);
            cpuGpuMemPeriod = prefs.getInt("cpu_cycle", -1);
            wifiSwitch = prefs.getInt("wifi", 0);
            signalPeriod = prefs.getInt("signal_cycle", -1);
            batterySwitch = prefs.getInt("battery", 0);
            trafficSwitch = prefs.getInt("netflow", 0);
            cusJitterThreshold = prefs.getInt("fcntx0", -1);
        } catch (Exception e) {
            Logger.logError("Load game config from disk failed", e);
        }
        return this;
    }

    @Override
    public void saveJson(SharedPreferences prefs) {
        // The base call commits the raw json through its own editor, and the fields go through a
        // second editor. These are two separate apply calls, so the two writes are not one atomic
        // change.
        super.saveJson(prefs);
        prefs.edit().putInt("errno", errno)
                .putString("errmsg", errMsg)
                .putInt("ping", udpSpeedTestSwitch)
                .putInt("frequency", udpSpeedTestPeriod)
                .putInt("pcntx00", udpSpeedTestHighDelay)
                .putString("sip", udpSpeedTestIp)
                .putInt("sport", udpSpeedTestPort)
                .putInt("fps", fpsSwitch)
                .putInt("fps_cycle", fpsPeriod)
                .putInt("lfps1", fpsLowThreshold)
                .putInt("lfps2", fpsMidThreshold)
                .putInt("lfps3", fpsHighThreshold)
                .putInt("cpu", cpuGpuSwitch)
                .putInt("mem", memSwitch)
                .putInt("cpu_cycle", cpuGpuMemPeriod)
                .putInt("wifi", wifiSwitch)
                .putInt("signal_cycle", signalPeriod)
                .putInt("battery", batterySwitch)
                .putInt("netflow", trafficSwitch)
                .putInt("fcntx0", cusJitterThreshold)
                .apply();
    }

    /**
     * Convert to public raw config
     *
     * @return instance of {@link GameConfigInfo}
     */
    public GameConfigInfo toApiConfig() {
        // The arguments follow the GameConfigInfo constructor's parameter order, not the field
        // order above. Since most of them are ints, swapping two would still compile but mix the
        // values.
        return new GameConfigInfo(
                errno,
                errMsg,
                udpSpeedTestIp,
                udpSpeedTestPort,
                fpsSwitch,
                udpSpeedTestSwitch,
                cpuGpuSwitch,
                memSwitch,
                batterySwitch,
                trafficSwitch,
                udpSpeedTestPeriod,
                cusJitterThreshold,
                udpSpeedTestHighDelay,
                fpsLowThreshold,
                fpsMidThreshold,
                fpsHighThreshold,
                wifiSwitch,
                fpsPeriod,
                cpuGpuMemPeriod,
                signalPeriod);
    }

    /**
     * Special request body for game config query
     */
    public final static class GameRequestBody extends RequestBody {
        /**
         * Platform of player
         */
        public int accountType;
        /**
         * Zone id of player
         */
        public String zoneId;

        /**
         * RequestBody stores openId and fills in os, platformApi and version, so only the
         * zone-specific fields are set here.
         */
        public GameRequestBody(String openId, int accountType, String zoneId) {
            super(openId);
            this.accountType = accountType;
            this.zoneId = zoneId;
        }

        @Override
        public String toString() {
            return "GameRequestBody{" +
                    "openId='" + openId + '\'' +
                    ", os=" + os +
                    ", osVer=" + platformApi +
                    ", gemVerName='" + version + '\'' +
                    ", accountType=" + accountType +
                    ", zoneId='" + zoneId + '\'' +
                    '}';
        }

        @Override
        public String toJson() {
            String raw = "";
            try {
                // The parent's toJson yields the openid, os, platapi and version object, and this
                // adds platform and zoneid on top. If building the json throws, the method returns
                // "", and that empty string is what gets encrypted and posted.
                JSONObject jsonObject = new JSONObject(super.toJson());
                jsonObject.put("platform", accountType);
                jsonObject.put("zoneid", zoneId);
                raw = jsonObject.toString();
            } catch (Exception e) {
                Logger.logError("Convert request body to json failed", e);
            }
            return raw;
        }
    }
}
