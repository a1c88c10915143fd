/*
 * Stores typed key/value settings in one private SharedPreferences file named by the caller. Every
 * accessor is synchronized on the instance, and writes go through apply(). String lists are
 * serialized with Gson into a single JSON string under their key, so they share the string
 * storage. clearAll wipes the file only in debug builds.
 */
package com.melnerel.books.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.melnerel.books.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Prefs {

    private static final String TAG= "Prefs";
    /**
     * The one preferences file that every method of this instance reads and writes.
     */
    private final SharedPreferences preferences;

    public Prefs(@NonNull Context context, @NonNull String preferenceName)
    {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public synchronized void setStringValue(@NonNull String key, String value)
    {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public synchronized String getStringValue(@NonNull String key, @Nullable String defaultValue)
    {
        return preferences.getString(key, defaultValue);
    }

    public synchronized void setIntValue(@NonNull String key, int value)
    {
        preferences.edit().putInt(key, value).apply();
    }

    public synchronized int getIntValue(@NonNull String key, int defaultValue)
    {
        return preferences.getInt(key, defaultValue);
    }

    public synchronized void setLongValue(@NonNull String key, long value)
    {
        preferences.edit().putLong(key, value).apply();
    }

    public synchronized long getLongValue(@NonNull String key, long defaultValue)
    {
        return preferences.getLong(key, defaultValue);
    }

    public synchronized void setStringListValue(@NonNull String key, List<String> values)
    {
        // A null or empty list is saved as a null string, so reading it back yields null, not an
        // empty list; ["a","b"] is stored as the JSON text ["a","b"].
        setStringValue(key, (values != null && values.size() > 0 ? (new Gson()).toJson(values) : null));
    }

    @Nullable
    public synchronized List<String> getStringListValue(@NonNull String key)
    {
        String valuesAsString = getStringValue(key, null);

        // Parses the JSON back into a mutable ArrayList; a missing or empty stored value gives
        // null.
        return valuesAsString != null && valuesAsString.length() > 0 ? new ArrayList<>(Arrays.asList( (new Gson()).fromJson(valuesAsString, String[].class))) : null;
    }

    public synchronized void clearValue(@NonNull String key)
    {
        preferences.edit().remove(key).apply();
    }

    public synchronized boolean hasParameter(@NonNull String key)
    {
        return preferences.contains(key);
    }

    public synchronized void clearAll()
    {
        // Does nothing unless App.DEBUG is true.
        if(App.DEBUG)
            preferences.edit().clear().apply();
    }
}
