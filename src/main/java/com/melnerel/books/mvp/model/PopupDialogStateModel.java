package com.melnerel.books.mvp.model;

/**
 * Immutable state of the rating popup. The no-argument constructor means nothing has been clicked
 * or checked yet.
 */
public class PopupDialogStateModel {
    public final boolean isStarClicked;
    public final boolean isOkClicked;
    public final boolean isDoNotRemindMeChecked;

    public PopupDialogStateModel() {
        isStarClicked = isOkClicked = isDoNotRemindMeChecked = false;
    }

    /**
     * Constructor.
     *
     * @param isOkClicked           whether OK button was already clicked
     * @param isStarClicked         whether at least one of the stars was clicked
     * @param isDoNotRemindMeChecked whether "Do not remind me again" was checked
     */
    public PopupDialogStateModel(boolean isOkClicked, boolean isStarClicked, boolean isDoNotRemindMeChecked) {
        this.isStarClicked = isStarClicked;
        this.isOkClicked = isOkClicked;
        this.isDoNotRemindMeChecked = isDoNotRemindMeChecked;
    }
}
