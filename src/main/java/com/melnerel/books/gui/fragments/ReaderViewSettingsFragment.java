/*
 * Builds the reader's view-settings panel and turns each control change into a live reader update,
 * a saved user setting and a statistics entry. onCreateView binds the views, wires the listeners,
 * loads saved values into the controls and builds the font tabs, all while isInitializing is true
 * so that the programmatic checks and selections made then write nothing back. Later user actions
 * go through handler methods that call the reader engine via bookManager, persist through
 * userSettings, record a display value in changedSettings under the same keys loadInitialSettings
 * used in initialSettings, and notify the host activity through IReaderInterface. The base class
 * compares the two maps when the panel closes.
 */
package com.melnerel.books.gui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnerel.books.R;
import com.melnerel.books.data.AssetsFontsManager;
import com.melnerel.books.gui.activities.IReaderInterface;
import com.melnerel.books.gui.adapters.FontListAdapter.FontInfo;
import com.melnerel.books.utils.DrawableUtils;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The radio handlers index the value and color tables 0 to 2 by button, so each table read in
 * loadInitialSettings must hold at least three entries in button order.
 */
public class ReaderViewSettingsFragment extends SettingsChildPanelFragment {
    private ImageView fontDecreaseButton;
    private ImageView fontIncreaseButton;
    /**
     * Progress runs from 0 to 100, with the maximum set in loadInitialSettings; setBrightness
     * divides the progress by this maximum to get the window brightness fraction.
     */
    private SeekBar brightnessSeekBar;
    /**
     * When checked, brightness is handed to the system and stored as -1, and the seek bar is only
     * parked at its midpoint.
     */
    private CheckBox autoBrightnessCheckBox;
    private RadioGroup pageMarginGroup;
    private RadioGroup colorThemeGroup;
    private RadioGroup interlineGroup;
    /**
     * Holds one tab per font; in compact mode the tabs are plain page-indicator icons, otherwise
     * each tab shows the font name and a sample letter.
     */
    private TabLayout fontPageIndicator;
    /**
     * Used only in compact mode, where each click on it advances to the next font.
     */
    private RelativeLayout fontSelectionLayout;
    /**
     * Fragment-level preview views that applyFont updates only in compact mode; the non-compact
     * tabs have their own copies of these views.
     */
    private TextView fontLetterExampleTextView, fontNameTextView;
    /**
     * Tab transparencies for the selected font and the other fonts, read in setupFontTabs only
     * when the compact selector is off and used by applyFont only in that mode.
     */
    private float activeFontAlpha, inactiveFontAlpha;

    // Possible values for page margins and interline spacing, in the order of their radio buttons
    private int[] pageMarginValues;
    private int[] interlineValues;

    // Theme colors, indexed in the order of the color theme radio buttons
    @ColorInt private int[] backgroundColors;
    @ColorInt private int[] textColors;
    @ColorInt private int[] selectionMarkerColors;
    @ColorInt private int[] quoteHighlightColors;
    @ColorInt private int[] imageViewerBackgroundColors;

    /**
     * Upper bounds, in steps, on how far the font size may move above or below its default; the
     * size buttons in setupListeners check them.
     */
    private int maxIncreaseSteps;
    private int maxDecreaseSteps;
    /**
     * Pixel size of one font-size step; the saved adjustment is divided by it to get the step
     * level, e.g. an adjustment of 6 px with a 2 px step is level 3.
     */
    private int fontSizeStep;
    /**
     * True only during onCreateView's setup; the handlers and applyFont check it so that restoring
     * the saved state into the controls does not apply or save it again.
     */
    private boolean isInitializing;

    // Font size adjustment in pixels, changed in steps of fontSizeStep
    private int fontSizeAdjust = 0;
    /**
     * Fonts in the order of the resource arrays and of the tabs, so a tab position is an index
     * into this list.
     */
    private final ArrayList<FontInfo> fontInfos = new ArrayList<>();
    /**
     * Index into fontInfos, and tab position, of the current font; 0 when no saved font matches.
     */
    private int selectedFontIndex = 0;
    private boolean useCompactFontSelector = false;

    /**
     * TAG is the base class's log tag field, replaced here so that the shared logging names this
     * panel.
     */
    public ReaderViewSettingsFragment() {
        TAG = "ReaderViewSettingsFragment";
    }

    /**
     * Order matters here: the listeners are set before the values are loaded, so the flag has to
     * be raised first. Otherwise the group check calls and tab selections made while loading would
     * apply and save the settings again and record them as user changes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View fragmentView = inflater.inflate(R.layout.fragment_wrapper_reader_view_settings, container, false);

        fontDecreaseButton = fragmentView.findViewById(R.id.imgDecreaseFontSize);
        fontIncreaseButton = fragmentView.findViewById(R.id.imgIncreaseFontSize);
        brightnessSeekBar = fragmentView.findViewById(R.id.seekBarBrightness);
        autoBrightnessCheckBox = fragmentView.findViewById(R.id.chkAutoBrightness);
        pageMarginGroup = fragmentView.findViewById(R.id.rgroupPageMargin);
        colorThemeGroup = fragmentView.findViewById(R.id.rgroupColorThemes);
        interlineGroup = fragmentView.findViewById(R.id.rgroupInterlineSettings);
        fontSelectionLayout = fragmentView.findViewById(R.id.layoutFontSelectionItem);
        fontLetterExampleTextView = fragmentView.findViewById(R.id.tvFontLetterExample);
        fontNameTextView = fragmentView.findViewById(R.id.tvFontNameTitle);
        fontPageIndicator = (TabLayout) fragmentView.findViewById(R.id.tabLayoutFontPageIndicator);

        // Whether fonts are cycled by clicks on a single item instead of showing one tab per font
        useCompactFontSelector = getResources().getBoolean(R.bool.use_compact_fonts_selector);

        isInitializing = true;
        setupListeners();
        bindRadioButtonIcons(fragmentView);
        loadInitialSettings(getContext());
        setupFontTabs();
        // Lowered only after the start font has been applied, so every later handler call comes
        // from the user.
        isInitializing = false;

        return fragmentView;
    }

    /**
     * setupFontTabs adds a fresh tab-selected listener each time the view is built; clearing them
     * here drops listeners that refer back to this fragment once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (fontPageIndicator != null) {
            fontPageIndicator.clearOnTabSelectedListeners();
        }
    }

    /**
     * Wires every control to its handler. The size buttons allow a step only within range:
     * decrease is always allowed at level 0 or above, and below zero only while the number of
     * steps down is under maxDecreaseSteps; increase mirrors this with maxIncreaseSteps. With
     * maxDecreaseSteps 3, level -2 allows one more step to -3, after which decrease is ignored.
     */
    private void setupListeners() {
        fontDecreaseButton.setOnClickListener(v -> {
            int currentLevel = fontSizeAdjust / fontSizeStep;
            if (currentLevel >= 0 || Math.abs(currentLevel) < maxDecreaseSteps) {
                adjustFontSize(-fontSizeStep);
            }
        });
        fontIncreaseButton.setOnClickListener(v -> {
            int currentLevel = fontSizeAdjust / fontSizeStep;
            if (currentLevel < 0 || Math.abs(currentLevel) < maxIncreaseSteps) {
                // Steps by the same font_size_adjust_step dimension that fontSizeStep holds, read
                // from resources again here.
                adjustFontSize(getResources().getDimensionPixelSize(R.dimen.font_size_adjust_step));
            }
        });
        pageMarginGroup.setOnCheckedChangeListener((group, optionId) -> onPageMarginSelected(optionId));
        colorThemeGroup.setOnCheckedChangeListener((group, optionId) -> onColorThemeSelected(optionId));
        interlineGroup.setOnCheckedChangeListener((group, optionId) -> onInterlineSelected(optionId));
        // A click listener rather than a checked-change listener, so only user taps reach it; the
        // setChecked calls made elsewhere do not trigger it.
        autoBrightnessCheckBox.setOnClickListener(v -> {
            if (autoBrightnessCheckBox.isChecked()) {
                // Set the seek bar (just for appearance) to mid-level
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                // -1 is the value setBrightness treats as automatic and stores as such.
                setBrightness(-1);
            } else {
                // Turning automatic off switches to a fixed brightness at the seek bar's midpoint,
                // 50 of 100, which gives a window brightness of 0.5.
                setBrightness(brightnessSeekBar.getMax() / 2);
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags count; programmatic setProgress calls from loading or from the
                // auto-brightness checkbox pass fromUser false and are ignored. Dragging also
                // clears automatic mode.
                if (fromUser) {
                    autoBrightnessCheckBox.setChecked(false);
                    setBrightness(progress);
                }
            }
            @Override public void onStartTrackingTouch(final SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(final SeekBar seekBar) {}
        });
    }

    /**
     * Replaces the button and image drawables with tinted selectors built from the given color
     * resources; the radio buttons are looked up inside their own groups.
     */
    private void bindRadioButtonIcons(@NonNull View fragmentView) {
        setRadioButtonIcon((RadioButton) pageMarginGroup.findViewById(R.id.rbPageMarginsSmall), R.drawable.ic_margins_s);
        setRadioButtonIcon((RadioButton) pageMarginGroup.findViewById(R.id.rbPageMarginsMedium), R.drawable.ic_margins_m);
        setRadioButtonIcon((RadioButton) pageMarginGroup.findViewById(R.id.rbPageMarginsLarge), R.drawable.ic_margins_l);
        setRadioButtonIcon((RadioButton) interlineGroup.findViewById(R.id.rbInterlineSmall), R.drawable.ic_lineheight_s);
        setRadioButtonIcon((RadioButton) interlineGroup.findViewById(R.id.rbInterlineMedium), R.drawable.ic_lineheight_m);
        setRadioButtonIcon((RadioButton) interlineGroup.findViewById(R.id.rbInterlineLarge), R.drawable.ic_lineheight_l);

        fontIncreaseButton.setImageDrawable(
                new DrawableUtils().prepareTintedDrawableSelector(getContext(), R.drawable.ic_font_l, R.color.selector_clickable_button));

        fontDecreaseButton.setImageDrawable(
                new DrawableUtils().prepareTintedDrawableSelector(getContext(), R.drawable.ic_font_s, R.color.selector_clickable_button));

        ImageView imgMaximumBrightness = fragmentView.findViewById(R.id.imgMaximumBrightness);
        Drawable maximumBrightnessDrawable = new DrawableUtils()
                .prepareTintedDrawableSelector(getContext(), R.drawable.ic_bright_max, R.color.text_reader_bottom_panels);
        imgMaximumBrightness.setImageDrawable(maximumBrightnessDrawable);
    }

    private void setRadioButtonIcon(@NonNull RadioButton radioButton, @DrawableRes int iconResId) {
        Drawable iconDrawable = new DrawableUtils()
                .prepareTintedDrawableSelector(getContext(), iconResId, R.color.selector_checkable_tint);
        radioButton.setButtonDrawable(iconDrawable);
    }

    /**
     * Reads the value tables and step limits from resources, then reflects each saved setting into
     * its control and records a display value for it in initialSettings. A saved margin, interline
     * or background color matching none of the first three table entries leaves its group
     * unchecked and records null. This must run while isInitializing is true, since the check
     * calls fire the group listeners.
     */
    private void loadInitialSettings(@NonNull Context context) {
        pageMarginValues = context.getResources().getIntArray(R.array.int_margin_page);
        interlineValues = context.getResources().getIntArray(R.array.int_height_interline);
        backgroundColors = context.getResources().getIntArray(R.array.colors_theme_background);
        textColors = context.getResources().getIntArray(R.array.colors_theme_text);
        selectionMarkerColors = context.getResources().getIntArray(R.array.colors_theme_selection_marker);
        quoteHighlightColors = context.getResources().getIntArray(R.array.colors_theme_quote_highlight);
        imageViewerBackgroundColors = context.getResources().getIntArray(R.array.colors_theme_image_viewer_background_color);
        maxIncreaseSteps = getResources().getInteger(R.integer.max_steps_count_increase_font_size);
        maxDecreaseSteps = getResources().getInteger(R.integer.max_steps_count_decrease_font_size);
        fontSizeStep = getResources().getDimensionPixelSize(R.dimen.font_size_adjust_step);

        // Recorded as a step level, e.g. -4 px with a 2 px step is recorded as "-2"; integer
        // division truncates toward zero, so -5 px with that step is also recorded as "-2".
        fontSizeAdjust = userSettings.loadFontSizeAdjustValue();
        initialSettings.put("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430", String.valueOf(fontSizeAdjust / fontSizeStep));

        int initialPageMargin = userSettings.loadPageMargin();
        int initialInterline = userSettings.loadExtraInterlineHeight();
        int initialBrightness = userSettings.loadBrightnessDiscreteValue();
        // The theme is recognised by its background color alone, by comparing it with the
        // backgroundColors entries.
        int initialThemeColor = userSettings.loadBackgroundColor();

        String initialPageMarginDesc = null;
        if (initialPageMargin == pageMarginValues[0]) {
            initialPageMarginDesc = "\u041c\u0430\u043b\u044b\u0435";
            pageMarginGroup.check(R.id.rbPageMarginsSmall);
        } else if (initialPageMargin == pageMarginValues[1]) {
            initialPageMarginDesc = "\u0421\u0440\u0435\u0434\u043d\u0438\u0435";
            pageMarginGroup.check(R.id.rbPageMarginsMedium);
        } else if (initialPageMargin == pageMarginValues[2]) {
            initialPageMarginDesc = "\u0411\u043e\u043b\u044c\u0448\u0438\u0435";
            pageMarginGroup.check(R.id.rbPageMarginsLarge);
        } else {
            pageMarginGroup.clearCheck();
        }
        initialSettings.put("\u041f\u043e\u043b\u044f", initialPageMarginDesc);

        String initialInterlineDesc = null;
        if (initialInterline == interlineValues[0]) {
            initialInterlineDesc = "\u041c\u0430\u043b\u044b\u0435";
            interlineGroup.check(R.id.rbInterlineSmall);
        } else if (initialInterline == interlineValues[1]) {
            initialInterlineDesc = "\u0421\u0440\u0435\u0434\u043d\u0438\u0435";
            interlineGroup.check(R.id.rbInterlineMedium);
        } else if (initialInterline == interlineValues[2]) {
            initialInterlineDesc = "\u0411\u043e\u043b\u044c\u0448\u0438\u0435";
            interlineGroup.check(R.id.rbInterlineLarge);
        } else {
            interlineGroup.clearCheck();
        }
        initialSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b", initialInterlineDesc);

        String initialThemeColorDesc = null;
        if (initialThemeColor == backgroundColors[0]) {
            initialThemeColorDesc = "\u0411\u0435\u043b\u044b\u0439";
            colorThemeGroup.check(R.id.rbThemeLight);
        } else if (initialThemeColor == backgroundColors[1]) {
            initialThemeColorDesc = "\u0421\u0435\u043f\u0438\u044f";
            colorThemeGroup.check(R.id.rbThemeBook);
        } else if (initialThemeColor == backgroundColors[2]) {
            initialThemeColorDesc = "\u0427\u0435\u0440\u043d\u044b\u0439";
            colorThemeGroup.check(R.id.rbThemeDark);
        } else {
            colorThemeGroup.clearCheck();
        }
        initialSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430", initialThemeColorDesc);

        // The maximum is set before the auto branch reads it, so the midpoint used there is 50.
        brightnessSeekBar.setMax(100);
        String initialBrightnessDesc = null;
        // A stored -1 means automatic brightness; the bar then shows the midpoint only for looks,
        // while the recorded value is the automatic label.
        if (initialBrightness == -1) {
            initialBrightness = Math.round(brightnessSeekBar.getMax() / 2);
            autoBrightnessCheckBox.setChecked(true);
            initialBrightnessDesc = "\u0410\u0432\u0442\u043e";
        } else {
            autoBrightnessCheckBox.setChecked(false);
            initialBrightnessDesc = String.valueOf(initialBrightness);
        }
        // Programmatic, so the seek bar listener sees fromUser false and neither saves a value nor
        // switches off automatic mode.
        brightnessSeekBar.setProgress(initialBrightness);
        initialSettings.put("\u042f\u0440\u043a\u043e\u0441\u0442\u044c", initialBrightnessDesc);

        String initialFontName = userSettings.loadFontName();
        initialSettings.put("\u0428\u0440\u0438\u0444\u0442", initialFontName);

        Log.d(TAG, "(onCreateView) Initial settings: " + initialSettings.toString());
    }

    /**
     * Builds fontInfos from the parallel name and file-name arrays, then adds one tab per font,
     * attaches the selection listener and selects the saved font. Entries ending in the asset
     * extension are loaded from assets; any other entry is treated as a family name for
     * Typeface.create. At least one font is required, since the last step reads fontInfos at the
     * selected index.
     */
    private void setupFontTabs() {
        // Create and add font example elements and page indicators to the bottom bar TabLayout
        ArrayList<String> fontNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.font_names)));
        // Parallel to fontNames: entry i of each array describes the same font, so fontNames needs
        // at least as many entries as this list.
        ArrayList<String> fontFileNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.font_file_names)));
        String assetFontFileExtension = getString(R.string.assets_font_file_extension);

        // The list is rebuilt each time the view is created
        fontInfos.clear();

        for (int i = 0; i < fontFileNames.size(); i++) {
            String fontFileName = fontFileNames.get(i);
            Typeface sampleTypeface;

            if (fontFileName.endsWith(assetFontFileExtension)) {
                sampleTypeface = Typeface.createFromAsset(getContext().getAssets(), fontFileName);

                // Extract the font name from the asset path.
                // First cut off the font file extension together with the character before it
                fontFileName = fontFileName.substring(0, fontFileName.lastIndexOf(assetFontFileExtension) - 1);
                // then cut off any directory path, keeping just the font name
                int lastDirectoryStart = fontFileName.lastIndexOf(File.separatorChar);
                // By now a path such as fonts/Serif.ttf with extension ttf has become fonts/Serif;
                // keeping the part after the last separator gives Serif, which becomes
                // FontInfo.fileName and is what the engine and saved settings receive.
                if (lastDirectoryStart >= 0) {
                    fontFileName = fontFileName.substring(lastDirectoryStart + 1);
                }
            } else {
                // Entries that are not asset files keep their raw string as fileName.
                sampleTypeface = Typeface.create(fontFileName, Typeface.NORMAL);
            }
            fontInfos.add(new FontInfo(fontNames.get(i), fontFileName, sampleTypeface));
        }

        // Clears any tabs left from an earlier build before adding new ones, keeping tab positions
        // aligned with fontInfos.
        fontPageIndicator.removeAllTabs();

        for (int i = 0; i < fontInfos.size(); i++) {
            View tabContent;

            if (useCompactFontSelector) {
                tabContent = new ImageView(getContext());
                ((ImageView)tabContent).setImageResource(R.drawable.selector_page_indicator);
            } else {
                // Use TypedValue class to access floating-point typed resource values
                TypedValue tempStorage = new TypedValue();
                // The alphas are read again on each pass; their values do not depend on i.
                getResources().getValue(R.dimen.alpha_active_font_tab, tempStorage, true);
                activeFontAlpha = tempStorage.getFloat();
                getResources().getValue(R.dimen.alpha_inactive_font_tab, tempStorage, true);
                inactiveFontAlpha = tempStorage.getFloat();

                tabContent = LayoutInflater.from(fontPageIndicator.getContext())
                        .inflate(R.layout.list_item_font_selection, fontPageIndicator, false);
                FontInfo fontInfo = fontInfos.get(i);
                TextView fontNameTextView = tabContent.findViewById(R.id.tvFontNameTitle);
                TextView fontLetterExampleTextView = tabContent.findViewById(R.id.tvFontLetterExample);
                bindFontText(fontNameTextView, fontLetterExampleTextView, fontInfo);
            }
            // Tabs are added in fontInfos order, so a tab's position equals its list index.
            fontPageIndicator.addTab(fontPageIndicator.newTab().setCustomView(tabContent));
        }
        // Applies the font at the selected tab's position, skipping any position that lies beyond
        // fontInfos.
        fontPageIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // -1 means no selection
            private int lastSelectedPosition = -1;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currentPosition = tab.getPosition();
                if (lastSelectedPosition != currentPosition && fontInfos.size() > currentPosition) {
                    selectedFontIndex = currentPosition;
                    FontInfo fontInfo = fontInfos.get(selectedFontIndex);
                    applyFont(fontInfo);
                }
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {}

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
        });

        if (useCompactFontSelector && fontSelectionLayout != null) {
            // Compact mode cycles through the fonts; with three fonts, index 2 advances to 3 and
            // wraps to 0. The font itself is applied by the tab listener, which select() triggers.
            fontSelectionLayout.setOnClickListener(v -> {
                selectedFontIndex++;
                if (selectedFontIndex >= fontInfos.size()) {
                    selectedFontIndex = 0;
                }
                TabLayout.Tab newTab = fontPageIndicator.getTabAt(selectedFontIndex);
                if (newTab != null) {
                    newTab.select();
                }
            });
        }

        // Finding the initial font from the user settings
        String userFontName = userSettings.loadFontName();
        // Falls back to the first font when nothing is saved or no entry matches.
        selectedFontIndex = 0;

        if (userFontName != null) {
            for (int i = 0; i < fontFileNames.size(); i++) {
                // Compares the saved name with a name that AssetsFontsManager derives from each
                // raw file-name entry, not with fontInfos, so a match needs the saved name to
                // equal that derived name.
                if (userFontName.equals(AssetsFontsManager.getFontNameFromFontFilePath(fontFileNames.get(i)))) {
                    selectedFontIndex = i;
                    break;
                }
            }
        }

        TabLayout.Tab startFontTab = fontPageIndicator.getTabAt(selectedFontIndex);
        if (startFontTab != null) {
            startFontTab.select();
        }
        // Also applied directly, because select() on a tab that is already selected reports a
        // reselection, which the listener ignores; this call makes sure the preview text or tab
        // alphas reflect the start font. With isInitializing still true, nothing is sent to the
        // engine or saved.
        applyFont(fontInfos.get(selectedFontIndex));
    }

    /**
     * Sends the delta to the engine first, then updates the local total, persists it, records the
     * new step level and notifies the activity. The range check in the size buttons relies on
     * fontSizeAdjust staying in step with these deltas.
     */
    private void adjustFontSize(int delta) {
        bookManager.getReaderEngineManager().adjustFontSizeBy(delta);

        fontSizeAdjust += delta;
        userSettings.saveFontSizeAdjustValue(fontSizeAdjust);

        // Record the change for statistics
        changedSettings.put("\u0420\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430", String.valueOf(fontSizeAdjust / fontSizeStep));

        // Inform parent that any reader parameters updated
        ((IReaderInterface)getActivity()).onReaderParametersChanged();
    }

    /**
     * Applies and persists the value only; onInterlineSelected records the statistics entry and
     * notifies the activity.
     */
    private void setInterlineHeight(int newValue) {
        bookManager.getReaderEngineManager().setExtraInterlineHeight(newValue);
        userSettings.saveExtraInterlineHeight(newValue);
    }

    /**
     * Applies and persists the value only; onPageMarginSelected records the statistics entry and
     * notifies the activity.
     */
    private void setPageMargin(int newValue) {
        bookManager.getReaderEngineManager().setPageMarginHorizontal(newValue);
        userSettings.savePageMargin(newValue);
    }

    /**
     * Sends all four colors to the engine and saves them; the image viewer background is saved
     * only when the index lies inside its table, so an out-of-range index leaves the previously
     * saved value.
     */
    private void applyColorTheme(int imageViewerThemeIndex, @ColorInt int textColor, @ColorInt int backgroundColor,
                                 @ColorInt int selectionMarkerColor, int quoteBackgroundColor) {
        bookManager.getReaderEngineManager().setColors(textColor, backgroundColor, selectionMarkerColor, quoteBackgroundColor);
        userSettings.saveBackgroundColor(backgroundColor);
        userSettings.saveTextColor(textColor);
        userSettings.saveSelectionMarkerColor(selectionMarkerColor);
        userSettings.saveQuoteBackgroundColor(quoteBackgroundColor);
        if (imageViewerThemeIndex >= 0 && imageViewerThemeIndex < imageViewerBackgroundColors.length) {
            userSettings.saveImageViewerBackgroundColor(imageViewerBackgroundColors[imageViewerThemeIndex]);
        }
    }

    /**
     * Updates the preview for the given font, then, outside setup, applies it to the engine, saves
     * its fileName and records it. In compact mode the fragment's own preview views show the font;
     * otherwise every tab's custom view is dimmed except the one at the font's index. indexOf
     * finds the entry through FontInfo's equals and returns -1 if it is absent, in which case
     * every tab gets the inactive alpha.
     */
    private void applyFont(@NonNull FontInfo fontInfo) {
        if (useCompactFontSelector) {
            if (fontNameTextView != null && fontLetterExampleTextView != null) {
                bindFontText(fontNameTextView, fontLetterExampleTextView, fontInfo);
            }
        } else {
            // change view transparency depending on selected font tab
            int selectedTabIndex = fontInfos.indexOf(fontInfo);
            for (int i = 0; i < fontInfos.size(); i++) {
                TabLayout.Tab tab = fontPageIndicator.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().setAlpha(i == selectedTabIndex ? activeFontAlpha : inactiveFontAlpha);
                }
            }
        }

        if (!isInitializing) {
            bookManager.getReaderEngineManager().setFont(fontInfo.fileName);
            userSettings.saveFontName(fontInfo.fileName);
            changedSettings.put("\u0428\u0440\u0438\u0444\u0442", fontInfo.fileName);
            // Inform parent that any reader parameters updated
            ((IReaderInterface)getActivity()).onReaderParametersChanged();
        }
    }

    /**
     * Both the name and the sample letter are drawn in the font's own typeface.
     */
    private void bindFontText(@NonNull TextView fontNameTextView, @NonNull TextView letterExampleTextView, @NonNull FontInfo fontInfo) {
        fontNameTextView.setText(fontInfo.name);
        letterExampleTextView.setTypeface(fontInfo.typeface);
        fontNameTextView.setTypeface(fontInfo.typeface);
    }

    /**
     * Converts a discrete value from 0 to the bar's maximum into a window brightness fraction,
     * e.g. 75 of 100 gives 0.75. The int -1 compares equal to BRIGHTNESS_OVERRIDE_NONE (-1.0f) and
     * is passed through unchanged, which hands brightness back to the system. The window is
     * updated only while the fragment has an activity with a window, but the value is saved and
     * recorded either way.
     */
    private void setBrightness(int newDiscreteValue) {
        float newBrightness = newDiscreteValue == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE ?
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : newDiscreteValue / (float) brightnessSeekBar.getMax();

        if (getActivity() != null && getActivity().getWindow() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            Log.d(TAG, "setBrightness: lp.screenBrightness = " + lp.screenBrightness + "; new brightness = " + newBrightness);
            ViewUtils.setCustomBrightness(getActivity().getWindow(), newBrightness);
        }

        // Saving the user-chosen discrete brightness value, -1 for automatic brightness
        userSettings.saveBrightnessDiscreteValue(newDiscreteValue);

        // Record the change for statistics
        String newDiscreteValuetoLog = newDiscreteValue == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                ? "\u0410\u0432\u0442\u043e" : String.valueOf(newDiscreteValue);
        changedSettings.put("\u042f\u0440\u043a\u043e\u0441\u0442\u044c", newDiscreteValuetoLog);
    }

    /**
     * Maps the checked button to an entry of pageMarginValues, records its label, applies and
     * saves the value, then notifies the activity. An unknown id, including the -1 a group reports
     * when it is cleared, is logged and ignored.
     */
    private void onPageMarginSelected(int selectedRadioButtonId) {
        // Ignore events caused by default initialization of all radio buttons during building this instance
        if (!isInitializing) {
            int newPageMarginValue;

            switch (selectedRadioButtonId) {
                case R.id.rbPageMarginsSmall:
                    newPageMarginValue = pageMarginValues[0];
                    changedSettings.put("\u041f\u043e\u043b\u044f",
                            "\u041c\u0430\u043b\u044b\u0435");
                    break;
                case R.id.rbPageMarginsMedium:
                    newPageMarginValue = pageMarginValues[1];
                    changedSettings.put("\u041f\u043e\u043b\u044f",
                            "\u0421\u0440\u0435\u0434\u043d\u0438\u0435");
                    break;
                case R.id.rbPageMarginsLarge:
                    newPageMarginValue = pageMarginValues[2];
                    changedSettings.put("\u041f\u043e\u043b\u044f",
                            "\u0411\u043e\u043b\u044c\u0448\u0438\u0435");
                    break;
                default:
                    Log.e(TAG, "onPageMarginRadioButtonClicked: unexpected buttonId = " + selectedRadioButtonId);
                    return;
            }

            setPageMargin(newPageMarginValue);
            // Inform parent that any reader parameters updated
            ((IReaderInterface)getActivity()).onReaderParametersChanged();
        }
    }

    /**
     * Follows the margin handler's pattern: the button picks an index that selects the matching
     * entries from the four color tables and the image viewer table, and the activity is told
     * through onColorThemeChanged.
     */
    private void onColorThemeSelected(int selectedRadioButtonId) {
        // Ignore events caused by default initialization of all radio buttons during building this instance
        if (!isInitializing) {
            int selectedValueIndex;

            switch (selectedRadioButtonId) {
                case R.id.rbThemeLight:
                    selectedValueIndex = 0;
                    changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                            "\u0411\u0435\u043b\u044b\u0439");
                    break;
                case R.id.rbThemeBook:
                    selectedValueIndex = 1;
                    changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                            "\u0421\u0435\u043f\u0438\u044f");
                    break;
                case R.id.rbThemeDark:
                    selectedValueIndex = 2;
                    changedSettings.put("\u0426\u0432\u0435\u0442 \u0431\u044d\u043a\u0433\u0440\u0430\u0443\u043d\u0434\u0430",
                            "\u0427\u0435\u0440\u043d\u044b\u0439");
                    break;
                default:
                    Log.e(TAG, "onColorThemeRadioButtonClicked: unexpected buttonId = " + selectedRadioButtonId);
                    return;
            }

            applyColorTheme(selectedValueIndex, textColors[selectedValueIndex], backgroundColors[selectedValueIndex],
                    selectionMarkerColors[selectedValueIndex], quoteHighlightColors[selectedValueIndex]);
            // inform parent that additional ui colors have been updated, too
            ((IReaderInterface)getActivity()).onColorThemeChanged();
        }
    }

    /**
     * Follows the margin handler's pattern, using interlineValues, with unknown ids logged and
     * ignored.
     */
    private void onInterlineSelected(int selectedRadioButtonId) {
        // Ignore events caused by default initialization of all radio buttons during building this instance
        if (!isInitializing) {
            int newInterline;

            switch (selectedRadioButtonId) {
                case R.id.rbInterlineSmall:
                    newInterline = interlineValues[0];
                    changedSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                            "\u041c\u0430\u043b\u044b\u0435");
                    break;
                case R.id.rbInterlineMedium:
                    newInterline = interlineValues[1];
                    changedSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                            "\u0421\u0440\u0435\u0434\u043d\u0438\u0435");
                    break;
                case R.id.rbInterlineLarge:
                    newInterline = interlineValues[2];
                    changedSettings.put("\u041c\u0435\u0436\u0441\u0442\u0440\u043e\u0447\u043d\u044b\u0435 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b\u044b",
                            "\u0411\u043e\u043b\u044c\u0448\u0438\u0435");
                    break;
                default:
                    Log.e(TAG, "onInterlineRadioButtonClicked: unexpected buttonId = " + selectedRadioButtonId);
                    return;
            }

            setInterlineHeight(newInterline);
            // Inform parent that any reader parameters updated
            ((IReaderInterface)getActivity()).onReaderParametersChanged();
        }
    }
}
