/*
 * Reads and writes the reader's settings in a Prefs store, each under a fixed string key, and
 * falls back to defaults from app resources when a key is absent. Enum settings are stored as
 * ordinals and reset to the first constant when the stored number is out of range. Yes/no settings
 * that may be unset are stored as ints, where -1 means unset. The constructor loads the default
 * colors, the default font name and a table of deleted-font replacements, and loadFontName uses
 * that table to rewrite the stored name. initReadingProfile gathers the loaded values, writes
 * first-run defaults and passes everything to ReaderEngineManager.prepareReaderEngine, while
 * migrateSettingsIfNeeded clears some keys once for each version increase.
 */
package com.melnerel.books.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melnerel.books.R;
import com.melnerel.books.data.book.BookListSortMode;
import com.melnerel.books.data.book.ReaderEngineManager;
import com.melnerel.books.gui.views.PageInfoView;
import com.melnerel.books.gui.views.reader.PageSwitchType;
import com.melnerel.books.gui.views.reader.ScreenRotateMode;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.Prefs;

import java.util.HashMap;

public class UserSettingsCommon {

    /**
     * Log entries are tagged with UserSettings' simple name, not with this class's name.
     */
    private static final String logTag = UserSettings.class.getSimpleName();

    /**
     * Default brightness when none is stored; loadBrightnessValue turns it into -1.0f.
     */
    public static final int BRIGHTNESS_VALUE_AUTO = -1;
    public static final int BRIGHTNESS_MAX_VALUE = 100;

    public static final String PREF_STR_LIST_BOOKS_TO_ADD = "books_to_be_registered";
    public static final String PREF_INT_PRELOADED_BOOKS_COPIED = "preloaded_books_copied";

    /**
     * Encoding for settings that may be unset: DEFAULT_VALUE_FOR_NULL (-1) loads as null,
     * VALUE_TRUE (1) as true, and any other stored int as false.
     */
    public static final int VALUE_TRUE = 1;

    public static final int DEFAULT_VALUE_FOR_NULL = -1;

    private final int defaultTextColor;
    private final int defaultBackgroundColor;
    private final int defaultSelectionMarkerColor;
    private final int defaultQuoteBackgroundColor;
    private final int defaultImageViewerBackgroundColor;
    @NonNull
    private final String defaultFontName;
    @NonNull
    private final HashMap<String, String> fontNameReplacements = new HashMap<>();


    @NonNull
    final Prefs prefs;


    UserSettingsCommon(@NonNull Context context, @NonNull Prefs prefs) {
        defaultFontName = context.getString(R.string.default_font_name);

        String[] deletedFontNames = context.getResources().getStringArray(R.array.deleted_fonts);
        String[] deletedFontReplacements = context.getResources().getStringArray(R.array.deleted_fonts_replacements);
        // Names and replacements are paired by position, so entry i of deleted_fonts is replaced
        // by entry i of deleted_fonts_replacements. On a length mismatch only an error is logged
        // and no font name is ever replaced.
        if (deletedFontNames.length == deletedFontReplacements.length) {
            for (int i = 0; i < deletedFontNames.length; i++) {
                fontNameReplacements.put(deletedFontNames[i], deletedFontReplacements[i]);
            }
        } else {
            Log.e(logTag, "Resources inconsistencies: deleted_fonts must be the same size as deleted_fonts_replacements");
        }

        this.prefs = prefs;

        // Element 1 of each theme array is used as the default, so each of these arrays needs at
        // least two entries or the constructor throws.
        defaultTextColor = context.getResources().getIntArray(R.array.colors_theme_text)[1];
        defaultBackgroundColor = context.getResources().getIntArray(R.array.colors_theme_background)[1];
        defaultSelectionMarkerColor = context.getResources().getIntArray(R.array.colors_theme_selection_marker)[1];
        defaultQuoteBackgroundColor = context.getResources().getIntArray(R.array.colors_theme_quote_highlight)[1];
        defaultImageViewerBackgroundColor = context.getResources().getIntArray(R.array.colors_theme_image_viewer_background_color)[1];
    }

    public void saveLastBookId(long id) {
        prefs.setLongValue("last_open_book_id", id);
    }

    /**
     * Returns -1 when no book id has been saved.
     */
    public Long loadLastBookId() {
        return prefs.getLongValue("last_open_book_id", -1L);
    }

    public BookListSortMode loadBookListSortMode() {
        int modeOrdinal = prefs.getIntValue("book_list_sort_mode", 0);
        BookListSortMode[] modes = BookListSortMode.values();
        // An ordinal left by a different enum layout is reset here. For example, a stored 7 with
        // three modes becomes 0, the first constant.
        if (modeOrdinal < 0 || modeOrdinal >= modes.length) {
            modeOrdinal = 0;
        }
        return modes[modeOrdinal];
    }

    @NonNull
    public PageInfoView.PageInfoDisplayMode loadPageInfoMode() {
        int modeOrdinal = prefs.getIntValue("page_info_display_mode", 0);
        PageInfoView.PageInfoDisplayMode[] modes = PageInfoView.PageInfoDisplayMode.values();
        if (modeOrdinal < 0 || modeOrdinal >= modes.length) {
            modeOrdinal = 0;
        }
        return modes[modeOrdinal];
    }

    @NonNull
    public PageSwitchType loadPageSwitchType() {
        // When the key is absent the HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT ordinal is used, but
        // an out-of-range stored value falls back to ordinal 0. savePageSwitchType(null) also
        // stores 0.
        int typeOrdinal = prefs.getIntValue("page_thumb_animation", PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT.ordinal());
        if (typeOrdinal < 0 || typeOrdinal >= PageSwitchType.values().length) {
            typeOrdinal = 0;
        }
        return PageSwitchType.values()[typeOrdinal];
    }

    @NonNull
    public ScreenRotateMode loadScreenRotateMode() {
        int modeOrdinal = prefs.getIntValue("screen_rotate_mode", 0);
        if (modeOrdinal < 0 || modeOrdinal >= ScreenRotateMode.values().length) {
            modeOrdinal = 0;
        }
        return ScreenRotateMode.values()[modeOrdinal];
    }

    @IntRange(from = -1, to = BRIGHTNESS_MAX_VALUE)
    public int loadBrightnessDiscreteValue() {
        return prefs.getIntValue("brightness_value", BRIGHTNESS_VALUE_AUTO);
    }

    @FloatRange(from = -1.0f, to = 1.0f)
    public float loadBrightnessValue() {
        // Maps the 0..100 stored value to 0..1, for example 50 becomes 0.5f, while the auto value
        // -1 becomes -1.0f.
        return loadBrightnessDiscreteValue() / 100.0f;
    }

    public int loadFontSizeAdjustValue() {
        return prefs.getIntValue("font_size_adjust_value", 0);
    }

    public int loadExtraInterlineHeight() {
        return prefs.getIntValue("extra_interline_height", 0);
    }

    public int loadPageMargin() {
        return prefs.getIntValue("page_margin", 0);
    }

    @ColorInt
    public int loadTextColor() {
        return prefs.getIntValue("theme_text_color", defaultTextColor);
    }

    @ColorInt
    public int loadBackgroundColor() {
        return prefs.getIntValue("theme_background_color", defaultBackgroundColor);
    }

    @ColorInt
    private int loadSelectionMarkerColor() {
        return prefs.getIntValue("theme_selection_marker_color", defaultSelectionMarkerColor);
    }

    @ColorInt
    private int loadQuoteBackgroundColor() {
        return prefs.getIntValue("theme_quote_background_color", defaultQuoteBackgroundColor);
    }

    @ColorInt
    public int loadImageViewerBackgroundColor() {
        return prefs.getIntValue("theme_image_viewer_background_color", defaultImageViewerBackgroundColor);
    }

    /**
     * If the stored name, or the default name when none is stored, is a deleted font, the
     * replacement is saved back so later loads return it directly. Only one lookup is done, so a
     * replacement that is itself listed is not followed further.
     */
    public String loadFontName() {
        String fontName = prefs.getStringValue("font_name", defaultFontName);

        String fontNameReplacement = fontNameReplacements.get(fontName);
        if (fontNameReplacement != null) {
            saveFontName(fontName = fontNameReplacement);
        }

        Log.v(logTag, "Font name: " + fontName);
        return fontName;
    }

    public long loadLastLocalScanRequestShownTime() {
        return prefs.getLongValue("last_local_scan_request_shown_timestamp_ms", 0L);
    }

    @Nullable
    public Boolean loadSwitchPageWithVolumeButtons() {
        // Unset yields null, which lets the caller choose its own default.
        int value = prefs.getIntValue("switch_page_with_volume_buttons", DEFAULT_VALUE_FOR_NULL);
        return value == DEFAULT_VALUE_FOR_NULL ? null : value == VALUE_TRUE;
    }

    @Nullable
    public Boolean loadIsWordWrap() {
        int value = prefs.getIntValue("word_wrap", DEFAULT_VALUE_FOR_NULL);
        return value == DEFAULT_VALUE_FOR_NULL ? null : value == VALUE_TRUE;
    }

    @Nullable
    public Boolean loadIsPageTwoColumn() {
        int value = prefs.getIntValue("two_column", DEFAULT_VALUE_FOR_NULL);
        return value == DEFAULT_VALUE_FOR_NULL ? null : value == VALUE_TRUE;
    }

    public void savePageSwitchType(@Nullable PageSwitchType pageSwitchType) {
        prefs.setIntValue("page_thumb_animation", pageSwitchType == null ? 0 : pageSwitchType.ordinal());
    }

    public void saveScreenRotateMode(@Nullable ScreenRotateMode mode) {
        prefs.setIntValue("screen_rotate_mode", mode == null ? 0 : mode.ordinal());
    }

    public void saveBookListSortMode(@NonNull BookListSortMode mode) {
        prefs.setIntValue("book_list_sort_mode", mode.ordinal());
    }

    public void savePageInfoMode(@NonNull PageInfoView.PageInfoDisplayMode mode) {
        prefs.setIntValue("page_info_display_mode", mode.ordinal());
    }

    public void saveBrightnessDiscreteValue(int discreteValue) {
        prefs.setIntValue("brightness_value", discreteValue);
    }

    public void saveFontSizeAdjustValue(int adjustValue) {
        prefs.setIntValue("font_size_adjust_value", adjustValue);
    }

    public void saveExtraInterlineHeight(int extraInterlineHeight) {
        prefs.setIntValue("extra_interline_height", extraInterlineHeight);
    }

    public void savePageMargin(int pageMargin) {
        prefs.setIntValue("page_margin", pageMargin);
    }

    public void saveTextColor(@ColorInt int textColor) {
        prefs.setIntValue("theme_text_color", textColor);
    }

    public void saveBackgroundColor(@ColorInt int backgroundColor) {
        prefs.setIntValue("theme_background_color", backgroundColor);
    }

    public void saveSelectionMarkerColor(@ColorInt int selectionMarkerColor) {
        prefs.setIntValue("theme_selection_marker_color", selectionMarkerColor);
    }

    public void saveQuoteBackgroundColor(@ColorInt int quoteHighlightColor) {
        prefs.setIntValue("theme_quote_background_color", quoteHighlightColor);
    }

    public void saveImageViewerBackgroundColor(@ColorInt int backgroundColor) {
        prefs.setIntValue("theme_image_viewer_background_color", backgroundColor);
    }

    public void saveFontName(@NonNull String fontName) {
        prefs.setStringValue("font_name", fontName);
    }

    /**
     * Stores the current wall-clock time in milliseconds, which loadLastLocalScanRequestShownTime
     * returns, or 0 if never saved.
     */
    public void saveLastLocalScanRequestShownTime() {
        prefs.setLongValue("last_local_scan_request_shown_timestamp_ms", System.currentTimeMillis());
    }

    public void saveSwitchPageWithVolumeButtons(boolean enabled) {
        // The literal 1 matches VALUE_TRUE, so loadSwitchPageWithVolumeButtons reads it back as
        // true.
        prefs.setIntValue("switch_page_with_volume_buttons", enabled ? 1 : 0);
    }

    public void saveIsWordWrap(boolean enabled) {
        prefs.setIntValue("word_wrap", enabled ? VALUE_TRUE : 0);
    }

    public void savePageTwoColumn(boolean enabled) {
        prefs.setIntValue("two_column", enabled ? 1 : 0);
    }

    /**
     * Every value is loaded before the first-run check, so the colors saved in that branch are the
     * ones just loaded, which on a first run are the resource defaults. Calling loadFontName may
     * also rewrite the stored font name.
     */
    public void initReadingProfile(@NonNull Context context, @NonNull ReaderEngineManager readerEngineManager) {
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_default);
        int adjustFontSize = loadFontSizeAdjustValue();

        int interlineHeight = loadExtraInterlineHeight();
        int pageMargin = loadPageMargin();
        int pageMarginTop = context.getResources().getInteger(R.integer.page_margin_top);
        int pageMarginBottom = context.getResources().getInteger(R.integer.page_margin_bottom);

        int textColor = loadTextColor();
        int backgroundColor = loadBackgroundColor();
        int quoteHighlightColor = loadQuoteBackgroundColor();
        int selectionMarkerColor = loadSelectionMarkerColor();
        int imageBackgroundColor = loadImageViewerBackgroundColor();
        Boolean isWordWrap = loadIsWordWrap();
        // An unset word wrap is treated as on for the engine but is not written back.
        if (isWordWrap == null) {
            isWordWrap = true;
        }

        @NonNull String fontName = loadFontName();

        // An extra interline height of 0 marks a first run, so a height of 0 saved by the user is
        // replaced with the resource default on the next call. Element 1 of int_height_interline
        // and of int_margin_page is used as the default.
        if (interlineHeight == 0) {   // First run

            interlineHeight = context.getResources().getIntArray(R.array.int_height_interline)[1];
            saveExtraInterlineHeight(interlineHeight);

            pageMargin = context.getResources().getIntArray(R.array.int_margin_page)[1];
            savePageMargin(pageMargin);

            // Writes the loaded colors, storing the defaults explicitly in prefs.
            saveTextColor(textColor);
            saveBackgroundColor(backgroundColor);
            saveSelectionMarkerColor(selectionMarkerColor);
            saveQuoteBackgroundColor(quoteHighlightColor);
        }

        // Checked separately from the first-run branch, so the image viewer color is stored
        // whenever its key is missing.
        if (!prefs.hasParameter("theme_image_viewer_background_color")) {
            saveImageViewerBackgroundColor(imageBackgroundColor);
        }

        // The base font size in pixels from resources and the user's adjustment are passed
        // separately; the top and bottom margins come from resources rather than prefs.
        readerEngineManager.prepareReaderEngine(fontName,
                fontSize,
                adjustFontSize,
                interlineHeight,
                pageMargin, pageMarginTop, pageMarginBottom,
                textColor, backgroundColor,
                selectionMarkerColor, quoteHighlightColor,
                isWordWrap);
    }

    /**
     * If the package version cannot be read, currentVersion stays 0, so no stored non-negative
     * version counts as older and nothing is cleared.
     */
    public void migrateSettingsIfNeeded(@NonNull Context context) {
        int lastVersion = prefs.getIntValue("last_run_app_version", 0);
        int currentVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Failed to get app current version", e);
        }
        migrateSettingsIfNeeded(lastVersion, currentVersion);
    }

    /**
     * Example: last 12, current 13 clears the three keys and stores 13. An equal or lower current
     * version does nothing. A fresh install (last 0) with a positive version also clears and
     * records the version.
     */
    protected void migrateSettingsIfNeeded(int lastVersion, int currentVersion) {
        if (lastVersion < currentVersion) {
            Log.i(logTag, "Upgrading prefs for latest version");
            prefs.clearValue("show_as_list_mode");
            prefs.clearValue("last_page_switch_mode");
            prefs.clearValue("should_restore_reader_state");
            prefs.setIntValue("last_run_app_version", currentVersion);
        }
    }

    @NonNull
    public Prefs getPrefs() {
        return prefs;
    }

    /**
     * This also removes last_run_app_version, so the next migrateSettingsIfNeeded call treats the
     * stored version as 0.
     */
    public void clearAllData() {
        prefs.clearAll();
    }
}
