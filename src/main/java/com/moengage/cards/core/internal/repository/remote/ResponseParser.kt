/*
 * Turns the NetworkResponse from the cards API calls into a NetworkResult. A successful sync
 * response is parsed into SyncData from its "data" object. Delete and stats successes carry no
 * parsed body and map to ResultSuccess(true). Each ResponseFailure becomes an empty ResultFailure,
 * so sync callers cannot tell a transport failure from a parse failure.
 */
package com.moengage.cards.core.internal.repository.remote

import com.moengage.cards.core.internal.model.SyncData
import com.moengage.cards.core.internal.repository.CardParser
import com.moengage.cards.core.internal.repository.syncIntervalFromJson
import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.internal.utils.jsonArrayToStringSet
import org.json.JSONObject

internal class ResponseParser(private val logger: Logger) {
    private val tag = "CardsCore_2.4.0_ResponseParser"

    fun parseSyncResponse(response: NetworkResponse): NetworkResult {
        return try {
            when (response) {
                is ResponseFailure -> ResultFailure()

                is ResponseSuccess -> {
                    // The getJSONObject and getJSONArray calls throw if "data", "card_categories",
                    // "sync_intervals", "deleted_card_ids" or "cards" is missing or has the wrong
                    // type. The catch below then returns ResultFailure, so one missing key fails
                    // the whole sync.
                    val dataJson = JSONObject(response.data).getJSONObject("data")

                    val cardParser = CardParser(logger)
                    // Categories are kept as the raw JSONArray and are not converted here.
                    val categories = dataJson.getJSONArray("card_categories")
                    val syncInterval = syncIntervalFromJson(dataJson.getJSONObject("sync_intervals"))
                    val deletedCardIds =
                        jsonArrayToStringSet(dataJson.getJSONArray("deleted_card_ids"))
                    val cards = cardParser.cardDataFromResponse(dataJson.getJSONArray("cards"))
                    // This is the only optional key; when it is absent the value defaults to
                    // false.
                    val showAllTab = dataJson.optBoolean("show_all_tab", false)

                    ResultSuccess(SyncData(categories, syncInterval, deletedCardIds, cards, showAllTab))
                }
            }
        } catch (exception: Exception) {
            logger.log(LogLevel.ERROR, exception) { "$tag parseSyncResponse() : " }
            ResultFailure()
        }
    }

    /**
     * The response body is never read, so any success counts, even an empty one.
     */
    fun parseDeleteResponse(response: NetworkResponse): NetworkResult {
        return when (response) {
            is ResponseFailure -> ResultFailure()
            is ResponseSuccess -> ResultSuccess(true)
        }
    }

    fun parseStatsSyncResponse(response: NetworkResponse): NetworkResult {
        return when (response) {
            is ResponseFailure  -> ResultFailure()
            is ResponseSuccess -> ResultSuccess(true)
        }
    }
}
