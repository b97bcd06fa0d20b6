/*
 * Routes app lifecycle and UI events for one SDK instance to card storage, sync and tracking. Most
 * work runs as named Jobs on the instance's task handler. Sync requests go through one
 * CardSyncManager built with the controller, and each business action creates a fresh CardsBL.
 * initialise registers the user-state observer once. fetchCards first syncs and then hands the
 * active cards to the listener on the main thread.
 */
package com.moengage.cards.core.internal

import android.content.Context
import com.moengage.cards.core.MoECardsCoreConstants.CARDS_SHOWN_TASK
import com.moengage.cards.core.MoECardsCoreConstants.CARD_DELIVERY_TASK
import com.moengage.cards.core.MoECardsCoreConstants.FETCH_CARDS_JOB
import com.moengage.cards.core.MoECardsCoreConstants.MODULE_TAG
import com.moengage.cards.core.MoECardsCoreConstants.SYNC_DELETED_CARDS_TASK
import com.moengage.cards.core.MoECardsCoreConstants.SYNC_STATS_TASK
import com.moengage.cards.core.MoECardsCoreConstants.UPDATE_CAMPAIGN_STATE_TASK
import com.moengage.cards.core.internal.observers.CardUserStateObserver
import com.moengage.cards.core.internal.repository.CardParser
import com.moengage.cards.core.internal.repository.CardsBL
import com.moengage.cards.core.internal.repository.Evaluator
import com.moengage.cards.core.listener.CardAvailableListener
import com.moengage.cards.core.listener.SyncCompleteListener
import com.moengage.cards.core.model.Card
import com.moengage.cards.core.model.CardData
import com.moengage.cards.core.model.enums.SyncType
import com.moengage.core.LogLevel
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalResources
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.notifier.state.UserStateData
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentSeconds
import java.lang.ref.WeakReference

class CardController(private val sdkInstance: SdkInstance) {

    /**
     * Created under the lock in initialise and never reset, so later initialise calls skip
     * registration.
     */
    private var userStateObserver: CardUserStateObserver? = null
    private val tag = MODULE_TAG + "CardController"
    /**
     * One manager per controller, so every sync request from this instance goes through the same
     * object.
     */
    private val cardSyncManager = CardSyncManager(sdkInstance)

    fun onLogout(context: Context) {
        CardsBL(sdkInstance).onLogout(context)
    }

    fun onAppOpen(context: Context) {
        sdkInstance.logger.log { "$tag onAppOpen() : " }
        val cardCache = CardInstanceProvider.getCacheForInstance(sdkInstance)
        // Passes the listener kept in this instance's card cache, so app-open syncs report to it.
        syncCards(context, SyncType.APP_OPEN, cardCache.syncCompleteListener)
    }

    fun trackCardDelivered(context: Context) {
        sdkInstance.taskHandler.submit(
            Job(CARD_DELIVERY_TASK, true) {
                CardsBL(sdkInstance).trackCardDelivered(context)
            }
        )
    }

    fun onAppBackground(context: Context) {
        try {
            val repository =
                CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)

            // When the SDK is disabled, neither job below is queued.
            if (!repository.isSdkEnabled()) {
                sdkInstance.logger.log { "$tag onAppBackground() : SDK disabled." }
                return
            }

            // The deleted-cards sync and the stats sync are queued as two separate Jobs. Errors
            // while getting the repository or queuing are caught and logged, and they never reach
            // the caller.
            sdkInstance.taskHandler.execute(
                Job(SYNC_DELETED_CARDS_TASK, true) {
                    repository.persistAndSyncDeletedCards()
                }
            )

            sdkInstance.taskHandler.execute(
                Job(SYNC_STATS_TASK, true) {
                    syncStatsIfRequired(context)
                }
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag onAppBackground() : " }
        }
    }

    internal fun syncCards(
        context: Context,
        syncType: SyncType,
        listener: SyncCompleteListener? = null,
        data: UserStateData? = null
    ) {
        sdkInstance.logger.log { "$tag syncCards() : Will attempt to sync cards, sync type: $syncType" }
        // The listener is held only weakly, so a listener object that nothing else references may
        // be collected before the sync ends and then is never notified.
        cardSyncManager.syncCards(context, syncType, data, WeakReference(listener))
    }

    private fun syncStatsIfRequired(context: Context) {
        try {
            val repository =
                CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // The decision rests on the last stats sync time, the user-activity sync interval and
            // the current time in seconds.
            val statSyncRequired = Evaluator(sdkInstance.logger)
                .isStatSyncRequired(
                    repository.getLastStatsSyncTime(),
                    repository.getSyncInterval().getUserActivity(),
                    currentSeconds()
                )

            if (!statSyncRequired) {
                sdkInstance.logger.log { "$tag syncStatsIfRequired() : Will not sync stats now" }
                return
            }

            // Reached only when the check passes; an exception here is logged by the catch below
            // and not rethrown.
            repository.persistAndSyncCardStats()
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag syncStatsIfRequired() : " }
        }
    }

    internal fun updateCardState(context: Context, card: Card) {
        // Queued on the task handler, so the caller returns before the card state is stored.
        sdkInstance.taskHandler.execute(
            Job(UPDATE_CAMPAIGN_STATE_TASK, false) {
                CardsBL(sdkInstance).updateCardState(context, card)
            }
        )
    }

    internal fun onCardShown(context: Context, card: Card) {
        // Queued like updateCardState, so the caller returns before the shown event is handled.
        sdkInstance.taskHandler.submit(
            Job(CARDS_SHOWN_TASK, false) {
                CardsBL(sdkInstance).onCardShown(context, card)
            }
        )
    }

    /**
     * Unlike the Job-based methods, this and clearData run on the caller's thread.
     */
    internal fun syncData(context: Context) {
        CardsBL(sdkInstance).syncData(context)
    }

    internal fun clearData(context: Context) {
        CardsBL(sdkInstance).clearData(context)
    }

    fun fetchCards(context: Context, listener: CardAvailableListener) {
        sdkInstance.taskHandler.execute(
            Job(FETCH_CARDS_JOB, true) {
                // Called with INBOX_OPEN and no user state before the active cards are read below.
                cardSyncManager.fetchUserIdentitiesAndSyncCards(
                    context,
                    SyncType.INBOX_OPEN,
                    null
                )
                // An empty list on failure, so the listener is called even when reading fails.
                val cards = getAllActiveCards(context)
                // Listener is notified on the main thread.
                GlobalResources.mainThread.post {
                    listener.onCardAvailable(
                        CardData(CoreUtils.accountMetaForInstance(sdkInstance), cards)
                    )
                }
            }
        )
    }

    fun getAllActiveCards(context: Context): List<Card> {
        try {
            val repository =
                CardInstanceProvider.getRepositoryForInstance(context, sdkInstance)
            // Active card records from the repository are turned into Card models.
            return CardParser(sdkInstance.logger).cardTemplateFromMeta(repository.getActiveCards())
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR) { "$tag getAllActiveCards(): " }
        }
        // Reached only after an exception, so callers can't tell a failure from an empty inbox.
        return emptyList()
    }

    fun syncAndResetData(context: Context) {
        // Runs the sync and then the clear, one after the other on the caller's thread.
        syncData(context)
        clearData(context)
    }

    fun initialise(context: Context) {
        // Locking on the controller makes the null check and the registration one step, so two
        // concurrent calls register only one observer.
        synchronized(this) {
            sdkInstance.logger.log { "$tag initialise() : Initialising Controller for instance" }
            if (userStateObserver == null) {
                userStateObserver = CardUserStateObserver(context, sdkInstance)
                Notifier.addUserStateObserver(sdkInstance, userStateObserver!!)
            }
        }
    }
}
