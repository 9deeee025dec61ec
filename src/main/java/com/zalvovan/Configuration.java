package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * Public face of the game's settings; every value comes from ConfigurationImpl.
 */
public class Configuration {

    /**
     * The languages the SDK's screens can show.
     */
    public enum Language {
        KOREAN(Locale.KOREA),
        ENGLISH(Locale.US),
        JAPANESE(Locale.JAPAN),
        CHINESE_SIMPLIFIED(Locale.SIMPLIFIED_CHINESE),
        CHINESE_TRADITIONAL(Locale.TRADITIONAL_CHINESE),
        THAI(new Locale("th", "TH"));

        private final Locale locale;

        Language(Locale locale) {
            this.locale = locale;
        }

        public Locale getLocale() {
            return locale;
        }

        /**
         * Takes the constant's name, the locale ("zh_TW") or its language alone ("en"), in any
         * case. Any other text throws IllegalArgumentException.
         */
        public static Language getLanguage(String language) {
            for (Language value : values()) {
                if (value.name().equalsIgnoreCase(language)
                        || value.locale.toString().equalsIgnoreCase(language)
                        || value.locale.getLanguage().equalsIgnoreCase(language)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown language : " + language);
        }
    }

    public static String getSDKVersion() {
        return ConfigurationImpl.getInstance().getSDKVersion();
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static void setLanguage(Language language) {
        ConfigurationImpl.getInstance().setLanguage(language);
    }
}
