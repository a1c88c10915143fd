package com.melnerel.books.gui.fragments;

/**
 * Tells a settings child when its settings panel is revealed or closed.
 */
public interface ISettingsChildFragment {
	void onSettingsPanelRevealed();
	void onSettingsPanelClosed();
}
