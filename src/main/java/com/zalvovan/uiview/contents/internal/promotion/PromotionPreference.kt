/*
 * Reads and writes promotion data kept in WebViewPreference, with each history and end-date key
 * suffixed by the player ID so every player has separate entries. Stored JSON is returned as a
 * JSONObject, and a missing or unparsable value yields an empty object instead of an error.
 */
package com.zalvovan.uiview.contents.internal.promotion

import android.content.Context
import com.zalvovan.uiview.contents.PromotionGlobal
import com.zalvovan.uiview.internal.util.WebViewPreference
import org.json.JSONException
import org.json.JSONObject

class PromotionPreference private constructor(private val context: Context) {
    /**
     * Configured from PromotionGlobal.preferenceConfig, so that config must be set before an
     * instance is made.
     */
    private val preference: WebViewPreference = WebViewPreference.with(context, PromotionGlobal.preferenceConfig)

    fun isNotShowToday(key: String): Boolean {
        return preference.isNotShowToday(key)
    }

    fun getSkuList(): String? {
        // Reads a separate SharedPreferences file directly, not WebViewPreference; returns null
        // when no SKU list is stored.
        val prefs = context.applicationContext.getSharedPreferences("ZalvovanS.IAP", Context.MODE_PRIVATE)
        return prefs.getString("NM_IAP_SKU_LIST", null)
    }

    fun getHistory(pid: String): JSONObject {
        return try {
            // A missing key gives the default, which is not valid JSON, so the catch returns an
            // empty object.
            val webViewHistory = preference.get("${KEY_OPEN_HISTORY3}_$pid", "")
            JSONObject(webViewHistory)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    fun setHistory(pid: String, webViewHistory: JSONObject) {
        preference.put("${KEY_OPEN_HISTORY3}_$pid", webViewHistory.toString())
    }

    fun getEndDate(pid: String): JSONObject {
        return try {
            val webViewEndDates = preference.get("${KEY_END_DATE}_$pid", "")
            JSONObject(webViewEndDates)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    fun setEndDate(pid: String, webViewEndDates: JSONObject) {
        preference.put("${KEY_END_DATE}_$pid", webViewEndDates.toString())
    }

    fun getOldHistory1(pid: String): JSONObject {
        return try {
            JSONObject(preference.get("${KEY_OPEN_HISTORY1}_$pid", ""))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    // 이전 구조의 이력을 변환하기 위해 사용됨.
    fun getOldHistory2(pid: String): JSONObject {
        return try {
            JSONObject(preference.get("${KEY_OPEN_HISTORY2}_$pid", ""))
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * Only the two older layouts are removed; the current history and end dates stay.
     */
    fun removeOldHistory(pid: String) {
        preference.remove("${KEY_OPEN_HISTORY1}_$pid")
        preference.remove("${KEY_OPEN_HISTORY2}_$pid")
    }

    companion object {
        private val TAG = PromotionPreference::class.java.name
        private const val KEY_OPEN_HISTORY1 = "Promotion_open_history"
        private const val KEY_OPEN_HISTORY2 = "Promotion_open_history2"
        private const val KEY_OPEN_HISTORY3 = "Promotion_open_history3"
        private const val KEY_END_DATE = "Promotion_end_date"

        @JvmStatic
        fun with(context: Context): PromotionPreference {
            return PromotionPreference(context)
        }
    }
}
