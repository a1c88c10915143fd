/*
 * Builds a key-to-value map for export by reading a set of keys as one value type. Strings come
 * from the local prefs, except cloud_account_id, which comes from the cloud prefs; ints and longs
 * come from the local prefs.
 */
package com.melnerel.books.data;

import android.support.annotation.NonNull;

import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;

import java.util.HashMap;
import java.util.Set;

public class UserSettingsExporter {
    private static final String TAG = "UserSettingsExporter";

    private final Prefs localPrefs;
    private final Prefs cloudPrefs;

    public UserSettingsExporter(@NonNull Prefs lPrefs, @NonNull Prefs cPrefs) {
        localPrefs = lPrefs;
        cloudPrefs = cPrefs;
    }

    @NonNull
    public HashMap<String, Object> getValuesForKeysForSingleType(Set<String> keys, Class<?> type) {
        Object resultValue;
        HashMap<String, Object> data = new HashMap<>();
        if (keys != null) {
            for (String key : keys) {
                if (key != null) {
                    try {
                        resultValue = null;
                        if (type == String.class) {
                            resultValue = "cloud_account_id".equals(key) ?
                                    cloudPrefs.getStringValue(key, null) :
                                    localPrefs.getStringValue(key, null);
                        } else if (type == Integer.class) {
                            int defaultValue = getDefaultIntValue(key);
                            resultValue = localPrefs.getIntValue(key, defaultValue);
                        } else if (type == Long.class) {
                            resultValue = localPrefs.getLongValue(key, 0L);
                        }
                        data.put(key, resultValue);
                    } catch (ClassCastException e) {
                        Log.e(TAG, "Ignoring " + key + ": unexpected type", e);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Uses -1 for brightness_value and word_wrap, matching the auto and unset sentinels in
     * UserSettingsCommon, and 0 for every other key.
     */
    private int getDefaultIntValue(@NonNull String key) {
        return ("brightness_value".equals(key) || "word_wrap".equals(key))
                ? -1 : 0;
    }
}
