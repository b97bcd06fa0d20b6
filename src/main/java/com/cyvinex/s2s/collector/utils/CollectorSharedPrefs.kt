/*
 * Keeps two string values in the private "Settings" preferences file: an id that is generated once
 * and then reused, and a sui value whose presence follows a lifetime argument. manageSuiStorage
 * writes or removes the sui, and getCachedOldSuiJson reads back whatever the last edit left.
 */
package com.cyvinex.s2s.collector.utils

import android.content.Context
import com.cyvinex.s2s.utils.IDGen

class CollectorSharedPrefs {
    companion object {
        const val SHARED_PREFS_FILE = "Settings"
        const val ID = "id"
        const val SUI_ID = "suiId"

        fun manageSuiStorage(lifetime: Int, sui: String, context: Context) {
            val sp = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE)
            val editor = sp.edit()

            // A positive lifetime stores sui, and skips the write when it equals the saved value;
            // zero or a negative value removes it, so lifetime 0 clears any saved sui.
            if (lifetime > 0) {
                val oldSui = sp.getString(SUI_ID, null)

                if (sui != oldSui) {
                    editor.putString(SUI_ID, sui)
                }
            }

            if (lifetime <= 0) {
                editor.remove(SUI_ID)
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply()
        }

        fun getCachedIDOrCreateNew(context: Context): String {

            val sp = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE)
            var id = sp.getString(ID, "") ?: ""

            // A missing key and a saved empty string both reach this branch; the new id is saved,
            // so later calls return the same id.
            if (id.isEmpty()) {
                id = IDGen.generateID()
                sp.edit().putString(ID, id).apply()
            }

            return id
        }

        fun getCachedOldSuiJson(context: Context): String? {
            val sp = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE)
            // Null when nothing was stored or after a removal by manageSuiStorage.
            return sp.getString(SUI_ID, null)
        }
    }
}
