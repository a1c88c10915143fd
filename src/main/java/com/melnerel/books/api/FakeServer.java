package com.melnerel.books.api;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.IOException;

/**
 * A `ServerApi` that always returns null, so the fetcher falls back to defaults with every screen
 * disabled.
 */
public class FakeServer implements ServerApi {

	@Nullable
	@Override
	@WorkerThread
	public AppMigrationScreensParams getAppMigrationScreensParams() throws IOException {
		return null;
	}
}
