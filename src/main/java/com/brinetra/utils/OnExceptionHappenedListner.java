package com.brinetra.utils;

import java.util.HashMap;

/**
 * Receives the problems that the game's parts report together with the values that describe them.
 */
public interface OnExceptionHappenedListner
{
	/**
	 * params holds text pairs, like those ErrorReporter writes as key=value lines.
	 */
	void OnExceptionHappened(Throwable Exception, HashMap<String, String> params);
}
