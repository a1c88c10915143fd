/*
 * UI helpers for app-migration screens: they pick the message text for the interface language and
 * open the new app's store page.
 */
package com.melnerel.books.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.utils.InterAppUtils;
import com.melnerel.books.utils.TextUtils;

public class AppMigrationScreensUIHelper {
    InterAppUtils interAppUtils = new InterAppUtils();

    @NonNull
    public String getLocalizedText(@NonNull Context context, @NonNull AppMigrationScreensParams params) {
        // Russian text is chosen when the is_russian_locale_interface resource is true; otherwise
        // English text is used.
        return isRussianLocale(context) ? params.textRu : params.textEn;
    }

    public void openPlayStoreWithNewApp(@NonNull Activity activity, @NonNull AppMigrationScreensParams params) {
        // A non-empty appUrl takes priority and opens in a browser. Otherwise a non-empty
        // applicationId opens the Play Store. With neither, nothing happens.
        if (!TextUtils.isEmpty(params.appUrl)) {
            interAppUtils.openUrlInBrowser(activity, params.appUrl);
        } else if (!TextUtils.isEmpty(params.applicationId)) {
            interAppUtils.openPlayStore(activity, params.applicationId);
        }
    }

    private boolean isRussianLocale(@NonNull Context context) {
        return context.getResources().getBoolean(R.bool.is_russian_locale_interface);
    }
}
