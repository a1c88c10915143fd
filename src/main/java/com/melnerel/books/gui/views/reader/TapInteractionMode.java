/*
 * Tap interaction levels, stored and restored by ordinal.
 */
package com.melnerel.books.gui.views.reader;

public enum TapInteractionMode {
    NO_INTERACTION,
    ALL_INTERACTION,
    ONLY_FOOTNOTES_INTERACTION;

    /**
     * Matches by ordinal, so the declaration order above is the stored format. For example, 2
     * gives ONLY_FOOTNOTES_INTERACTION, while out-of-range values such as -1 or 5 fall back to
     * ALL_INTERACTION.
     */
    public static TapInteractionMode fromInt(int val) {
        for (TapInteractionMode mode : TapInteractionMode.values()) {
            if (mode.ordinal() == val) {
                return mode;
            }
        }
        return ALL_INTERACTION;
    }
}
