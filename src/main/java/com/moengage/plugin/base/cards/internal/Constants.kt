/*
 * Holds the module's log-tag prefix and the string keys the plugin uses for card, widget, action,
 * timing and sync fields.
 */
package com.moengage.plugin.base.cards.internal

/**
 * Each class in the module puts this prefix in front of its own tag, as CardSyncListener and
 * CardsEventHandler do.
 */
const val MODULE_TAG = "MoECardsPlugin3.1.0_"

/**
 * ARGUMENT_TYPE, ARGUMENT_WIDGET_TYPE, ARGUMENT_TEMPLATE_TYPE and ARGUMENT_NAVIGATION_TYPE all
 * equal "type". Putting two of them into one JSONObject overwrites the first value.
 */
const val ARGUMENT_CARDS = "cards"
const val ARGUMENT_CARD = "card"
/**
 * ARGUMENT_META_DATA ("metaData") and ARGUMENT_CARDS_META_DATA ("meta_data") are different keys,
 * and a lookup with one will not find a value stored under the other.
 */
const val ARGUMENT_META_DATA = "metaData"
const val ARGUMENT_CARDS_META_DATA = "meta_data"
const val ARGUMENT_CATEGORY = "category"
const val ARGUMENT_TYPE = "type"
const val ARGUMENT_WIDGET_TYPE = "type"
const val ARGUMENT_ACTION_NAME = "name"
const val ARGUMENT_ACTION_VALUE = "value"
const val ARGUMENT_TEMPLATE_TYPE = "type"

/**
 * The keys in this group are snake_case, while the group starting at ARGUMENT_IS_NEW_CARD is
 * camelCase. Each key must be used exactly as spelled.
 */
const val ARGUMENT_CARD_ID = "card_id"
const val ARGUMENT_STYLE = "style"
const val ARGUMENT_CONTENT = "content"
const val ARGUMENT_BACKGROUND_COLOR = "bgColor"
const val ARGUMENT_IS_PINNED = "is_pin"
const val ARGUMENT_DISPLAY_CONTROL = "display_controls"

const val ARGUMENT_ACTION_LIST = "actions"

/**
 * These keys name the card's timing fields and are read side by side with the display-control keys
 * below.
 */
const val ARGUMENT_START_TIME = "start_time"
const val ARGUMENT_END_TIME = "end_time"
const val ARGUMENT_EXPIRE_AT = "expire_at"
const val ARGUMENT_UPDATED_AT = "updated_at"

const val ARGUMENT_EXPIRE_AFTER_SEEN = "expire_after_seen"
const val ARGUMENT_EXPIRE_AFTER_DELIVERED = "expire_after_delivered"
const val ARGUMENT_MAX_COUNT = "max_times_to_show"
const val ARGUMENT_SHOW_TIME = "show_time"

/**
 * These are values rather than keys: they name the navigation kind stored under
 * ARGUMENT_NAVIGATION_TYPE.
 */
const val ARGUMENT_NAVIGATION_TYPE_SCREEN_NAME = "screenName"
const val ARGUMENT_NAVIGATION_TYPE_RICH_LANDING = "richLanding"
const val ARGUMENT_NAVIGATION_TYPE_DEEP_LINK = "deepLink"

const val ARGUMENT_IS_NEW_CARD = "isNewCard"
const val ARGUMENT_IS_CLICKED = "isClicked"
const val ARGUMENT_SYNC_TYPE = "syncType"
const val ARGUMENT_WIDGET_LIST = "widgets"
const val ARGUMENT_ID = "id"
const val ARGUMENT_TEMPLATE = "template_data"
const val ARGUMENT_CONTAINERS = "containers"
const val ARGUMENT_WIDGET_ID = "widgetId"
const val ARGUMENT_FIRST_SEEN = "firstSeen"
const val ARGUMENT_FIRST_RECEIVED = "firstReceived"
const val ARGUMENT_LOCAL_SHOW_COUNT = "localShowCount"
const val ARGUMENT_FONT_SIZE = "fontSize"
const val ARGUMENT_DELETION_TIME = "deletionTime"
const val ARGUMENT_KV_PAIR = "kvPairs"
const val ARGUMENT_TOTAL_SHOW_COUNT = "totalShowCount"

const val ARGUMENT_NAVIGATION_TYPE = "type"

/**
 * These keys name the fields of the sync-complete data and the card counts.
 */
const val ARGUMENT_SHOULD_SHOW_ALL_TAB = "shouldShowAllTab"
const val ARGUMENT_NEW_CARDS_COUNT = "newCardsCount"
const val ARGUMENT_UN_CLICKED_CARDS_COUNT = "unClickedCardsCount"
const val ARGUMENT_SYNC_COMPLETE_DATA = "syncCompleteData"
const val ARGUMENT_IS_ALL_CATEGORY_ENABLED = "isAllCategoryEnabled"

const val ARGUMENT_CATEGORIES = "categories"
const val ARGUMENT_HAS_UPDATES = "hasUpdates"

const val ARGUMENT_CAMPAIGN_STATE = "campaignState"

const val ARGUMENT_CAMPAIGN_PAYLOAD = "campaignPayload"
