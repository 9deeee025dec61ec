package com.tencent.gsdk.utils.cloudconfig;

import android.content.SharedPreferences;

/**
 * Basic class for all types
 */
public abstract class BaseConfig<T extends BaseConfig> {

    /**
     * Raw source text kept beside any parsed fields; "{}" keeps it a valid empty JSON object
     * before anything is loaded.
     */
    public String json = "{}";

    /**
     * Refresh fields by given json string
     *
     * @param json source json string
     * @return this instance
     */
    public T setJson(String json) {
        this.json = json;
        return (T) this;
    }

    /**
     * Refresh fields by latest cache
     *
     * @param prefs {@link SharedPreferences} instance
     * @return this instance
     */
    public T loadJson(SharedPreferences prefs) {
        // Reads the key that saveJson writes; a missing entry yields "{}".
        this.json = prefs.getString("jsonStr", "{}");
        return (T) this;
    }

    /**
     * Save source json to disk
     *
     * @param prefs {@link SharedPreferences} instance
     */
    public void saveJson(SharedPreferences prefs) {
        prefs.edit().putString("jsonStr", json).apply();
    }

    /**
     * Return json string of this object, an empty object by default
     *
     * @return json string
     */
    public String toJson() {
        // Request bodies build their JSON on top of this, so it must stay a parseable object.
        return "{}";
    }
}
