/*
 * The ways a page change can be animated.
 */
package com.melnerel.books.gui.views.reader;

public enum PageSwitchType {
    HORIZONTAL_THUMB_NEXT_PAGE_ABOVE_CURRENT,
    HORIZONTAL_THUMB_NEXT_PAGE_BELOW_CURRENT,
    HORIZONTAL_THUMB_MOVE_BOTH_PAGES,
    VERTICAL_TEXT_SCROLL,
    NO_ANIMATION
}
