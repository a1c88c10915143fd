/*
 * Extends the shared startup with an in-app purchase service and a cloud sync manager, and builds
 * the Dagger component that injects them. `init()` runs the base setup first, because the book
 * manager, user settings and `prefsNoBackUp` it creates are passed into the sync manager and the
 * component modules. Both objects must exist before `buildAppComponent()` reads their fields. The
 * export component is built eagerly in `init()`, while the migration component is built lazily on
 * first request. Each end of a session also bumps the stored session count.
 */
package com.melnerel.books;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.melnerel.books.api.ServerApiImpl;
import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.cloud.CloudSyncManagerBuilder;
import com.melnerel.books.cloud.GoogleDriveManager;
import com.melnerel.books.di.AppComponent;
import com.melnerel.books.di.AppContextModule;
import com.melnerel.books.di.AppMigrationComponent;
import com.melnerel.books.di.AppMigrationManagerModule;
import com.melnerel.books.di.AppMigrationScreensPresenterModule;
import com.melnerel.books.di.BookManagerModule;
import com.melnerel.books.di.CloudSyncManagerModule;
import com.melnerel.books.di.DaggerAppComponent;
import com.melnerel.books.di.PurchaseManagerModule;
import com.melnerel.books.di.PurchaseServiceModule;
import com.melnerel.books.di.StatisticsHelperModule;
import com.melnerel.books.di.UserDataExportComponent;
import com.melnerel.books.di.UserDataExporterModule;
import com.melnerel.books.di.UserSettingsModule;
import com.melnerel.books.utils.InAppPurchaseService;
import com.melnerel.books.utils.StatisticsHelper;
import com.melnerel.books.utils.SystemUtils;

public class App extends AppCommon {
    private InAppPurchaseService purchaseService;
    private CloudSyncManager cloudSyncManager;
    /**
     * Static so screens can reach it through the static getter; it stays null until the first
     * `getAppMigrationComponent()` call.
     */
    static AppMigrationComponent appMigrationComponent;
    static UserDataExportComponent userDataExportComponent;

    @Override
    protected void init() {
        super.init();
        purchaseService = new InAppPurchaseService(this);
        // Must come before `buildAppComponent()`, which passes the `cloudSyncManager` field into
        // `CloudSyncManagerModule`; reversing the order would hand the module null.
        initCloudSync();
        appComponent = buildAppComponent();
        // Needs the component assigned on the line above, since the export subcomponent is created
        // from it.
        userDataExportComponent = appComponent.userDataExportComponent(
                new UserDataExporterModule(prefsNoBackUp));
    }

    @Override
    protected void onSessionEnded() {
        super.onSessionEnded();
        // The base hook is empty, so this increment is the only work done when the app goes to the
        // background.
        getUserSettings().increaseSessionCount();
    }

    private void initCloudSync() {
        // Downloads go to a public external storage directory whose name comes from a string
        // resource.
        String downloadsDestinationFolderPath = Environment
                .getExternalStoragePublicDirectory(getString(R.string.downloads_default_destination_folder))
                .getPath();
        GoogleDriveManager cloudStorageManager = new GoogleDriveManager(this, 1100);
        cloudSyncManager = new CloudSyncManagerBuilder(this, getBookManager(),
                prefsNoBackUp, new SystemUtils(), downloadsDestinationFolderPath)
                .build(cloudStorageManager);
    }

    @NonNull
    private AppComponent buildAppComponent() {
        // One helper instance is shared by the statistics module and the purchase manager module.
        StatisticsHelper statisticsHelper = new StatisticsHelper();
        ServerApiImpl serverApi = new ServerApiImpl();
        return DaggerAppComponent.builder()
                .appContextModule(new AppContextModule(this))
                .bookManagerModule(new BookManagerModule(getBookManager()))
                .userSettingsModule(new UserSettingsModule(getUserSettings()))
                .cloudSyncManagerModule(new CloudSyncManagerModule(cloudSyncManager))
                .statisticsHelperModule(new StatisticsHelperModule(statisticsHelper))
                .purchaseManagerModule(new PurchaseManagerModule(this, statisticsHelper))
                .purchaseServiceModule(new PurchaseServiceModule(purchaseService))
                .appMigrationManagerModule(new AppMigrationManagerModule(serverApi))
                .build();
    }

    @NonNull
    public static AppMigrationComponent getAppMigrationComponent() {
        // Requires `init()` to have set `appComponent` first; the subcomponent is created once and
        // reused on later calls.
        if (appMigrationComponent == null) {
            appMigrationComponent = appComponent.appMigrationComponent(
                    new AppMigrationScreensPresenterModule());
        }
        return appMigrationComponent;
    }

    @NonNull
    public static UserDataExportComponent getUserDataExportComponent() {
        // Returns the instance created in `init()`, so it is null until `init()` has run.
        return userDataExportComponent;
    }
}
