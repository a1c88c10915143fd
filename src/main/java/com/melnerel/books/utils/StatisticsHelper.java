/*
 * Wraps the shared Statistics singleton with app-specific analytics calls. Each method picks an
 * event, an action and a label from the constants below and passes them in one log call, sometimes
 * after filtering by screen, star range or sync counts. Screen tracking is split: three named
 * screens go straight to trackScreen, and all others fall back to the base class behaviour. The
 * class holds no state of its own.
 */
package com.melnerel.books.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.cloud.CloudSyncRequestResult;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.statisticslib.Statistics;

import java.util.Locale;

public class StatisticsHelper extends StatisticsHelperCommon {
    /**
     * Event names. Each log call passes one of these as its first argument, followed by an action
     * and a label.
     */
    public static final String EVENT_DONATES = "Донаты";
    public static final String EVENT_RATE_US= "Оцените нас";
    public static final String EVENT_CLOUD_SYNC = "Синхронизация";

    public static final String ACTION_CLOUD_AUTH = "Авторизация";
    public static final String LABEL_CLOUD_LOG_IN = "Log in";
    public static final String LABEL_CLOUD_LOG_OUT = "Log out";

    public static final String ACTION_CLOUD_SYNC = "Запуск синхронизации";
    public static final String LABEL_CLOUD_SYNC_UPLOAD_TO_CLOUD = "Добавление книг в облако";
    public static final String LABEL_CLOUD_SYNC_IMPORT_FROM_CLOUD = "Добавление книг в библиотеку";
    public static final String LABEL_CLOUD_SYNC_DELETE_IN_CLOUD = "Удаление книг из библиотеки";
    
    public static final String ACTION_CLOUD_FILE_DOWNLOAD = "Загрузка файла из облака";
    public static final String ACTION_LOCATION_DONATE_SCREEN = "Экран \"Покорми eBoox\"";
    public static final String ACTION_LOCATION_RATE_US_SCREEN = "Экран \"Оценить\"";
    /**
     * Format pattern with a single %d slot, filled with the star count in logRateUsStartClicked.
     */
    public static final String LABEL_RATE_US_A_STAR_CLICKED = "Нажатие на %d звезду";

    /**
     * Screen names checked in logCurrentScreen; only an exact equals match routes a name to
     * trackScreen.
     */
    public static final String SCREEN_NAME_RATE_US = "Оцените нас";
    public static final String SCREEN_NAME_SUPPORT_DEVELOPERS = "Поддержать разработчиков";
    public static final String SCREEN_NAME_SETTINGS = "Настройки";

    public static final String ACTION_CLOUD_FILE_DELETE = "Удаление из облака";

    public static final String ACTION_APP_NAVIGATION_BOOK_CATALOGUE = "Кнопка «Каталоги книг»";
    public static final String ACTION_APP_NAVIGATION_DONATE_CAT_INTERACTION = "Мурчание кота";


    /**
     * Logs only when the screen equals the donate screen constant; calls with any other screen
     * string are dropped silently. The screen doubles as the action and the purchase label as the
     * label.
     */
    public void logDonateSuccessfulPurchase(@NonNull String purchaseLabel, @NonNull String screen) {
        if (screen.equals(ACTION_LOCATION_DONATE_SCREEN)) {
            Statistics.getInstance().log(EVENT_DONATES, screen, purchaseLabel);
        }
    }

    public void logDonateEvent(@NonNull String productId, @NonNull String action) {
        Statistics.getInstance().log(EVENT_DONATES, action, productId);
    }

    public void logBookCatalogueShow() {
        // Navigation events carry an empty label.
        Statistics.getInstance().log("Переход", ACTION_APP_NAVIGATION_BOOK_CATALOGUE, "");
    }

    public void logDonateCatInteraction() {
        Statistics.getInstance().log("Переход", ACTION_APP_NAVIGATION_DONATE_CAT_INTERACTION, "");
    }

    public void logCloudEnabledModeChange(boolean enabled) {
        // The boolean picks the label: true logs a log-in and false a log-out, both under the
        // cloud auth action.
        Statistics.getInstance().log(EVENT_CLOUD_SYNC, ACTION_CLOUD_AUTH, enabled ? LABEL_CLOUD_LOG_IN : LABEL_CLOUD_LOG_OUT);
    }

    public void logCloudSyncResults(@Nullable CloudSyncRequestResult result) {
        // A null or unsuccessful result logs nothing. Otherwise the three checks below are
        // independent, so one sync can log up to three events. For example, a sync that uploaded 2
        // books and removed 1 cloud-only book logs the upload and delete labels but not the import
        // label.
        if (result == null || !result.success) {
            return;
        }
        if (result.uploadedBooksCount > 0) {
            Statistics.getInstance().log(EVENT_CLOUD_SYNC, ACTION_CLOUD_SYNC, LABEL_CLOUD_SYNC_UPLOAD_TO_CLOUD);
        }
        if (result.addedBooksCount > 0) {
            Statistics.getInstance().log(EVENT_CLOUD_SYNC, ACTION_CLOUD_SYNC, LABEL_CLOUD_SYNC_IMPORT_FROM_CLOUD);
        }
        // Deletion is logged if either the list of removed books with local copies or the
        // cloud-only counter is nonzero.
        if (result.removedBooksHavingLocalCopyFromCloud.size() > 0 || result.removedCloudOnlyBooksCount > 0) {
            Statistics.getInstance().log(EVENT_CLOUD_SYNC, ACTION_CLOUD_SYNC, LABEL_CLOUD_SYNC_DELETE_IN_CLOUD);
        }
    }

    public void logCloudBookDownloaded(@NonNull BookInfo bookInfo) {
        // The label comes from describeBook, inherited from the base class.
        String bookDesc = describeBook(bookInfo);
        Statistics.getInstance().log(EVENT_CLOUD_SYNC, ACTION_CLOUD_FILE_DOWNLOAD, bookDesc);
    }

    public void logCloudBookDeleteRequest(@NonNull BookInfo bookInfo) {
        String bookDesc = describeBook(bookInfo);
        Statistics.getInstance().log(EVENT_CLOUD_SYNC, ACTION_CLOUD_FILE_DELETE, bookDesc);
    }

    public void logRateUsStartClicked(int starsCount, @NonNull String screenName) {
        // Logs only for the rate-us screen and a star count from 1 to 5; other screens and
        // out-of-range counts are ignored.
        if (screenName.equals(ACTION_LOCATION_RATE_US_SCREEN)) {
            if (starsCount > 0 && starsCount <= 5) {
                // Locale.US keeps the number in ASCII digits whatever the device locale, so 4
                // stars always yields the same label text.
                Statistics.getInstance().log(EVENT_RATE_US, screenName, String.format(Locale.US, LABEL_RATE_US_A_STAR_CLICKED, starsCount));
            }
        }
    }

    @Override
    public void logCurrentScreen(@NonNull String pageName) {
        if (SCREEN_NAME_SUPPORT_DEVELOPERS.equals(pageName)
                || SCREEN_NAME_SETTINGS.equals(pageName)
                || SCREEN_NAME_RATE_US.equals(pageName)) {
            trackScreen(pageName);
        } else {
            super.logCurrentScreen(pageName);
        }
    }
}
