package com.melnerel.books.api;

import android.support.annotation.Nullable;

import java.io.IOException;

/**
 * Source of migration screen parameters; null means none are available.
 */
public interface ServerApi {

	@Nullable
	AppMigrationScreensParams getAppMigrationScreensParams() throws IOException;
}
