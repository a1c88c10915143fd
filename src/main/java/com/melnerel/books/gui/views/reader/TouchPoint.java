package com.melnerel.books.gui.views.reader;

/**
 * This class is a container. It stores the information about the last touch event.
 */

public class TouchPoint {
    /**
     * All fields start at their idle values, so a fresh instance reads as a tap that has not
     * moved.
     */
    public int start_x = 0;
    public int start_y = 0;
    public int offsetY = 0;
    public boolean isTap = true;
    public boolean doIt = false;
    public int last_x = 0;
    public int last_y = 0;
    public boolean isSwipingY = false;
    public boolean isSwipingX = false;
    public long startTouchTimestamp = 0L;
    boolean isDragging;
}
