/*
 * Reads and writes user and app-migration settings as individual Prefs keys, through the prefs
 * field it gets from UserSettingsCommon. Flags are stored as ints (1 true, 0 false), counters are
 * incremented by reading the current value and writing it back plus one, and missing keys fall
 * back to 0 or null.
 */
package com.melnerel.books.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.utils.Prefs;

public class UserSettings extends UserSettingsCommon {

    private final static String TAG = "UserSettings";

    public UserSettings(@NonNull Context context, @NonNull Prefs prefs) {
        super(context, prefs);
    }

    public long loadSessionCount() {
        return prefs.getLongValue("app_current_session_count", 0);
    }

    public void increaseSessionCount() {
        // A missing key reads as 0, so the first call stores 1.
        long sessionCount = loadSessionCount();
        prefs.setLongValue("app_current_session_count", sessionCount + 1);
    }

    public void saveHasOpenedPlayStoreToRate() {
        putHasOpenedPlayStoreToRate(true);
    }

    private void putHasOpenedPlayStoreToRate(boolean hasOpened) {
        prefs.setIntValue("has_opened_play_store_to_rate", hasOpened ? 1 : 0);
    }

    public boolean loadHasDonated() {
        // Only a stored 1 counts as donated; a missing key reads 0, which gives false.
        return prefs.getIntValue("has_donated", 0) == 1;
    }

    public void saveHasDonated() {
        saveHasDonated(true);
    }

    public void saveHasDonated(boolean hasDonated) {
        prefs.setIntValue("has_donated", hasDonated ? 1 : 0);
    }

    /**
     * A stored -1 or missing key means the user never chose, so callers get null rather than
     * false; 1 gives true and any other stored value false.
     */
    @Nullable
    public Boolean loadIsSyncEnabled() {
        int isEnabled = prefs.getIntValue("is_sync_enabled", -1);
        return isEnabled != -1 ? (isEnabled == 1) : null;
    }

    public void saveIsDataSyncEnabled(boolean enabled) {
        prefs.setIntValue("is_sync_enabled", enabled ? 1 : 0);
    }

    public void saveLastAppMigrationScreensParams(@NonNull String jsonParams) {
        prefs.setStringValue("app_migration_screens_params_json", jsonParams);
    }

    /**
     * Null when no params have been saved.
     */
    @Nullable
    public String loadLastAppMigrationScreensParams() {
        return prefs.getStringValue("app_migration_screens_params_json", null);
    }

    /**
     * 0 means no popup version has been recorded.
     */
    public int loadLastShownAppMigrationPopupVersion() {
        return prefs.getIntValue("last_shown_app_migration_reminder_version", 0);
    }

    public void saveLastShownAppMigrationPopupVersion(int versionCode) {
        prefs.setIntValue("last_shown_app_migration_reminder_version", versionCode);
    }

    public int loadAppMigrationNextReminderType() {
        return prefs.getIntValue("app_migration_next_reminder_type", 0);
    }

    public void saveAppMigrationNextReminderType(int reminderType) {
        prefs.setIntValue("app_migration_next_reminder_type", reminderType);
    }

    public int loadShownAppMigrationReminderCount() {
        return prefs.getIntValue("shown_app_migration_reminders_count", 0);
    }

    public void increaseShownAppMigrationRemindersCount() {
        // Same read-then-write increment as increaseSessionCount, but stored as an int.
        int count = loadShownAppMigrationReminderCount();
        prefs.setIntValue("shown_app_migration_reminders_count", count + 1);
    }

    /**
     * 0 when no reminder time was saved; the unit is whatever
     * saveLastShowsAppMigrationReminderTime was given.
     */
    public long loadLastShowsAppMigrationReminderTime() {
        return prefs.getLongValue("last_shown_app_migration_reminder_time", 0);
    }

    /**
     * Snapshots the session count at call time; a later increaseSessionCount does not change the
     * stored value.
     */
    public void saveLastShowsAppMigrationReminderSessionCount() {
        long count = loadSessionCount();
        prefs.setLongValue("last_shown_app_migration_reminder_session_count", count);
    }

    public long loadLastShowsAppMigrationReminderSessionCount() {
        return prefs.getLongValue("last_shown_app_migration_reminder_session_count", 0);
    }

    public void saveLastShowsAppMigrationReminderTime(long time) {
        prefs.setLongValue("last_shown_app_migration_reminder_time", time);
    }

    /**
     * 0 when no update time has been saved.
     */
    public long loadAppMigrationParamsLastUpdateTime() {
        return prefs.getLongValue("app_migration_params_last_update_time", 0);
    }

    public void saveAppMigrationParamsLastUpdateTime(long time) {
        prefs.setLongValue("app_migration_params_last_update_time", time);
    }
}
