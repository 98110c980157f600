package com.brinetra.utils;

/**
 * Told the key of a setting that has just been stored.
 */
public interface OnSettingsChangedListener
{
	/**
	 * Only the stored setting's key is passed; read its value from Settings.
	 */
	void OnSettingsChanged(String key);
}
