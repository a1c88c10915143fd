package com.melnerel.books.data.book;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obrovex.engbook.bookobj.AlBookEng;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlFileDecrypt;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.melnerel.books.R;
import com.melnerel.books.data.AssetsFontsManager;

/**
 * Owns the reader engine and the reading profile (font, sizes, margins, colors, modes) it renders
 * with; every change is passed on to the engine at once.
 */
public class ReaderEngineManager {
    /**
     * Null until initEngine runs. Changes made before then stay in the profile and reach the
     * engine with the next apply.
     */
    private AlBookEng engine;
    private final AlPublicProfileOptions profile = new AlPublicProfileOptions();
    @Nullable
    private AlFileDecrypt fileDecrypt;
    /**
     * Kept so updateSelectionColor can switch color_select between the two without the caller
     * passing them again.
     */
    private int selectionColor;
    private int quoteColor;

    public AlBookEng getEngine() {
        return engine;
    }

    /**
     * Creates the engine and hands it the fonts found in the assets.
     */
    public void initEngine(@NonNull Context context) {
        engine = new AlBookEng();
        AlEngineOptions options = new AlEngineOptions();
        options.appInstance = context.getApplicationContext();
        // Fonts go into the options before the engine is initialized with them.
        new AssetsFontsManager().addFontsFromAssets(context.getResources().getStringArray(R.array.font_file_names),
                context.getString(R.string.assets_font_file_extension), options);
        engine.initializeBookEngine(options);
    }

    /**
     * Requests the book opening; the engine reports the result with OPENBOOK.
     */
    public boolean openBook(@NonNull Book book) {
        AlBookOptions options = new AlBookOptions();
        // -1 lets the engine detect the code page, with 1251 as the fallback
        options.codePage = -1;
        options.codePageDefault = 1251;
        options.formatOptions = 0;
        options.decryptObj = fileDecrypt;
        return book.open(options);
    }

    public void setFileDecrypt(@Nullable AlFileDecrypt fileDecrypt) {
        this.fileDecrypt = fileDecrypt;
    }

    /**
     * Sets the whole profile but applies it only once, through the setColors call at the end. The
     * font size is fontSize plus adjust, e.g. 18 and -2 give 16.
     */
    public void prepareReaderEngine(@NonNull String font, int fontSize, int adjust, int interline,
                                    int margin, int marginTop, int marginBottom,
                                    int textColor, int bgColor, int selectionColor, int quoteColor,
                                    boolean wordWrap) {
        profile.font_name = font;
        profile.font_size = fontSize + adjust;
        profile.interline = interline;
        profile.margin_h = margin;
        profile.margin_top = marginTop;
        profile.margin_bottom = marginBottom;
        profile.hyphen = wordWrap;
        setColors(textColor, bgColor, selectionColor, quoteColor);
    }

    public void setTwoColumnsMode(boolean enabled) {
        profile.two_column = enabled;
        apply();
    }

    public void setWordWrapEnabled(boolean enabled) {
        profile.hyphen = enabled;
        apply();
    }

    /**
     * Relative to the current size, with no bounds. For example, 16 with delta 2 becomes 18.
     */
    public void adjustFontSizeBy(int delta) {
        profile.font_size += delta;
        apply();
    }

    public void setExtraInterlineHeight(int interline) {
        profile.interline = interline;
        apply();
    }

    public void setPageMarginHorizontal(int margin) {
        profile.margin_h = margin;
        apply();
    }

    public void setPageMarginsVertical(int marginTop, int marginBottom) {
        profile.margin_top = marginTop;
        profile.margin_bottom = marginBottom;
        apply();
    }

    /**
     * Sets color_select back to the selection color, even if a quote was selected.
     */
    public void setColors(int textColor, int bgColor, int selectionColor, int quoteColor) {
        this.selectionColor = selectionColor;
        this.quoteColor = quoteColor;
        profile.color_text = textColor;
        profile.color_back = bgColor;
        profile.color_select = selectionColor;
        profile.color_quote = quoteColor;
        apply();
    }

    public void setFont(@NonNull String font) {
        profile.font_name = font;
        apply();
    }

    /**
     * The vertical scroll mode lays pages out without vertical margins, so they join seamlessly.
     */
    public void setPageSwitchModeSettings(boolean verticalScroll) {
        profile.vertical_scroll = verticalScroll;
        apply();
    }

    /**
     * A selected quote is shown in the quote color, any other selection in the selection color.
     */
    public void updateSelectionColor(boolean isQuote) {
        profile.color_select = isQuote ? quoteColor : selectionColor;
        apply();
    }

    public int getPageBackgroundColor() {
        return profile.color_back;
    }

    /**
     * Does nothing before initEngine. The profile keeps every change, so the first apply after
     * init sends them all.
     */
    private void apply() {
        if (engine != null) {
            engine.setNewProfileParameters(profile);
        }
    }
}
