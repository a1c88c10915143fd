/*
 * Fluent builder for migration screen parameters. The setters store values on the builder, and
 * `buildPopupParams` or `buildBannerParams` copies them into a new params object with exactly one
 * display flag on. Stored values persist between builds, so one builder can produce several
 * objects with the same data. The dummy factories fill both text fields with the same localized
 * title and use the package name as the app id, while the disabled state is a plain default
 * object.
 */
package com.melnerel.books.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melnerel.books.R;
import com.melnerel.books.utils.Log;

public class AppMigrationScreensParamsBuilder {

	private static final String TAG = AppMigrationScreensParamsBuilder.class.getSimpleName();

	private String textEn;
	private String textRu;
	private String imageUrl;
	private String appId;
	private String appUrl;
	private int version;

	public AppMigrationScreensParams createParamsForDisabledAllState() {
		return new AppMigrationScreensParams();
	}

	@NonNull
	public AppMigrationScreensParams createDummyParamsToShowBanner(@NonNull Context ctx) {
		// The image URL, app URL and version stay unset, so the result has null URLs and version
		// 0.
		return this.setTextEn(ctx.getString(R.string.tvMigrateDetailsTitle))
				.setTextRu(ctx.getString(R.string.tvMigrateDetailsTitle))
				.setAppId(ctx.getPackageName())
				.buildBannerParams();
	}

	@NonNull
	public AppMigrationScreensParams createDummyParamsToShowPopup(@NonNull Context ctx) {
		return this.setTextEn(ctx.getString(R.string.tvMigrateDetailsTitle))
				.setTextRu(ctx.getString(R.string.tvMigrateDetailsTitle))
				.setAppId(ctx.getPackageName())
				.buildPopupParams();
	}

	@NonNull
	AppMigrationScreensParams buildPopupParams() {
		AppMigrationScreensParams params = new AppMigrationScreensParams();
		fillParams(params);
		// Flags are set after `fillParams`, which copies only data fields, so exactly one of popup
		// or banner is on.
		params.showPopup = true;
		params.showBanner = false;
		return params;
	}

	@NonNull
	AppMigrationScreensParams buildBannerParams() {
		AppMigrationScreensParams params = new AppMigrationScreensParams();
		fillParams(params);
		params.showPopup = false;
		params.showBanner = true;
		// `AppMigrationScreensParams` does not override `toString`, so this logs the class name
		// and hash rather than the field values.
		Log.v(TAG, "banner: " + params);
		return params;
	}

	/**
	 * Copies all six data fields; any setter never called leaves null or 0 in the result.
	 */
	private void fillParams(@NonNull AppMigrationScreensParams params) {
		params.textEn = this.textEn;
		params.textRu = this.textRu;
		params.imageUrl = this.imageUrl;
		params.applicationId = this.appId;
		params.appUrl = this.appUrl;
		params.version = this.version;
	}

	@NonNull
	public AppMigrationScreensParamsBuilder setTextEn(String textEn) {
		this.textEn = textEn;
		return this;
	}

	@NonNull
	public AppMigrationScreensParamsBuilder setTextRu(String textRu) {
		this.textRu = textRu;
		return this;
	}

	@NonNull
	public AppMigrationScreensParamsBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	@NonNull
	public AppMigrationScreensParamsBuilder setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	@NonNull
	public AppMigrationScreensParamsBuilder setAppUrl(String appUrl) {
		this.appUrl = appUrl;
		return this;
	}

	@NonNull
	public AppMigrationScreensParamsBuilder setVersion(int version) {
		this.version = version;
		return this;
	}
}
