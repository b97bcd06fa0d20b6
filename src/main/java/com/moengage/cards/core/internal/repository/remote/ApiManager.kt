/*
 * Sends the cards module's three POST calls (card sync, card deletion and stats upload) to the SDK
 * instance's base URI, each with its own appended path. Every call takes the same steps: build the
 * URI, get a base request builder with the request's encryption key and the interceptor handlers,
 * build the JSON payload with a new PayloadBuilder, log it, attach it and run it through a new
 * RestClient. The NetworkResponse comes back unchanged, in the form ResponseParser reads. Anything
 * thrown along the way is logged and replaced by ResponseFailure(-100, "").
 */
package com.moengage.cards.core.internal.repository.remote

import com.moengage.cards.core.internal.model.network.DeleteRequest
import com.moengage.cards.core.internal.model.network.StatsRequest
import com.moengage.cards.core.internal.model.network.SyncRequest
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import org.json.JSONObject

/**
 * The SDK instance and interceptor map are shared by all three calls, but each call builds its own
 * builder and client, so no request state carries over between calls.
 */
internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) {

    private val tag = "CardsCore_2.4.0_ApiManager"

    fun syncCards(syncRequest: SyncRequest): NetworkResponse {
        return try {
            val baseUrl = sdkInstance.getBaseUriBuilder()
                .appendEncodedPath("v1/cards/get")
                .build()

            // The encryption key comes from the request object, so each sync request can carry its
            // own key.
            val requestBuilder = baseUrl.getBaseRequestBuilder(
                RequestType.POST, sdkInstance, syncRequest.networkDataEncryptionKey,
                interceptorRequestHandlers
            )

            // The payload is turned into a string once, and that string is used both for the log
            // line and for the request body below.
            val jsonBody = PayloadBuilder().buildSyncCardsPayload(syncRequest).toString()
            sdkInstance.logger.log {
                "$tag syncCards(): jsonBody: $jsonBody"
            }

            // The string is parsed back into a JSONObject because addBody takes a JSONObject, not
            // text.
            requestBuilder.addBody(JSONObject(jsonBody))
            RestClient(requestBuilder.build(), sdkInstance).executeRequest()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, throwable) { "$tag syncCards() : " }
            // This branch is reached from any step above, including URI building and payload
            // building, and not only from the network call. Callers therefore get a failure
            // response instead of an exception.
            ResponseFailure(-100, "")
        }
    }

    fun deleteCards(deleteRequest: DeleteRequest): NetworkResponse {
        return try {
            val baseUrl = sdkInstance.getBaseUriBuilder()
                .appendEncodedPath("v1/cards/user/delete")
                .build()

            // Unlike syncCards, this call passes a trailing true to getBaseRequestBuilder.
            // syncStats passes the same flag.
            val requestBuilder = baseUrl.getBaseRequestBuilder(
                RequestType.POST, sdkInstance, deleteRequest.networkDataEncryptionKey,
                interceptorRequestHandlers, true
            )

            val jsonBody = PayloadBuilder().buildDeleteCardsPayload(deleteRequest).toString()
            sdkInstance.logger.log {
                "$tag deleteCards(): jsonBody: $jsonBody"
            }

            requestBuilder.addBody(JSONObject(jsonBody))
            RestClient(requestBuilder.build(), sdkInstance).executeRequest()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, throwable) { "$tag deleteCards() : " }
            ResponseFailure(-100, "")
        }
    }

    fun syncStats(statsRequest: StatsRequest): NetworkResponse {
        return try {
            val baseUrl = sdkInstance.getBaseUriBuilder()
                .appendEncodedPath("v1/cards/user")
                .build()

            val requestBuilder = baseUrl.getBaseRequestBuilder(
                RequestType.POST, sdkInstance, statsRequest.networkDataEncryptionKey,
                interceptorRequestHandlers, true
            )

            val jsonBody = PayloadBuilder().buildStatsPayload(statsRequest).toString()
            sdkInstance.logger.log {
                "$tag syncStats(): jsonBody: $jsonBody"
            }

            requestBuilder.addBody(JSONObject(jsonBody))
            RestClient(requestBuilder.build(), sdkInstance).executeRequest()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, throwable) { "$tag syncStats() : " }
            ResponseFailure(-100, "")
        }
    }
}
