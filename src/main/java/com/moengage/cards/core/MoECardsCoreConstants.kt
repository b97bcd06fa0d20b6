/*
 * Holds the shared string keys for the cards module: a log tag prefix, extra keys for category and
 * widget, and names that CardController gives to its queued Jobs.
 */
package com.moengage.cards.core

object MoECardsCoreConstants {
    /**
     * Every class in the module prefixes its log tag with this.
     */
    const val MODULE_TAG = "CardsCore_2.4.0_"

    const val CATEGORY = "moe_card_category"

    const val CARDS_CATEGORY_ALL = "All"

    const val WIDGET_ID = "moe_widget_id"

    const val CARD_DELIVERY_TASK = "CARD_DELIVERY_TASK"

    const val CARDS_SHOWN_TASK = "CARDS_SHOWN_TASK"

    const val UPDATE_CAMPAIGN_STATE_TASK = "CARDS_UPDATE_CAMPAIGN_STATE_TASK"

    const val SYNC_CARDS_TASK = "CARDS_SYNC_TASK"

    const val SYNC_STATS_TASK = "CARDS_SYNC_STATS_TASK"

    const val FETCH_CARDS_JOB = "CARDS_FETCH_JOB"

    const val SYNC_DELETED_CARDS_TASK = "CARDS_SYNC_DELETED_CARDS_TASK"
}
