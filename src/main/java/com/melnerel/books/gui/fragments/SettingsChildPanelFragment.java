package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melnerel.books.App;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.gui.activities.IReaderInterface;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.StatisticsHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Base fragment for the reader settings panels. Tracks initial and changed settings
// so that the changes can be reported to statistics when the panel is closed
public abstract class SettingsChildPanelFragment extends Fragment implements ISettingsChildFragment {

    // set by concrete classes
    protected String TAG = "SettingsChildPanelFragment";
    /**
     * These are filled in onAttach, so they are null until the fragment is attached.
     */
    protected UserSettings userSettings;
    protected BookManager bookManager;

    // Initial settings and the settings changed since, to spot and log the difference
    protected final HashMap<String, String> initialSettings = new HashMap<>();
    /**
     * Keys and descriptions written here must match those put into initialSettings, or an
     * unchanged value is reported as changed.
     */
    protected final HashMap<String, String> changedSettings = new HashMap<>();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Subclasses cast getActivity() to IReaderInterface without checking, so attaching to any
        // other host fails here.
        if (!(context instanceof IReaderInterface)) {
            throw new RuntimeException(context.toString() + " must implement IReaderInterface");
        }

        if (context.getApplicationContext() instanceof App) {
            userSettings = ((App)context.getApplicationContext()).getUserSettings();
            bookManager = ((App)context.getApplicationContext()).getBookManager();
        } else {
            throw new RuntimeException(context.getApplicationContext() + " (application) must be instance of App");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both maps survive recreation, so changes made before a rotation are still reported when
        // the panel closes.
        outState.putSerializable("changed_settings", changedSettings);
        outState.putSerializable("initial_settings", initialSettings);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored values replace those that onCreateView just loaded, keeping the baseline
            // from the first open.
            restoreSettingsMap(initialSettings, savedInstanceState, "initial_settings");
            Log.v(TAG, "(onViewStateRestored) Initial settings: " + initialSettings.toString());
            restoreSettingsMap(changedSettings, savedInstanceState, "changed_settings");
            Log.v(TAG, "(onViewStateRestored) Changed settings: " + changedSettings.toString());
        }
    }

    private void restoreSettingsMap(@NonNull HashMap<String, String> map, @NonNull Bundle savedBundle, @NonNull String bundleKey) {
        Serializable savedObject = savedBundle.getSerializable(bundleKey);

        // Only a HashMap payload is accepted. A missing or differently typed entry leaves the
        // current map as is.
        if (savedObject != null && savedObject instanceof HashMap) {
            HashMap<String, String> savedSettingsMap = (HashMap<String, String>) savedObject;
            map.clear();
            map.putAll(savedSettingsMap);
        }
    }

    // Reports the settings that differ from their initial values and makes them the new initial ones
    protected void logSettingsChanges() {
        HashMap<String, String> changedSettingsForLogging = new HashMap<>();

        // Finding what pairs in new state are different from initial (= older) map
        for (Map.Entry<String, String> newSetting : changedSettings.entrySet()) {
            String settingKey = newSetting.getKey();
            String oldValue = initialSettings.get(settingKey);
            String newValue = newSetting.getValue();
            // Null values are skipped. Values equal to the baseline are dropped, e.g. switching a
            // theme away and back counts as no change.
            if (newValue != null && !newValue.equals(oldValue)) {
                changedSettingsForLogging.put(settingKey, newValue);
                // Now apply the updated value to old/current one
                initialSettings.put(settingKey, newValue);
            }
        }

        // Clearing the map of changed settings so the same changes are not reported twice
        changedSettings.clear();

        // Statistics are sent only when something actually differs.
        if (changedSettingsForLogging.size() > 0) {
            new StatisticsHelper().logSettingsChanges(changedSettingsForLogging);
        }

        Log.d(TAG, "Changed settings: " + changedSettingsForLogging.toString());
    }

    @Override
    public void onSettingsPanelClosed() {
        logSettingsChanges();
    }

    @Override
    public void onSettingsPanelRevealed() {
        Log.d(TAG, "Initial settings: " + initialSettings.toString());
    }
}
