package com.tencent.gsdk.utils.cloudconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gsdk.utils.collection.MapFactory;
import com.tencent.gsdk.utils.remote.endpoint.ConfigEndpoints;

import java.util.Map;

/**
 * Manage remote configs
 */
public class CloudConfigManager {
    /**
     * Application context for retrieve disk config data, init only once during session
     */
    private static Context appContext;
    /**
     * App wide game config cache
     */
    private static Map<String, GameCloudConfig> configCache = MapFactory.newMap();

    /**
     * Init {@link CloudConfigManager}, must be called before use
     *
     * @param context some context
     * @throws IllegalArgumentException if context is null
     */
    public static void init(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Only the application context is kept, so this static field does not hold an Activity
        // alive.
        appContext = context.getApplicationContext();
    }

    /**
     * Load global config from remote, falling back to disk cache and then to default values.
     *
     * @return instance of {@link Result2}
     */
    public static Result2<GlobalConfig> loadGlobalConfig() {
        if (null == appContext) {
            throw new IllegalStateException("CloudConfigManager has not initialized yet");
        }
        ConfigHttpClient client = new ConfigHttpClient(ConfigEndpoints.globalConfigUrl());
        String jsonString = client.doGet();
        // Codes follow Result2.source: 1 network, 2 disk, 3 defaults.
        int source = 1;
        GlobalConfig config = new GlobalConfig().fromJson(jsonString);
        // Taken from the remote reply before any fallback, so the result carries the remote
        // message even when disk or defaults are returned.
        String errMsg = config.errMsg;
        SharedPreferences globalConfigPref = appContext.getSharedPreferences("gsdk_prefs", Context.MODE_PRIVATE);
        // Only a reply with errno 0 is written to disk; anything else tries disk, then defaults.
        if (0 != config.errno) {
            // Load from disk cache
            source = 2;
            config.loadFromPrefs(globalConfigPref);
            if (0 != config.errno) {
                // Service unavailable
                source = 3;
                // A fresh instance, so values left by the failed loads do not reach the caller.
                config = new GlobalConfig();
            }
        } else {
            // Update disk cache
            config.saveJson(globalConfigPref);
        }
        return new Result2<GlobalConfig>(config, source, config.json, errMsg);
    }

    /**
     * Load game config, use priority memory > remote > disk > default values.
     * Query and disk are separated by zone id
     *
     * @param openId      openid of current player
     * @param accountType platform of player
     * @param zoneId      game zone id
     * @return instance of {@link Result2}
     */
    public static Result2<GameCloudConfig> loadGameConfig(String openId, int accountType, String zoneId) {
        if (null == appContext) {
            throw new IllegalStateException("CloudConfigManager has not initialized yet");
        }
        // Keyed by zone id only; openId and accountType play no part in a hit, and entries are
        // never removed here.
        GameCloudConfig config = configCache.get(zoneId);
        int source;
        String errMsg = "";
        if (null != config && 0 == config.errno) {
            // Memory cache is updated to date
            source = 0;
        } else {
            ConfigHttpClient client = new ConfigHttpClient(ConfigEndpoints.gameConfigUrl());
            String rspBodyString = client.doPost(new GameCloudConfig.GameRequestBody(openId, accountType, zoneId));
            config = new GameCloudConfig().fromJson(rspBodyString);
            errMsg = config.errMsg;
            // One prefs file per zone, e.g. zone "7" uses "GemGameCloudConfig-7".
            SharedPreferences gameConfigPrefs = appContext.getSharedPreferences("GemGameCloudConfig-" + zoneId, Context.MODE_PRIVATE);
            // Disk and default results are not put in the memory cache, so the next call asks the
            // network again.
            if (0 != config.errno) {
                // Service unavailable, load from disk cache
                config.loadFromPrefs(gameConfigPrefs);
                if (0 != config.errno) {
                    // No disk cache, just return default game config
                    source = 3;
                    config = new GameCloudConfig();
                } else {
                    // Disk cache available
                    source = 2;
                }
            } else {
                // Update memory and disk cache
                configCache.put(zoneId, config);
                config.saveJson(gameConfigPrefs);
                source = 1;
            }
        }
        // For defaults, json is the base "{}" while errMsg still carries the remote message.
        return new Result2<GameCloudConfig>(config, source, config.json, errMsg);
    }

    /**
     * Load result holder
     */
    public static class Result2<CloudConfig extends BaseConfig> {
        /**
         * Loaded config instance which is never null
         */
        public final CloudConfig config;
        /**
         * The load source,
         * <tt>0</tt> in-memory cache
         * <tt>1</tt> network fetched
         * <tt>2</tt> disk cache
         * <tt>3</tt> default value is used
         */
        public final int source;
        /**
         * Raw json string of {@link #config}
         */
        public final String json;
        /**
         * (Optional) remote service error message
         */
        public final String errMsg;

        public Result2(CloudConfig config, int source, String json, String errMsg) {
            this.config = config;
            this.source = source;
            this.json = json;
            this.errMsg = errMsg;
        }
    }
}
