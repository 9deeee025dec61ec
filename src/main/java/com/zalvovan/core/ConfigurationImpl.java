package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.util.Utils;

import java.util.Locale;

/**
 * The game's settings, read from the application meta-data: the game code, zone and market, and
 * the address of the game server gateway. The display language is set at run time.
 */
public class ConfigurationImpl {
    static final String SDK_VERSION = "4.7.0";
    private static final String GAME_CODE = "com.zalvovan.GameCode";
    private static final String ZONE = "com.zalvovan.Zone";
    private static final String MARKET = "com.zalvovan.Market";
    private static final String SERVER_URL = "com.zalvovan.ServerUrl";

    private ConfigurationImpl() {
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getGameCode() {
        return read(GAME_CODE);
    }

    public String getZone() {
        return read(ZONE);
    }

    public String getMarket() {
        return read(MARKET);
    }

    /**
     * Base address of the gateway that hands out the session's server addresses.
     */
    public String getServerUrl() {
        return read(SERVER_URL);
    }

    /**
     * The SDK's screens and the pages it opens take the default locale, so the language becomes
     * the default locale.
     */
    public void setLanguage(Configuration.Language language) {
        Locale.setDefault(language.getLocale());
    }

    private String read(String key) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return Utils.getMetaDataString(context, key);
    }

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }
}
