/*
 * Builds and sends the promotion service calls: a GET for all promotions, a JSON POST for one
 * location's promotions, and a GET reporting an app click. Each passes its outcome to the caller's
 * listener as a Result and the response body through HttpAsyncTask; nothing is parsed here.
 */
package com.zalvovan.uiview.contents.internal.promotion

import android.content.Context
import com.zalvovan.Configuration
import com.zalvovan.Log
import com.zalvovan.Result
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.util.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PromotionNetwork {
    private val TAG = PromotionNetwork::class.java.name

    /**
     * 모든 사용 가능한 프로모션 목록을 요청한다.
     *
     * @param context Context
     * @param url 프로모션 목록을 요청하는 URL
     * @param playerId 플레이어 ID
     * @param listener 리스너
     */
    fun requestAllPromotion(context: Context?, url: String?, playerId: String?, listener: (Result, String?) -> Unit) {
        Log.d(TAG, "requestAllPromotion")

        // The caller's url must have no query string of its own, since "?" is appended directly;
        // gameCode, version, market, userId and a fixed platform follow in that order.
        val requestUrl = StringBuffer().apply {
            append(url)
            append("?gameCode=")
            append(Configuration.getGameCode())
            append("&version=")
            append(Utils.getAppVersion(context))
            append("&market=")
            append(Configuration.getMarket())
            append("&userId=")
            append(playerId)
            append("&platform=")
            append("NMP")
        }.toString()

        HttpAsyncTask(requestUrl, "GET")
                .execute(HttpAsyncTask.HttpAsyncTaskListener(listener))
    }


    /**
     * 위치에 해당하는 프로모션 목록을 요청한다.
     *
     * @param context Context
     * @param url 프로모션 정보를 요청하는 URL
     * @param playerId 플레이어 ID
     * @param location 프로모션 위치
     * @param exposureData 노출 정보 목록
     * @param listener 리스너
     */
    fun requestLocationPromotion(context: Context?, url: String, playerId: String?, location: Int, exposureData: JSONArray?, listener: (Result, String?) -> Unit) {
        Log.d(TAG, "requestLocationPromotion : $location")

        // JSONObject.put with a null value removes the key, so a null playerId or exposureData
        // leaves that field out of the body.
        val requestBody = JSONObject().apply {
            try {
                put("gameCode", Configuration.getGameCode())
                put("version", Utils.getAppVersion(context))
                put("market", Configuration.getMarket())
                put("userId", playerId)
                put("platform", "NMP")
                put("location", location)
                put("exposureData", exposureData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Both headers mark the request body and the expected reply as JSON.
        HttpAsyncTask(url, "POST").apply {
            addHeader("Accept", "application/json")
            addHeader("Content-Type", "application/json")
        }.execute(requestBody, HttpAsyncTask.HttpAsyncTaskListener(listener))
    }

    fun sendAppClick(url: String?, promotion: PromotionData, playerId: String, androidId: String, adid: String, listener: (Result, String?) -> Unit) {
        // The click path is appended to the base url; playerId is sent as both channelUserId and
        // userId.
        val requestUrl = StringBuffer().apply {
            append(url)
            append("/ver1/app/click")
            append("?targetGameCode=")
            append(promotion.targetGameCode)
            append("&adKey=")
            append(promotion.adKey)
            append("&deviceKey=")
            append(androidId)
            append("&platformAdId=")
            append(adid)
            append("&channelUserId=")
            append(playerId)
            append("&userId=")
            append(playerId)
        }.toString()

        HttpAsyncTask(requestUrl, "GET")
                .execute(HttpAsyncTask.HttpAsyncTaskListener(listener))
        Log.v(TAG, "appClick")
    }
}
