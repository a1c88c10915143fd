package com.melnerel.books.gui.fragments;

/**
 * Receives volume up and down presses with their repeat counts; each method returns a boolean.
 */
public interface IVolumeKeysPressListener {
	boolean onVolumeUpPressed(int repeatCount);
	boolean onVolumeDownPressed(int repeatCount);
}
