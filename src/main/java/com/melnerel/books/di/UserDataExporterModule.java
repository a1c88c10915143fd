/*
 * Builds the UserDataExporter for the export child component from parent bindings plus the
 * no-backup prefs it was given.
 */
package com.melnerel.books.di;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.UserSettingsExporter;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.export.UserDataExporter;
import com.melnerel.books.utils.Prefs;
import com.melnerel.books.utils.files.FileUtils;

import dagger.Provides;

@dagger.Module
public class UserDataExporterModule {
    // The no-backup prefs, where the cloud account id is kept.
    @NonNull
    private final Prefs cloudPrefs;

    public UserDataExporterModule(@NonNull Prefs cloudPrefs){
        this.cloudPrefs = cloudPrefs;
    }

    @Provides
    @NonNull
    UserDataExporter provideUserDataExporter(@NonNull Context context,
                                             @NonNull BookManager bookManager,
                                             @NonNull UserSettings userSettings){
        return new UserDataExporter(context, bookManager, new FileUtils(),
                new UserSettingsExporter(userSettings.getPrefs(), cloudPrefs));
    }
}
