/*
 * Hands the UserSettings created outside the graph to the component.
 */
package com.melnerel.books.di;

import android.support.annotation.NonNull;

import com.melnerel.books.data.UserSettings;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class UserSettingsModule {
    @NonNull
    private final UserSettings userSettings;

    public UserSettingsModule(@NonNull UserSettings userSettings){
        this.userSettings = userSettings;
    }

    @Provides
    @Singleton
    @NonNull
    UserSettings provideUserSettings(){
        // Always returns the constructor's instance, so one settings object serves every injected
        // presenter.
        return userSettings;
    }
}
