/*
 * When the plugin is initialised for an app, registers a CardSyncListener with the cards module,
 * so sync completions reported for that appId reach the plugin as GENERIC_SYNC events.
 */
package com.moengage.plugin.base.cards.internal

import com.moengage.cards.core.MoECardHelper
import com.moengage.plugin.base.cards.internal.model.events.CardEventType
import com.moengage.plugin.base.internal.CardsPluginHandler

internal class CardsPluginHandlerImpl : CardsPluginHandler {
    private val tag = "${MODULE_TAG}CardsPluginHandlerImpl"

    override fun onPluginInitialized(appId: String) {
        logger.log {
            "$tag onPluginInitialized() : "
        }
        MoECardHelper.setSyncCompleteListener(
            appId,
            CardSyncListener(appId, CardEventType.GENERIC_SYNC)
        )
    }
}
