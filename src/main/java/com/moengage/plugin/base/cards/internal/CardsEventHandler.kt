/*
 * Buffers cards events until the instance is initialised, then passes each one to the single
 * shared emitter in arrival order. sendOrQueueEvent and onInstanceInitialised both hold the
 * queue's lock, so every queued event is emitted before any event sent after initialisation. If no
 * emitter is set, sendEvent does nothing and the event is not kept.
 */
package com.moengage.plugin.base.cards.internal

import com.moengage.plugin.base.cards.internal.model.events.CardsEvent
import java.util.ArrayList
import java.util.Collections

internal class CardsEventHandler {
    private val tag = "${MODULE_TAG}CardsEventHandler"

    private val messageQueue: MutableList<CardsEvent> = Collections.synchronizedList(ArrayList())

    /**
     * Stays false until onInstanceInitialised runs. onFrameworkDetached sets it back to false, and
     * after that new events are queued again.
     */
    private var isInstanceInitialised = false

    companion object {

        /**
         * This lives in the companion object, so all handler instances share the one emitter set
         * through setEmitter.
         */
        var eventEmitter: CardsEventEmitter? = null

        fun setEmitter(emitter: CardsEventEmitter) {
            eventEmitter = emitter
        }
    }

    fun onInstanceInitialised() {
        // Under the queue's lock, so no event is added while the queue is replayed and cleared.
        synchronized(messageQueue) {
            isInstanceInitialised = true
            flushQueuedEvents()
        }
    }

    private fun flushQueuedEvents() {
        messageQueue.forEach { event ->
            sendEvent(event)
        }
        // The queue is cleared after the replay, so each queued event is emitted once. This only
        // runs under the queue's lock.
        messageQueue.clear()
    }

    internal fun sendOrQueueEvent(event: CardsEvent) {
        synchronized(messageQueue) {
            if (isInstanceInitialised) {
                sendEvent(event = event)
            } else {
                messageQueue.add(event)
            }
        }
    }

    // to make sure messages are serialised to the caller
    private val lock = Object()

    private fun sendEvent(event: CardsEvent) {
        synchronized(lock = lock, block = {
            eventEmitter?.emit(event = event)
        })
    }

    fun onFrameworkDetached(appId: String) {
        logger.log {
            "$tag onFrameworkDetached() : $appId"
        }
        isInstanceInitialised = false
    }
}
