/*
 * A module keeps one Builder holding its package name, versions and tag, sets the event values on
 * it, and calls create() to snapshot them into an immutable InnerStat. That InnerStat's
 * reportEvent writes one debug log line. create() does not clear method, stage, result or crypt,
 * so a value not set again carries over into the next event. convertMap turns Properties, such as
 * those from IMInnerStat.convertProperties, into the map setExtraProp takes.
 */
package com.tencent.imsdk.stat.innerapi;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One stat event of a module, built by InnerStat.Builder. The events are logged here, not
 * uploaded to a stat server.
 */
public class InnerStat {
    private final String mPackageName;
    private final String mSdkVersion;
    private final String mChannelSdkVersion;
    private final String mTag;
    private final String mMethod;
    private final String mStage;
    private final String mResult;
    private final Map<String, String> mExtraProp;
    /**
     * This flag is only written into the log line.
     */
    private final boolean mCrypt;

    private InnerStat(Builder builder) {
        mPackageName = builder.mPackageName;
        mSdkVersion = builder.mSdkVersion;
        mChannelSdkVersion = builder.mChannelSdkVersion;
        mTag = builder.mTag;
        mMethod = builder.mMethod;
        mStage = builder.mStage;
        mResult = builder.mResult;
        // Copying the map here keeps an event already created unchanged when the caller's map or a
        // later setExtraProp changes it.
        mExtraProp = new HashMap<String, String>(builder.mExtraProp);
        mCrypt = builder.mCrypt;
    }

    public void reportEvent() {
        IMLogger.d("InnerStat event : " + mTag + " " + mSdkVersion + "/" + mChannelSdkVersion + " (" + mPackageName
                + ") method=" + mMethod + ", stage=" + mStage + ", result=" + mResult
                + ", extra=" + mExtraProp + ", crypt=" + mCrypt);
    }

    /**
     * Only entries whose key and value are both strings are taken, including any defaults of the
     * Properties. A null input gives an empty map.
     */
    public static Map<String, String> convertMap(Properties properties) {
        Map<String, String> map = new HashMap<String, String>();
        if (properties != null) {
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
        }
        return map;
    }

    /**
     * Holds a module's fixed values (versions and tag). The event values are set again before
     * each create(), so one builder serves every event of the module. The context may be null.
     */
    public static class Builder {
        private final String mPackageName;
        private final String mSdkVersion;
        private final String mChannelSdkVersion;
        private final String mTag;
        private String mMethod;
        private String mStage;
        private String mResult;
        /**
         * Starts empty, so an event created without setExtraProp logs extra={}.
         */
        private Map<String, String> mExtraProp = new HashMap<String, String>();
        private boolean mCrypt;

        public Builder(Context context, String sdkVersion, String channelSdkVersion, String tag) {
            // A null context leaves the package name null for every event of this builder.
            mPackageName = context == null ? null : context.getPackageName();
            mSdkVersion = sdkVersion;
            mChannelSdkVersion = channelSdkVersion;
            mTag = tag;
        }

        public Builder setMethod(String method) {
            mMethod = method;
            return this;
        }

        public Builder setStage(String stage) {
            mStage = stage;
            return this;
        }

        public Builder setResult(String result) {
            mResult = result;
            return this;
        }

        public Builder setExtraProp(Map<String, String> extraProp) {
            // This keeps the caller's map itself, not a copy, until create() copies it. A null
            // argument gives a fresh empty map.
            mExtraProp = extraProp == null ? new HashMap<String, String>() : extraProp;
            return this;
        }

        public Builder setCrypt(boolean crypt) {
            mCrypt = crypt;
            return this;
        }

        /**
         * Each call returns a new InnerStat, so one builder can produce many events.
         */
        public InnerStat create() {
            return new InnerStat(this);
        }
    }
}
