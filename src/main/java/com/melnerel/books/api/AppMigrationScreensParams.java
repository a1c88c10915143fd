/*
 * Gson maps the server's snake_case JSON keys onto these fields; `version` uses its own field
 * name. Both display flags default to false, so an empty instance shows neither popup nor banner.
 */
package com.melnerel.books.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppMigrationScreensParams implements Serializable {
	@SerializedName("text")
	public String textEn;

	@SerializedName("text_ru")
	public String textRu;

	@SerializedName("image_url")
	public String imageUrl;

	@SerializedName("app_id")
	public String applicationId;

	@SerializedName("app_url")
	public String appUrl;

	@SerializedName("show_popup")
	public boolean showPopup = false;

	@SerializedName("show_banner")
	public boolean showBanner = false;

	public int version;
}
