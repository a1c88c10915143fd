/*
 * Main-screen presenter that ties cloud sync, in-app purchase binding, app-migration prompts and
 * JSON database import and export to the IMainView state. The constructor injects dependencies and
 * then registers the cloud sync listener and intent delegate. Activity lifecycle calls forwarded
 * from the view bind and unbind the purchase service and refresh the cloud connection. Sync
 * results arrive through the listener, become a localized message and reach the view on the main
 * thread. Import and export do their file and database work on the RxJava io scheduler and report
 * back on the Android main thread.
 */
package com.melnerel.books.mvp.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityCompat;

import com.arellomobile.mvp.InjectViewState;
import com.google.gson.Gson;
import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.api.AppMigrationScreensParams;
import com.melnerel.books.cloud.CloudSyncManager;
import com.melnerel.books.cloud.CloudSyncRequestResult;
import com.melnerel.books.cloud.ICloudSyncProgressListener;
import com.melnerel.books.data.book.BookInfo;
import com.melnerel.books.data.donate.PurchaseManager;
import com.melnerel.books.interactors.AppMigrationScreensParamsInteractor;
import com.melnerel.books.utils.InAppPurchaseService;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@InjectViewState
public class MainPresenter extends MainPresenterCommon
{
	private static final String logTag = "MainPresenter";

	/**
	 * Application context used for string resources, the storage permission check and database
	 * removal, import and export.
	 */
	@Inject
	Context context2;

	@Inject
	CloudSyncManager cloudSyncManager;

	@Inject
	PurchaseManager purchaseManager;

	@Inject
	InAppPurchaseService inAppPurchaseService;

	@Inject
	AppMigrationScreensParamsInteractor migrationScreensParamsInteractor;

	/**
	 * Separate presenter consulted for migration banners and reminders; it receives this
	 * presenter's view state when showing them.
	 */
	@Inject
	AppMigrationScreensPresenter migrationScreensPresenter;


	public MainPresenter()
	{
		super();

		// Injection must come first: the next call registers listeners on cloudSyncManager, which
		// is null until injected.
		App.getAppMigrationComponent().inject(this);

		openLibraryAndLogScreen();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the binding listener that openBookFromIntentOrLastRead installs.
		inAppPurchaseService.setOnBindingFinishedListener(null);
	}


	@Override
	public void onActivityCreate(@NonNull Activity activity, boolean isRestored)
	{
		super.onActivityCreate(activity, isRestored);

		cloudSyncManager.onActivityCreate(activity);

		// Each activity creation binds the purchase service again, and a started binding refreshes
		// the donation state.
		openBookFromIntentOrLastRead(activity);

		updateDonateAndRateVisibility();
	}

	public void onActivityStart(@NonNull Activity activity, boolean fromActivityRestore, long now)
	{
		// Update cloud connection
		cloudSyncManager.refreshCloudConnection();

		// Binds again only while no service is held, so a start after a completed binding skips
		// it.
		if(inAppPurchaseService.getService() == null)
			openBookFromIntentOrLastRead(activity);

		// When the inherited readerScreenPending flag is set, a banner or reminder is shown, and
		// params are refreshed only if the banner is disabled.
		if(readerScreenPending)
		{
			migrationScreensPresenter.showBannerOrReminder(getViewState());
			if(!migrationScreensPresenter.isBannerEnabled())
				migrationScreensPresenter.requestParamsRefresh();
		}
	}

	public void onActivityStop(@NonNull Activity activity)
	{
		if(inAppPurchaseService!=null)
			inAppPurchaseService.unbindActivity(activity);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		if(cloudSyncManager !=null)
		{
			// The cloud manager reports whether it consumed the result. Code 1101 restarts sync,
			// and 1100 starts sync and logs the mode change. An OK result for 1100 that the
			// manager did not consume is only logged.
			boolean cloudHandledIntent = cloudSyncManager.onActivityResult(requestCode, resultCode, data);
			if (cloudHandledIntent && requestCode == 1101)
				cloudSyncManager.startSync();
			else if (cloudHandledIntent && requestCode == 1100)
			{
				cloudSyncManager.startSync();
				statisticsHelper.logCloudEnabledModeChange(true);
			}
			else if(!cloudHandledIntent && requestCode == 1100 && resultCode == Activity.RESULT_OK)
			{
				Log.e(logTag, "Failed to enable cloud sync: GET_ACCOUNTS not granted");
			}
		}
	}

	@Override
	public void onActivityDestroy()
	{
		Log.v(logTag, "onActivityDestroy");
		if(cloudSyncManager !=null)
			cloudSyncManager.onActivityDestroy();
	}

    @MainThread
	public void removeBooksDeletedFromCloud(@NonNull List<BookInfo> remotelyDeleted)
    {
        if(bookManager != null)
        {
            // Copied on the main thread so the background task works on a fixed array, not the
            // caller's list.
            final BookInfo[] books = remotelyDeleted.toArray(new BookInfo[remotelyDeleted.size()]);

            // Record removal runs in doInBackground; the list-updated broadcast goes out from
            // onPostExecute on the main thread.
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    bookManager.removeBookRecordsWithCloudData(context2, books);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    onRemoveComplete(aVoid);
                }

                protected void onRemoveComplete(Void aVoid)
                {
                    bookManager.broadcastBookListUpdated();
                }

            }.execute();
        }

        // Dismissed at once, before removal finishes, and also when bookManager is null and
        // nothing is removed.
        getViewState().dismissDialog();
    }

    public void onDialogCancelled()
    {
        getViewState().dismissDialog();
    }

	public void onAppMigrationNotificationShown()
	{
		migrationScreensPresenter.saveReminderDetails();
	}

	public void showNewAppInPlayMarket(@NonNull Activity activity)
	{
		// Uses cached params only; no refresh is requested here.
		AppMigrationScreensParams params = migrationScreensParamsInteractor.getCachedParams();
		AppMigrationScreensUIHelper helper = new AppMigrationScreensUIHelper();
		helper.openPlayStoreWithNewApp(activity, params);
	}

	private void openLibraryAndLogScreen()
	{
		subscribeToCloudSync();
	}

	private void openBookFromIntentOrLastRead(@NonNull final Activity activity)
    {
		// The callback receives whether binding started and refreshes donation state only then. It
		// then clears the listener so later binding events do not repeat this.
		inAppPurchaseService.bindActivity(activity, bindingStarted ->
		{
			if(bindingStarted)
				refreshDonationState();
			inAppPurchaseService.setOnBindingFinishedListener(null);
        });
    }

	private void subscribeToCloudSync()
	{
		ICloudSyncProgressListener cloudSyncListener = new ICloudSyncProgressListener()
		{
			@Override
			public void onSyncRequestComplete(@Nullable CloudSyncRequestResult data)
			{
				statisticsHelper.logCloudSyncResults(data);
				showCloudSyncResult(data);
			}

			@Override
			public void onSyncStarted() {}
		};
		cloudSyncManager.addSyncProgressListener(cloudSyncListener);
		// When sync needs an activity intent, the view launches it with code 1101 and that code is
		// returned, so onActivityResult restarts sync on the 1101 result.
		cloudSyncManager.setCloudIntentDelegate((Intent intent) ->
		{
			getViewState().processIntentRequest(intent, 1101);
			return 1101;
		});
	}

	private void refreshDonationState()
	{
		// Skipped when already marked as donated or no service is bound; otherwise the saved flag
		// becomes true only if a non-archived product was purchased.
		if(!userSettings.loadHasDonated()
		&& inAppPurchaseService != null
		&& inAppPurchaseService.getService() != null)
		{
			purchaseManager.refreshProductsInfo(inAppPurchaseService.getService(), () ->
			{
				userSettings.saveHasDonated(purchaseManager.hasPurchasedNotArchivedProduct());
			});
		}
	}

	private void showCloudSyncResult(@Nullable CloudSyncRequestResult data)
	{
		String message = buildCloudSyncMessage(data);
		// Read before switching threads; a null data or an empty list gives no removal prompt.
		final List<BookInfo> remotelyDeleted = data != null ? data.removedBooksHavingLocalCopyFromCloud : null;

		// View calls run on the main thread, and the removal prompt follows the message after a
		// 1000 ms delay.
		systemUtils.executeInMainThread(() ->
		{
			if(message != null)
				getViewState().showMessage(message, false);
			if(remotelyDeleted != null && !remotelyDeleted.isEmpty())
				systemUtils.executeInMainThreadDelayed(()->getViewState().showRemoveRemotelyDeletedBooks(data.removedBooksHavingLocalCopyFromCloud), 1000);
		});
	}

	@Nullable
	private String buildCloudSyncMessage(@Nullable CloudSyncRequestResult data)
	{
		String message = null;

		// Without a context no message is built and null is returned.
		if(context2 != null)
		{
			// On success, 0 added gives the no-books text and 1 with a known lastAddedBook gives
			// the single-book text. Any other count, e.g. 3, or 1 with a null lastAddedBook, uses
			// the plural with the count as both quantity and argument.
			if (data != null && data.success)
			{
				int addedBooksCount = data.addedBooksCount;
				if (addedBooksCount == 0)
					message = context2.getString(R.string.msg_no_books_have_been_added_from_cloud);
				else if (addedBooksCount == 1 && data.lastAddedBook != null)
					message = context2.getString(R.string.msg_single_book_has_been_added_from_cloud, data.lastAddedBook);
				else
					message = context2.getResources().getQuantityString(R.plurals.msg_some_books_have_been_added_from_cloud, addedBooksCount, addedBooksCount);
			}
			else if (data == null || !data.isResolvingError)
			{
				message = context2.getString(R.string.err_failed_to_sync_data);
			}
		}

		return message;
	}

	@Override
	protected boolean openLastReadBook(@NonNull Activity activity)
	{
		return super.openLastReadBook(activity);
	}

	public void chooseExportedDatabaseFile(@NonNull Activity activity, int permissionRequestId)
	{
		// Only .json files are offered, matching the JSON written by exportDatabase.
		String[] allowedExtensions = {"json"};
		fileChooser.selectSingleFile(activity, null, allowedExtensions, permissionRequestId);
	}

	@MainThread
	public void onDatabaseFileToImportSelected(@NonNull FileUtils fileUtils, int requestCode, int resultCode, Intent data)
	{
		// Only the first selected path is imported; a null or empty list does nothing.
		ArrayList<String> filePaths = fileChooser.getFilesListFromActivityResult(requestCode, resultCode, data);
		if(filePaths != null && filePaths.size()>0)
			importDatabaseFromFile(fileUtils, filePaths.get(0));
	}

	@MainThread
	public void exportDatabaseToTextFile(@NonNull FileUtils fileUtils, @NonNull String filePath)
	{
		// Export runs on the io scheduler; its Boolean result is shown on the main thread.
		Observable.fromCallable(()->{
			return exportDatabase(fileUtils, filePath);
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe((Boolean successful)->{
			showExportResult(filePath, successful);
		});
	}

	private void updateDonateAndRateVisibility()
	{
		AppMigrationScreensParams params = migrationScreensParamsInteractor.getCachedParams();
		// The buttons show only when neither the popup nor the banner is enabled; e.g. showBanner
		// true hides them.
		boolean visibility = !params.showPopup && !params.showBanner;
		getViewState().setDonateAndRateUsButtonsVisibility(visibility);
	}

	@MainThread
	private void showExportResult(@NonNull String exportedTo, boolean successful)
	{
		String msg;
		if(successful)
			msg = "Exported to: " + exportedTo;
		else
		{
			// On failure the write-storage permission is checked to tell a missing permission
			// apart from any other failure.
			int resultStoragePermission = ActivityCompat.checkSelfPermission(context2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(resultStoragePermission != PackageManager.PERMISSION_GRANTED)
				msg = "FAILED: Missing "+Manifest.permission.WRITE_EXTERNAL_STORAGE+" permission";
			else
				msg = "FAILED";
		}
		getViewState().showMessage(msg, false);
	}

	@WorkerThread
	private boolean exportDatabase(@NonNull FileUtils fileUtils, @NonNull String filePath)
	{
		return bookManager.getLocalStorage().exportDatabaseAsJson(context2, fileUtils, new Gson(), filePath);
	}

	@MainThread
	private void importDatabaseFromFile(@NonNull FileUtils fileUtils, @NonNull String filePath)
	{
		// File reading and database replacement both run on the io scheduler. An error skips
		// handleImportFinished and is only logged.
		Observable.fromCallable(()->
		{
			return fileUtils.readStringFromFile(filePath);
		})
		.map(this::importDatabaseFromJson)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(this::handleImportFinished,
				this::logImportExportError);
	}

	@WorkerThread
	private boolean importDatabaseFromJson(@Nullable String jsonData)
	{
		// Null or empty input returns false without touching the database, which
		// handleImportFinished reports as a failure.
		if(jsonData != null && jsonData.length() > 0)
			return bookManager.getLocalStorage().replaceDatabaseWithDataFromJson(context2, new Gson(), jsonData);
		return false;
	}

	@MainThread
	private void handleImportFinished(boolean result)
	{
		// The view is told the import ended in both cases; a failure also shows a message.
		getViewState().onDatabaseImportFinished();
		if(!result)
			getViewState().showMessage("Failed", true);
	}

	private void logImportExportError(Throwable exception)
	{
		Log.e(logTag, "Export/import failed", exception);
	}

}
