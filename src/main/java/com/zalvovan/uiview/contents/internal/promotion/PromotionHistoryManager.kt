/*
 * Keeps a per-player record of when each promotion was shown, as JSON nested location -> user ID
 * -> promotion seq -> array of exposure times in milliseconds. updateHistory first prunes
 * promotions whose end date lies more than 30 days before the new exposure time, then appends the
 * new exposures and saves. migrateHistory moves the two older stored layouts into this one, using
 * a fresh promotion list from the server to find each seq's location. All storage goes through
 * PromotionPreference, keyed by the current player ID.
 */
package com.zalvovan.uiview.contents.internal.promotion

import com.zalvovan.Log
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.contents.PromotionGlobal
import org.json.JSONArray
import org.json.JSONObject

internal object PromotionHistoryManager {
    private val TAG = PromotionHistoryManager::class.java.name
    /**
     * 30 * 24 * 60 * 60 is 2,592,000 and fits in Int; only the last factor 1000L makes the product
     * Long, giving 2,592,000,000 without overflow.
     */
    private const val HISTORY_KEEP_PERIOD = 30 * 24 * 60 * 60 * 1000L // 30일(밀리초)

    /**
     * Created on first use, so PromotionGlobal must hold a context before any method here runs.
     */
    private val promotionPreference: PromotionPreference by lazy {
        PromotionPreference.with(PromotionGlobal.getContext())
    }

    /**
     * Read anew on each access so keys follow the current session; falls back to an empty string
     * when the session has no player ID.
     */
    private val playerId: String
        get() = SessionImpl.getInstance().playerID ?: ""

    fun updateHistory(webViewHistory: JSONObject, promotionList: List<PromotionData>, exposedDate: Long) {
        Log.d(TAG, "updateHistory")

        // Pruning runs first, storing the end dates of promotionList; a listed promotion already
        // past its keep period is pruned and then re-added below with only this exposure.
        removeExpiredHistory(webViewHistory, promotionList, exposedDate)

        val characterId = NetworkExtensionCache.getInstance().get("NMCharacterID")
        // exposureType selects which ID a promotion's history is filed under: "PID" uses the
        // player ID, "CID" the cached character ID.
        val accountTypeAndUserIds = hashMapOf(
                "PID" to playerId,
                "CID" to characterId
        )
        promotionList.forEach {
            val location = it.location
            val seq = it.seq
            val id = accountTypeAndUserIds[it.exposureType]
            // Promotions with any other exposureType, or whose ID is missing or empty, are not
            // recorded.
            if (id.isNullOrEmpty()) {
                return@forEach
            }
            val locationString = location.toString()
            val seqString = seq.toString()
            addHistory(webViewHistory, locationString, id, seqString, exposedDate)
        }

        promotionPreference.setHistory(playerId, webViewHistory)
        Log.d(TAG, "webViewHistory updated : \n$webViewHistory")
    }

    /**
     * 30일 이상 된 이력을 지운다.
     *
     * @param webViewHistory 이벤트 위치, 유저ID, 이벤트 번호별 이력
     * @param promotionList 요청한 프로모션 목록
     * @param exposedDate 비교할 이력보다 최신 날짜
     */
    private fun removeExpiredHistory(webViewHistory: JSONObject, promotionList: List<PromotionData>, exposedDate: Long) {
        Log.d(TAG, "removeExpiredHistory")

        // Stored end dates are merged with those of promotionList, a listed seq overwriting its
        // stored date, so promotions absent from the current list are still pruned.
        val webViewEndDates = promotionPreference.getEndDate(playerId)
        promotionList.forEach {
            val seq = it.seq.toString()
            val endDate = it.endDate
            webViewEndDates.put(seq, endDate)
        }

        val iter = webViewEndDates.keys()
        while (iter.hasNext()) {
            val seq = iter.next()
            // Example: endDate 1,000,000,000,000 keeps a seq until exposedDate exceeds
            // 1,002,592,000,000. optLong gives 0 for a missing or non-numeric date, so such a seq
            // is pruned.
            if (exposedDate > webViewEndDates.optLong(seq) + HISTORY_KEEP_PERIOD) {
                // The seq is removed under every location and user, since the same seq can be
                // stored under several of them.
                webViewHistory.keys().forEach {
                    val accountTypeAndUserIds = webViewHistory.optJSONObject(it)
                    accountTypeAndUserIds?.keys()?.forEach { userId ->
                        val json = accountTypeAndUserIds.optJSONObject(userId)
                        json?.remove(seq)
                    }
                }
                // Dropping the end date too means the seq is not checked again until it reappears
                // in a promotion list.
                iter.remove()
                Log.d(TAG, "removed $seq")
            }
        }
        promotionPreference.setHistory(playerId, webViewHistory)
        promotionPreference.setEndDate(playerId, webViewEndDates)
        Log.d(TAG, "removeExpiredHistory complete webViewEndDates : $webViewEndDates")
        Log.d(TAG, "removeExpiredHistory complete webViewHistorys : $webViewHistory")
    }

    /**
     * 이전 구조의 프로모션 이력을 현재 구조로 마이그레이션 한다.
     */
    fun migrateHistory() {
        Log.d(TAG, "migrateHistory")
        val oldHistory1 = promotionPreference.getOldHistory1(playerId)
        val oldHistory2 = promotionPreference.getOldHistory2(playerId)

        if (oldHistory1.length() == 0 && oldHistory2.length() == 0) {
            Log.d(TAG, "oldHistory not exist")
            return
        }

        Log.d(TAG, "oldHistory1 : $oldHistory1")
        Log.d(TAG, "oldHistory2 : $oldHistory2")
        // The old keys are removed only in the success branch, so a failed request or an
        // unparsable list leaves them for a later call.
        PromotionRequester.requestAllPromotion { result, responseBody ->
            when {
                result.isSuccess -> {
                    // Loaded when the answer comes, so exposures saved while the request was
                    // pending stay; migrated entries are appended to whatever it already holds.
                    val history = promotionPreference.getHistory(playerId)
                    val promotionList = PromotionData.parseList(responseBody ?: "")
                    if (promotionList == null) {
                        Log.w(TAG, "promotionList == null")
                        return@requestAllPromotion
                    }
                    // Maps each seq to its location; seqs not in the current list find no location
                    // and are left out of the migration.
                    val seqAndLocations = HashMap<String, String>().apply {
                        promotionList.forEach {
                            this[it.seq.toString()] = it.location.toString()
                        }
                    }
                    // The first layout holds seq -> times for the player alone, so it is nested
                    // under the player ID to match the second layout, replacing any entry already
                    // there for that ID.
                    if (oldHistory1.length() != 0) {
                        oldHistory2.put(playerId, oldHistory1)
                    }
                    oldHistory2.keys().forEach {
                        val userId = it
                        val eventInfos = oldHistory2.optJSONObject(it)
                        eventInfos.keys().forEach {
                            val seq = it
                            eventInfos.optJSONArray(it)?.let { history2 ->
                                val location = seqAndLocations[it]
                                location?.let {
                                    // Times are appended, so entries already stored for the same
                                    // location, user and seq are kept alongside the migrated ones.
                                    addHistory(history, it, userId, seq, history2)
                                }
                            }
                        }
                    }

                    Log.d(TAG, "history migrated : $history")
                    promotionPreference.setHistory(playerId, history)
                    promotionPreference.removeOldHistory(playerId)
                }
                else -> {
                    Log.w(TAG, "!result.isSuccess")
                }
            }
        }
    }

    private fun addHistory(webViewHistory: JSONObject, location: String, userId: String, seq: String, exposedDate: Long) {
        val history = JSONArray().apply {
            put(exposedDate)
        }
        addHistory(webViewHistory, location, userId, seq, history)
    }

    /**
     * Creates any missing location, user and seq levels, then appends every time from
     * exposedDates; existing times are kept and duplicates are not filtered.
     */
    private fun addHistory(webViewHistory: JSONObject, location: String, userId: String, seq: String, exposedDates: JSONArray) {
        if (!webViewHistory.has(location)) {
            webViewHistory.put(location, JSONObject())
        }
        val webViewLocationHistory = webViewHistory.optJSONObject(location)!!
        if (!webViewLocationHistory.has(userId)) {
            webViewLocationHistory.put(userId, JSONObject())
        }
        val webViewNonAccDependentHistory = webViewLocationHistory.optJSONObject(userId)
        if (!webViewNonAccDependentHistory.has(seq)) {
            webViewNonAccDependentHistory.put(seq, JSONArray())
        }
        val seqHistory = webViewNonAccDependentHistory.optJSONArray(seq)!!
        val length = exposedDates.length()
        for (i in 0 until length) {
            seqHistory.put(exposedDates.optLong(i))
        }
    }
}
