/*
 * Builds the reader control settings panel: it inflates the layout, loads each stored reader
 * option into its switch or radio button, then attaches listeners that save the user's changes.
 * While loading, it records a readable label for each option in the inherited initialSettings map.
 * Each user change records its label under the same key in changedSettings, so the two maps can be
 * compared key by key. Views must be filled before listeners are bound, or the restored values
 * would be saved back as user edits. Page switch, rotation and volume-button changes notify the
 * hosting reader activity, while word wrap and two-column changes go straight to the reader engine
 * manager.
 */
package com.melnerel.books.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnerel.books.App;
import com.melnerel.books.R;
import com.melnerel.books.gui.activities.IReaderInterface;
import com.melnerel.books.gui.views.AnimatedRadioButton;
import com.melnerel.books.gui.views.ImageRadioButton;
import com.melnerel.books.gui.views.reader.PageSwitchType;
import com.melnerel.books.gui.views.reader.ScreenRotateMode;
import com.melnerel.books.utils.DrawableUtils;
import com.melnerel.books.utils.Log;

public class ReaderControlSettingsFragment extends SettingsChildPanelFragment {

    private SwitchCompat volumeButtonsSwitch;
    private SwitchCompat wordWrapSwitch;
    private SwitchCompat twoColumnSwitch;

    private AnimatedRadioButton nextPageAboveRadio;
    private AnimatedRadioButton nextPageBelowRadio;
    private AnimatedRadioButton moveBothPagesRadio;
    private AnimatedRadioButton verticalScrollRadio;
    private AnimatedRadioButton noAnimationRadio;

    private ImageRadioButton autoRotateRadio;
    private ImageRadioButton portraitRadio;
    private ImageRadioButton landscapeRadio;

    /**
     * Read from resources in onCreateView. It decides whether the two-column switch is shown and
     * whether onViewStateRestored re-syncs it.
     */
    private boolean allowTwoColumnsMode;
    /**
     * Used only when no two-column choice has been stored yet.
     */
    private boolean twoColumnsModeDefault;

    public ReaderControlSettingsFragment() {
        // TAG is inherited and prefixes every log line written by this panel.
        TAG = "ReaderControlSettingsFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reader_control_settings, container, false);

        volumeButtonsSwitch = (SwitchCompat) view.findViewById(R.id.switchUseVolumeButtons);
        wordWrapSwitch = (SwitchCompat) view.findViewById(R.id.switchWordWrap);

        nextPageAboveRadio = (AnimatedRadioButton) view
                .findViewById(R.id.arbNextPageAboveCurrent);
        nextPageBelowRadio = (AnimatedRadioButton) view
                .findViewById(R.id.arbNextPageBelowCurrent);
        moveBothPagesRadio = (AnimatedRadioButton) view.findViewById(R.id.arbMoveBothPages);
        verticalScrollRadio = (AnimatedRadioButton) view.findViewById(R.id.arbVerticalTextScroll);
        noAnimationRadio = (AnimatedRadioButton) view.findViewById(R.id.arbNotAnimatedPageSwitch);

        autoRotateRadio = (ImageRadioButton) view.findViewById(R.id.rbScreenAutoRotate);
        portraitRadio = (ImageRadioButton) view.findViewById(R.id.rbScreenPortrait);
        landscapeRadio = (ImageRadioButton) view.findViewById(R.id.rbScreenLandscape);

        // Both flags must be read before restoreSettingsToViews, because restoreTwoColumnSwitch
        // falls back to twoColumnsModeDefault.
        allowTwoColumnsMode = getContext().getResources().getBoolean(R.bool.allow_two_columns_mode);
        twoColumnsModeDefault = getContext().getResources().getBoolean(R.bool.use_two_columns_mode_as_default);
        twoColumnSwitch = (SwitchCompat) view.findViewById(R.id.switchTwoColumn);
        // A hidden switch is still restored and still gets its listener, so its fields are never
        // null.
        twoColumnSwitch.setVisibility(allowTwoColumnsMode ? View.VISIBLE : View.GONE);

        // The order matters: restoring calls setChecked, and checked-change listeners bound
        // earlier would treat those calls as user edits and save them.
        setupTrackDrawables();
        restoreSettingsToViews();
        bindListeners();

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // super restores each view's saved checked state, so the two-column switch is re-read from
        // the stored setting afterwards and the stored value wins.
        if (allowTwoColumnsMode) {
            restoreTwoColumnSwitch();
            Log.v(TAG, "(onViewStateRestored) Initial settings: " + initialSettings.toString());
        }
    }

    private void bindListeners() {

        // Checked-change listeners also fire on programmatic setChecked, which is why
        // bindListeners runs only after restoreSettingsToViews.
        volumeButtonsSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onVolumeButtonsSwitched(isChecked));

        wordWrapSwitch.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> onWordWrapSwitched(isChecked));

        // One listener serves all five animation buttons and tells them apart by view id in
        // onPageSwitchButtonClicked.
        View.OnClickListener pageAnimationButtonsListener =
                v -> onPageSwitchButtonClicked(v.getId());

        nextPageAboveRadio.setOnClickListener(pageAnimationButtonsListener);
        nextPageBelowRadio.setOnClickListener(pageAnimationButtonsListener);
        moveBothPagesRadio.setOnClickListener(pageAnimationButtonsListener);
        verticalScrollRadio.setOnClickListener(pageAnimationButtonsListener);
        noAnimationRadio.setOnClickListener(pageAnimationButtonsListener);

        View.OnClickListener screenRotateButtonsListener =
                (View v) -> onScreenRotateButtonClicked(v.getId());

        autoRotateRadio.setOnClickListener(screenRotateButtonsListener);
        portraitRadio.setOnClickListener(screenRotateButtonsListener);
        landscapeRadio.setOnClickListener(screenRotateButtonsListener);

        // A click listener, unlike a checked-change listener, is not triggered by the setChecked
        // calls in restoreTwoColumnSwitch. By the time it runs the click has already toggled the
        // switch, so isChecked gives the new value.
        twoColumnSwitch.setOnClickListener((v) ->
                onTwoColumnSwitched(twoColumnSwitch.isChecked())
        );

        // The page-above animation can only be chosen in debug builds, but a stored choice of it
        // is still shown as checked when restored.
        nextPageAboveRadio.setVisibility(App.DEBUG ? View.VISIBLE : View.GONE);
    }

    /**
     * All three switches get the same track image tinted by the same colour selector.
     */
    private void setupTrackDrawables() {
        volumeButtonsSwitch.setTrackDrawable(
                new DrawableUtils().prepareTintedDrawableSelector(
                        getContext(),
                        R.drawable.ic_switcher_back,
                        R.color.selector_switcher_track)
        );

        wordWrapSwitch.setTrackDrawable(
                new DrawableUtils().prepareTintedDrawableSelector(
                        getContext(),
                        R.drawable.ic_switcher_back,
                        R.color.selector_switcher_track)
        );

        twoColumnSwitch.setTrackDrawable(
                new DrawableUtils().prepareTintedDrawableSelector(
                        getContext(),
                        R.drawable.ic_switcher_back,
                        R.color.selector_switcher_track)
        );
    }

    private void restoreSettingsToViews() {
        // The same variable holds the label for both enum switches. If the stored value matches no
        // case, the label keeps its earlier value.
        String propertyValue = "";

        PageSwitchType pageSwitchType = userSettings.loadPageSwitchType();
        switch (pageSwitchType) {
            case HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT:
                nextPageBelowRadio.setChecked(true);
                propertyValue = "Снятие";
                break;
            case HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT:
                nextPageAboveRadio.setChecked(true);
                propertyValue = "Наложение";
                break;
            case HORIZONTAL_THUMB_MOVE_BOTH_PAGES:
                moveBothPagesRadio.setChecked(true);
                propertyValue = "Сдвиг";
                break;
            case VERTICAL_TEXT_SCROLL:
                verticalScrollRadio.setChecked(true);
                propertyValue = "Прокрутка";
                break;
            case NO_ANIMATION:
                noAnimationRadio.setChecked(true);
                propertyValue = "Без анимации";
                break;
        }
        initialSettings.put(
                "Анимация перелистывания",
                propertyValue
        );

        ScreenRotateMode pageRotateMode = userSettings.loadScreenRotateMode();
        switch (pageRotateMode) {
            case AUTOROTATE:
                autoRotateRadio.setChecked(true);
                propertyValue = "Автоповорот";
                break;
            case PORTRAIT:
                portraitRadio.setChecked(true);
                propertyValue = "Вертикальный";
                break;
            case LANDSCAPE:
                landscapeRadio.setChecked(true);
                propertyValue = "Горизонтальный";
                break;
        }
        initialSettings.put(
                "Режим поворота экрана",
                propertyValue
        );

        // A missing value counts as off.
        Boolean isUseVolumeButtons = userSettings.loadSwitchPageWithVolumeButtons();
        String status;
        if (isUseVolumeButtons != null && isUseVolumeButtons) {
            status = "Включено";
            volumeButtonsSwitch.setChecked(true);
        } else {
            status = "Выключено";
            volumeButtonsSwitch.setChecked(false);
        }
        initialSettings.put(
                "Листание кнопками громкости",
                status
        );

        Boolean isWordWrap = userSettings.loadIsWordWrap();
        // Only an explicit false turns word wrap off; a missing value counts as on.
        if (isWordWrap != null && !isWordWrap) {
            status = "Выключено";
            wordWrapSwitch.setChecked(false);
        } else {
            status = "Включено";
            wordWrapSwitch.setChecked(true);
        }
        initialSettings.put(
                "Перенос слов",
                status
        );
        restoreTwoColumnSwitch();

        // At debug level this logs the full map of initial labels, which now includes the
        // two-column entry.
        Log.d(TAG, "Initial settings (in onCreateView): " + initialSettings.toString());
    }

    private void restoreTwoColumnSwitch() {
        Boolean isPageTwoColumn = userSettings.loadIsPageTwoColumn();
        String status;
        // If nothing has been stored and twoColumnsModeDefault is true, the condition is true, the
        // switch is checked and "Включено" is recorded. A stored false overrides the default.
        if (isPageTwoColumn == null ? twoColumnsModeDefault : isPageTwoColumn.booleanValue()) {
            status = "Включено";
            twoColumnSwitch.setChecked(true);
        } else {
            status = "Выключено";
            twoColumnSwitch.setChecked(false);
        }
        // Runs on both restore paths, so the two-column entry in initialSettings is overwritten
        // with the same key rather than added twice.
        initialSettings.put(
                "Текст в две колонки",
                status
        );
    }

    /**
     * Maps the clicked button's id to a page switch type and its label. For example, a tap on
     * arbMoveBothPages gives HORIZONTAL_THUMB_MOVE_BOTH_PAGES, records "Сдвиг", saves the type and
     * notifies the activity.
     */
    private void onPageSwitchButtonClicked(int buttonId) {
        PageSwitchType pageSwitchType;
        switch (buttonId) {
            case R.id.arbMoveBothPages:
                pageSwitchType = PageSwitchType.HORIZONTAL_THUMB_MOVE_BOTH_PAGES;
                changedSettings.put(
                        "Анимация перелистывания",
                        "Сдвиг"
                );
                break;
            case R.id.arbNextPageAboveCurrent:
                pageSwitchType = PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT;
                changedSettings.put(
                        "Анимация перелистывания",
                        "Наложение"
                );
                break;
            case R.id.arbNextPageBelowCurrent:
                pageSwitchType = PageSwitchType.HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT;
                changedSettings.put(
                        "Анимация перелистывания",
                        "Снятие"
                );
                break;
            case R.id.arbNotAnimatedPageSwitch:
                pageSwitchType = PageSwitchType.NO_ANIMATION;
                changedSettings.put(
                        "Анимация перелистывания",
                        "Без анимации"
                );
                break;
            case R.id.arbVerticalTextScroll:
                pageSwitchType = PageSwitchType.VERTICAL_TEXT_SCROLL;
                changedSettings.put(
                        "Анимация перелистывания",
                        "Прокрутка"
                );
                break;
            // An unknown id is logged and the method returns before anything is saved or sent.
            default:
                Log.e(TAG, "onPageAnimationButtonClicked: unexpected buttonId = " + buttonId);
                return;
        }

        userSettings.savePageSwitchType(pageSwitchType);
        notifyReaderParametersChanged();
    }

    /**
     * Handles the rotation buttons the same way: the button id picks the mode and its label, and
     * only a recognised id leads to saving and notifying.
     */
    private void onScreenRotateButtonClicked(int buttonId) {
        ScreenRotateMode screenRotateMode;
        switch (buttonId) {
            case R.id.rbScreenAutoRotate:
                screenRotateMode = ScreenRotateMode.AUTOROTATE;
                changedSettings.put(
                        "Режим поворота экрана",
                        "Автоповорот"
                );
                break;
            case R.id.rbScreenLandscape:
                screenRotateMode = ScreenRotateMode.LANDSCAPE;
                changedSettings.put(
                        "Режим поворота экрана",
                        "Горизонтальный"
                );
                break;
            case R.id.rbScreenPortrait:
                screenRotateMode = ScreenRotateMode.PORTRAIT;
                changedSettings.put(
                        "Режим поворота экрана",
                        "Вертикальный"
                );
                break;
            default:
                Log.e(TAG, "onScreenRotateModeClicked: unexpected buttonId = " + buttonId);
                return;
        }

        userSettings.saveScreenRotateMode(screenRotateMode);
        notifyReaderParametersChanged();
    }

    private void onVolumeButtonsSwitched(boolean isChecked) {
        changedSettings.put(
                "Листание кнопками громкости",
                isChecked ? "Включено" : "Выключено"
        );

        // Saving comes before notifying, so the activity sees the new setting when it re-reads
        // parameters.
        userSettings.saveSwitchPageWithVolumeButtons(isChecked);
        notifyReaderParametersChanged();
    }

    private void onWordWrapSwitched(boolean isChecked) {
        userSettings.saveIsWordWrap(isChecked);
        // Word wrap is pushed straight to the reader engine manager, and the activity is not
        // notified.
        bookManager.getReaderEngineManager().setWordWrapEnabled(isChecked);

        changedSettings.put(
                "Перенос слов",
                isChecked ? "Включено" : "Выключено"
        );
    }

    private void onTwoColumnSwitched(boolean isChecked) {
        userSettings.savePageTwoColumn(isChecked);
        changedSettings.put(
                "Текст в две колонки",
                isChecked ? "Включено" : "Выключено"
        );
        // The setting is saved before the engine manager switches column mode.
        bookManager.getReaderEngineManager().setTwoColumnsMode(isChecked);
    }

    private void notifyReaderParametersChanged() {
        // getActivity returns null once the fragment is detached, in which case nothing is
        // notified. The host activity must implement IReaderInterface, or the cast throws.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((IReaderInterface) activity).onReaderParametersChanged();
        }
    }
}
