/*
 * Base `Application` that wires up app-wide singletons when the process starts. `onCreate` calls
 * the overridable `init()`, which sets up logging and preferences, user settings and their
 * migration, the book manager and reader engine, analytics, a Picasso singleton and MVP. A
 * subclass extends `init()` and must call super first. `onTrimMemory` treats
 * `TRIM_MEMORY_UI_HIDDEN` as the end of a session and calls the empty `onSessionEnded` hook.
 */
package com.melnerel.books;

import android.support.multidex.MultiDexApplication;

import com.arellomobile.mvp.MvpFacade;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.melnerel.books.data.UserSettings;
import com.melnerel.books.data.book.BookManager;
import com.melnerel.books.data.db.LocalStorage;
import com.melnerel.books.di.AppComponent;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;
import com.melnerel.statisticslib.Statistics;

public abstract class AppCommon extends MultiDexApplication {
	public static final String PREFERENCES_STORAGE_NAME_NO_BACKUP = "prefsNoBackup";
	/**
	 * Only read in `init()` to raise analytics logging; nothing shown here sets it.
	 */
	public static boolean DEBUG;

	protected final LocalStorage localStorage = new LocalStorage();
	private UserSettings userSettings;
	private BookManager bookManager;
	protected Prefs prefsNoBackUp;

	/**
	 * Assigned by a subclass during `init()`; `getAppComponent()` returns null until then.
	 */
	static AppComponent appComponent;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// This level arrives when every UI of the app is hidden, so each move to the background
		// ends one session.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Log.v("ZedApp", "App has been moved to background (session is ended). Clearing cached data");
			onSessionEnded();
		}
	}

	protected void init() {
		Statistics.getInstance().setLogToLogcatEnabled(Log.isEnabled());
		Log.v("ZedApp", String.format("VersionName = %s", BuildConfig.VERSION_NAME));

		// The "reader" preferences are shared by user settings and the book manager.
		Prefs prefs = new Prefs(this, "reader");
		prefsNoBackUp = new Prefs(this, PREFERENCES_STORAGE_NAME_NO_BACKUP);
		userSettings = new UserSettings(this, prefs);
		// Settings are migrated before the book manager and reading profile read them.
		userSettings.migrateSettingsIfNeeded(this);
		bookManager = new BookManager(this, prefs, localStorage);
		bookManager.getReaderEngineManager().initEngine(this);
		// The engine is initialised on the line above before the reading profile, which takes the
		// engine manager.
		userSettings.initReadingProfile(this, bookManager.getReaderEngineManager());

		if (DEBUG) {
			// 0 is the most verbose log level
			GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
		}
		final String googleAnalyticsId = getString(R.string.ga_trackingId);
		final String flurryId = getString(R.string.flurryId);
		Statistics.getInstance().init(flurryId, googleAnalyticsId, this);
		Tracker googleTracker = Statistics.getInstance().getGATracker();
		// The tracker can be null, so advertising-ID collection is enabled only when it exists.
		if (googleTracker != null) {
			googleTracker.enableAdvertisingIdCollection(true);
		}
		Log.v("ZedApp", "googleAnalyticsId = " + googleAnalyticsId + "; flurryId = " + flurryId);

		// Configure global singleton of Picasso with custom memory cache
		Picasso picasso = new Picasso.Builder(this)
				.memoryCache(new LruCache(240000))
				.build();
		// Picasso's `LruCache` size is in bytes, so the cache holds about 234 KiB. The singleton
		// can be set only once and before any default instance is made; a second call throws.
		Picasso.setSingletonInstance(picasso);

		MvpFacade.init();
	}

	public BookManager getBookManager() {
		return bookManager;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public static AppComponent getAppComponent() {
		return appComponent;
	}

	/**
	 * No-op by default; subclasses override it to run work at the end of each session.
	 */
	protected void onSessionEnded() {
	}
}
