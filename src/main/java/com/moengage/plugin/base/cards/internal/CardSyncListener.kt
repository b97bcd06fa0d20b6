/*
 * Forwards each card-sync completion from the cards module to the plugin's event handler. The
 * event is tagged with the type given at construction and the app's account.
 */
package com.moengage.plugin.base.cards.internal

import com.moengage.cards.core.listener.SyncCompleteListener
import com.moengage.cards.core.model.SyncCompleteData
import com.moengage.core.model.AccountMeta
import com.moengage.plugin.base.cards.internal.model.events.CardEventType
import com.moengage.plugin.base.cards.internal.model.events.CardsSyncEvent

internal class CardSyncListener(
    private val appId: String,
    private val cardEventType: CardEventType
) : SyncCompleteListener {
    private val tag = "${MODULE_TAG}CardSyncListener"

    override fun onSyncComplete(data: SyncCompleteData) {
        logger.log {
            "$tag onSyncComplete(): Sync Complete Data, data:$data $cardEventType"
        }
        // Two separate AccountMeta objects are built from the same appId: one goes to the delegate
        // call and one goes into the event.
        delegateEventToHandler(
            AccountMeta(appId),
            CardsSyncEvent(data, cardEventType, AccountMeta(appId))
        )
    }
}
