/*
 * Static helpers that read device state for analytics events: the music volume as a fraction,
 * carrier codes split from the network operator string, the carrier name and country, and a random
 * event id. Each call queries the system service again and keeps no state.
 */
package com.renvolia.framework.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device values for the analytics events. The carrier values are "" when there is no mobile
 * network operator.
 */
public class AnalyticsUtils {

    /**
     * The music stream volume as a fraction of its maximum, from 0 to 1.
     */
    public static float getCurrentVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 would divide by zero, so it gives 0; for example, volume 7 of maximum 15
        // gives about 0.467.
        return max > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max : 0f;
    }

    /**
     * The operator is MCC (3 digits) followed by MNC (2 or 3 digits).
     */
    private static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        // Strings of three characters or fewer become "", so the substring calls below only ever
        // see at least four characters.
        return operator != null && operator.length() > 3 ? operator : "";
    }

    public static String getCarrierMobileCountryCode(Context context) {
        String operator = getNetworkOperator(context);
        // For example, "310260" gives "310".
        return operator.length() > 0 ? operator.substring(0, 3) : "";
    }

    public static String getCarrierMobileNetworkCode(Context context) {
        String operator = getNetworkOperator(context);
        // For example, "310260" gives "260"; everything after the first three characters is kept,
        // so both two-digit and three-digit codes come through.
        return operator.length() > 0 ? operator.substring(3) : "";
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null name gives "" rather than null.
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    public static String getCarrierISOCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getNetworkCountryIso() : null;
        return iso != null ? iso : "";
    }

    public static String getEventId() {
        // A new random UUID string on each call, so every event gets its own id.
        return UUID.randomUUID().toString();
    }
}
