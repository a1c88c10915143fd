/*
 * Keeps the app-migration screen params in memory, backed by a JSON copy in UserSettings, and
 * refreshes that copy from the server. The constructor and each refreshParams call reload the
 * cache from settings, using default params when none are stored, so getCachedParams does not
 * return null. When the refresh period has elapsed, a fetch runs on an RxJava IO thread and
 * saveFetchedParams stores the result and the update time. The new values reach the cache only on
 * the next refreshParams.
 */
package com.melnerel.books.interactors;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.api.AppMigrationScreensParamsFetcher;
import com.melnerel.books.api.ServerApi;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.utils.Log;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class AppMigrationScreensParamsInteractor {

    private final static String TAG = AppMigrationScreensParamsInteractor.class.getSimpleName();
    private final ServerApi serverApi;
    private final Gson gson;
    @NonNull
    private final UserSettings userSettings;

    private AppMigrationScreensParams cachedParams;
    /**
     * With 0 or less, every refreshParams call fetches from the server.
     */
    private long refreshPeriodMillis = 0L;
    /**
     * Package-visible and non-final so another Clock can be set; the refresh timing and the saved
     * update times both read it.
     */
    @NonNull
    Clock clock = new SystemClock();

    public AppMigrationScreensParamsInteractor(@NonNull UserSettings userSettings, @NonNull ServerApi serverApi) {
        this.userSettings = userSettings;
        this.serverApi = serverApi;
        gson = new Gson();
        initCachedParams();
    }

    public void setRefreshParamsPeriodInMilliseconds(long refreshPeriodMillis) {
        this.refreshPeriodMillis = refreshPeriodMillis;
    }

    @MainThread
    public void refreshParams() {
        initCachedParams();
        if (isRefreshDue()) {
            fetchParamsFromServer();
        }
    }

    @NonNull
    public AppMigrationScreensParams getCachedParams() {
        return cachedParams;
    }

    private void initCachedParams() {
        cachedParams = readStoredParams();
        if (cachedParams == null)
            cachedParams = new AppMigrationScreensParams();
    }

    private boolean isRefreshDue() {
        boolean isRefreshDue = refreshPeriodMillis <= 0;

        if (!isRefreshDue) {
            long lastParamsUpdateTime = userSettings.loadAppMigrationParamsLastUpdateTime();
            // A last update of 0 or less means never fetched. With a period of 3600000 and an
            // update at 1000, a refresh is due from now 3601001 on, because the gap must exceed
            // the period, not equal it.
            isRefreshDue = (lastParamsUpdateTime <= 0 || clock.currentTimeMillis() - lastParamsUpdateTime > refreshPeriodMillis);
        }

        return isRefreshDue;
    }

    private void fetchParamsFromServer() {
        // Because the result is also observed on IO, saveFetchedParams runs off the main thread. A
        // failure is only logged and leaves the stored params unchanged.
        Single.fromCallable(new AppMigrationScreensParamsFetcher(serverApi)::fetchParams)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(this::saveFetchedParams,
                        throwable -> Log.e(TAG, "Failed to get params", throwable));
    }

    @Nullable
    private AppMigrationScreensParams readStoredParams() {
        AppMigrationScreensParams result = null;
        String json = userSettings.loadLastAppMigrationScreensParams();
        if (json != null) {
            result = gson.fromJson(json, AppMigrationScreensParams.class);
        }
        return result;
    }

    public void saveFetchedParams(@Nullable AppMigrationScreensParams params) {
        if (params != null) {
            String json = gson.toJson(params);
            userSettings.saveLastAppMigrationScreensParams(json);
            userSettings.saveAppMigrationParamsLastUpdateTime(clock.currentTimeMillis());
        }
    }

    static class SystemClock implements Clock {
        private SystemClock() {
        }

        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

}
