package com.brinetra.utils;

/**
 * Told each time the game view switches its mode.
 */
public interface OnModeChangedListener
{
	/**
	 * Mode is the new mode, an int like those GameView.setMode takes.
	 */
	void OnModeChanged(int Mode);
}
