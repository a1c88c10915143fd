/*
 * Answers an outside export request by building a reply Intent and passing it, or null, to the
 * view's onDataCollected. The constructor injects its dependencies first and then reads prefs from
 * userSettings. prepareResponseIntentForAction first checks that the preloaded books were copied,
 * then acts on the intent's action. EXPORT_DATA builds the library intent and adds the requested
 * settings; GET_FILE builds a share intent for a file record id. A failed build or an unknown
 * action also delivers null instead of nothing.
 */
package com.melnerel.books.mvp.presenters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.melnerel.books.App;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.export.UserDataExporter;
import com.melnerel.books.mvp.views.IExportUserDataMvpView;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Builds the response {@link android.content.Intent} for an export request: either the exported
 * user library with the requested settings, or a shared file matching the given file record id.
 */
@InjectViewState
public class ExportUserDataPresenter extends MvpPresenter<IExportUserDataMvpView> {
  private static final String TAG = "ExportUserDataPresenter";

  @Inject
  Context context;
  @Inject
  BookManager bookManager;
  @Inject
  UserSettings userSettings;
  @Inject
  UserDataExporter userDataExporter;

  /**
   * Holds the latest subscription, and each new request replaces it.
   */
  @Nullable
  private Disposable disposable;
  private final Prefs prefs;

  public ExportUserDataPresenter() {
    App.getUserDataExportComponent().inject(this);
    // This reads userSettings, so it must come after the inject call.
    prefs = userSettings.getPrefs();
  }

  public void prepareResponseIntentForAction(@Nullable Intent intent) {
    // A null intent, or preloaded books that were not copied, gets null as the answer at once.
    if (intent == null || !isPreloadedBooksCopied()) {
      deliverResult(null);
      return;
    }
    String action = intent.getAction();
    if ("com.melnerel.books.EXPORT_DATA".equals(action)) {
      handleExportData(intent);
    } else if ("com.melnerel.books.GET_FILE".equals(action)) {
      handleGetFile(intent);
    } else {
      deliverResult(null);
    }
  }

  private boolean isPreloadedBooksCopied() {
    // Only a stored value of 1 counts, and a missing key reads as -1.
    return prefs.getIntValue("preloaded_books_copied", -1) == 1;
  }

  private void handleExportData(@NonNull Intent intent) {
    // The exporter's intent goes through appendSettings before it is delivered. Errors from either
    // step go to handleCollectFailure.
    disposable = userDataExporter.createUserLibraryIntent()
        .map((intentToSend) -> appendSettings(intentToSend, intent))
        .subscribe((intentToSend) -> deliverResult(intentToSend),
            (th) -> handleCollectFailure(th));
  }

  @NonNull
  private Intent appendSettings(@NonNull Intent intentToSend, @NonNull Intent callIntent) {
    copySettingExtra(intentToSend, callIntent, "settings_string", String.class);
    copySettingExtra(intentToSend, callIntent, "settings_int", Integer.class);
    copySettingExtra(intentToSend, callIntent, "settings_long", Long.class);
    return intentToSend;
  }

  /**
   * The caller lists setting keys in a string-list extra. Each of the three extras is handled the
   * same way with its own value type. A missing or empty list adds nothing, and duplicate keys
   * collapse into one in the set.
   */
  private void copySettingExtra(@NonNull Intent intentToSend, @NonNull Intent callIntent,
                                @NonNull String extra, Class<?> type) {
    ArrayList<String> keys = callIntent.getStringArrayListExtra(extra);
    if (keys != null && keys.size() > 0) {
      Set<String> hashSet = new HashSet<>(keys);
      userDataExporter.addExportedSettings(intentToSend, hashSet, type, extra);
    }
  }

  @MainThread
  private void handleGetFile(@Nullable Intent intent) {
    // A null intent or a missing extra falls back to -1, which is passed to the exporter
    // unchanged.
    long fileRecordId = intent != null ? intent.getLongExtra("file_record_id", -1L) : -1L;
    disposable = userDataExporter.createIntentToShareFileForIntent(fileRecordId)
        .subscribe((intentToSend) -> deliverResult(intentToSend),
            (th) -> handleCollectFailure(th));
  }

  /**
   * Logs the error and still delivers null, so the view gets an answer.
   */
  private void handleCollectFailure(Throwable th) {
    Log.e(TAG, "Failed to collect data", th);
    deliverResult(null);
  }

  private void deliverResult(@Nullable Intent intent) {
    getViewState().onDataCollected(intent);
  }
}
