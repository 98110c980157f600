/*
 * Keeps the game's user options, a best score and a set of one-shot hint flags in static fields,
 * mirrored to a private SharedPreferences file named "Settings". Init must run first: it opens
 * that file once and replaces each field's default with the stored value, keeping the default when
 * a key is absent. Every getter returns the in-memory field. Every setter writes the field, then
 * commits that one key, so Init must have run before any setter. Only setCanRestoreGame also
 * notifies the registered listener, passing CAN_RESTORE_KEY as the changed key.
 */
package com.brinetra.divide.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinetra.utils.OnSettingsChangedListener;

public class Settings {

	/**
	 * A single listener for the whole class; setting a new one replaces the old. Only
	 * setCanRestoreGame calls it, so it must be registered before that setter runs.
	 */
	private static OnSettingsChangedListener OnSettingsChangedListener;

	public static void setOnSettingsChangedListener(OnSettingsChangedListener listner ) {
		OnSettingsChangedListener = listner;
	}

	/**
	 * Opened by Init and used by every setter to edit, so it stays null until Init runs.
	 */
	private static SharedPreferences gPreferences;

	/**
	 * These initial values are the defaults Init falls back to when a key is missing from the
	 * stored file.
	 */
	private static boolean SoundOn = true;
	private static boolean MusicOn = true;
	private static boolean VibrateOn = true;
	private static boolean SaveToGlobalScore = true;
	/**
	 * Public so listeners can compare the key they receive against it; the same string is also the
	 * storage key.
	 */
	public static final String CAN_RESTORE_KEY = "CanRestoreGame";
	private static boolean CanRestoreGame = false;
	private static long HighestScore = 0;
	
	private static boolean AutoLogin = false;

	/**
	 * Guards Init so that repeated calls keep the values already loaded and do not read the file
	 * again.
	 */
	private static boolean initialized = false;
	
	/**
	 * Each hint flag starts false and is stored under its own key. hintScoreArtefactDone is stored
	 * under "hintScoreArtefact", without the Done suffix, and Init and the setter must keep using
	 * that same key.
	 */
	private static boolean hintHiDone = false;
	private static boolean hintMoveDone = false;
	private static boolean hintStopDone = false;
	private static boolean hintDiedDone = false;
	private static boolean hintKilledDone = false;
	private static boolean hintZoneDone = false;
	private static boolean hintScoreArtefactDone = false;
	
	public static void Init(Context context) {
		if (!initialized) {
			// The flag is set before loading, so any later call returns at once.
			initialized = true;

			// MODE_PRIVATE limits the file to this app.
			gPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

			// Each read passes the current field as its default, so a missing key leaves the
			// initial value. For example, a fresh install yields SoundOn true and HighestScore 0.
			SoundOn = gPreferences.getBoolean("SoundOn", SoundOn);
			MusicOn = gPreferences.getBoolean("MusicOn", MusicOn);
			VibrateOn = gPreferences.getBoolean("VibrateOn", VibrateOn);
			SaveToGlobalScore = gPreferences.getBoolean("SaveToGlobalScore", SaveToGlobalScore);
			CanRestoreGame = gPreferences.getBoolean(CAN_RESTORE_KEY, CanRestoreGame);
			HighestScore = gPreferences.getLong("HighestScore", HighestScore);

			AutoLogin = gPreferences.getBoolean("AutoLogin", AutoLogin);

			hintHiDone = gPreferences.getBoolean("hintHiDone", hintHiDone);
			hintMoveDone = gPreferences.getBoolean("hintMoveDone", hintMoveDone);
			hintStopDone = gPreferences.getBoolean("hintStopDone", hintStopDone);
			hintDiedDone = gPreferences.getBoolean("hintDiedDone", hintDiedDone);
			hintKilledDone = gPreferences.getBoolean("hintKilledDone", hintKilledDone);
			hintZoneDone = gPreferences.getBoolean("hintZoneDone", hintZoneDone);
			hintScoreArtefactDone = gPreferences.getBoolean("hintScoreArtefact", hintScoreArtefactDone);
			// Declared further down with the other static fields; its false initializer runs at
			// class load, before Init can be called.
			hintTicklishDone = gPreferences.getBoolean("hintTicklishDone", hintTicklishDone);
		}
	}

	public static boolean getSoundOn() {
		return SoundOn;
	}

	public static void setSoundOn(boolean val) {
		SoundOn = val;
		// The field is updated before the write, so getters already see the new value; commit then
		// writes on the calling thread before returning.
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("SoundOn", SoundOn);
		gEditor.commit();
	}

	public static boolean getMusicOn() {
		return MusicOn;
	}

	public static void setMusicOn(boolean val) {
		MusicOn = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("MusicOn", MusicOn);
		gEditor.commit();
	}

	public static boolean getVibrateOn() {
		return VibrateOn;
	}

	public static void setVibrateOn(boolean val) {
		VibrateOn = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("VibrateOn", VibrateOn);
		gEditor.commit();
	}

	public static boolean getSaveToGlobalScore() {
		return SaveToGlobalScore;
	}

	public static void setSaveToGlobalScore(boolean val) {
		SaveToGlobalScore = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("SaveToGlobalScore", SaveToGlobalScore);
		gEditor.commit();
	}
	
	public static boolean getCanRestoreGame() {
		return CanRestoreGame;
	}

	public static void setCanRestoreGame(boolean val) {
		CanRestoreGame = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean(CAN_RESTORE_KEY, CanRestoreGame);
		gEditor.commit();
		// Runs after the commit, so a listener that reads getCanRestoreGame or the file sees the
		// new value.
		OnSettingsChangedListener.OnSettingsChanged(CAN_RESTORE_KEY);
	}

	public static long getHighestScore() {
		return HighestScore;
	}

	public static void setHighestScore(long val) {
		// Stores val as given; nothing here compares it with the current best.
		HighestScore = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putLong("HighestScore", HighestScore);
		gEditor.commit();
	}

	public static boolean getAutoLogin() {
		return AutoLogin;
	}

	public static void setAutoLogin(boolean val) {
		AutoLogin = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("AutoLogin", AutoLogin);
		gEditor.commit();
	}

	public static boolean getHintScoreArtefactDone() {
		return hintScoreArtefactDone;
	}

	public static void setHintScoreArtefactDone(boolean val) {
		hintScoreArtefactDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintScoreArtefact", hintScoreArtefactDone);
		gEditor.commit();
	}

	public static boolean getHintZoneDone() {
		return hintZoneDone;
	}

	public static void setHintZoneDone(boolean val) {
		hintZoneDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintZoneDone", hintZoneDone);
		gEditor.commit();
	}

	public static boolean getHintKilledDone() {
		return hintKilledDone;
	}

	public static void setHintKilledDone(boolean val) {
		hintKilledDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintKilledDone", hintKilledDone);
		gEditor.commit();
	}

	public static boolean getHintDiedDone() {
		return hintDiedDone;
	}

	public static void setHintDiedDone(boolean val) {
		hintDiedDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintDiedDone", hintDiedDone);
		gEditor.commit();
	}

	public static boolean getHintStopDone() {
		return hintStopDone;
	}

	public static void setHintStopDone(boolean val) {
		hintStopDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintStopDone", hintStopDone);
		gEditor.commit();
	}

	public static boolean getHintMoveDone() {
		return hintMoveDone;
	}

	public static void setHintMoveDone(boolean val) {
		hintMoveDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintMoveDone", hintMoveDone);
		gEditor.commit();
	}

	public static boolean getHintHiDone() {
		return hintHiDone;
	}

	public static void setHintHiDone(boolean val) {
		hintHiDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintHiDone", hintHiDone);
		gEditor.commit();
	}
	
	/**
	 * Declared apart from the other hint flags, but Init loads it the same way, under the key
	 * hintTicklishDone.
	 */
	private static boolean hintTicklishDone = false;

	public static boolean getHintTicklishDone() {
		return hintTicklishDone;
	}

	public static void setHintTicklishDone(boolean val) {
		hintTicklishDone = val;
		SharedPreferences.Editor gEditor = gPreferences.edit();
		gEditor.putBoolean("hintTicklishDone", hintTicklishDone);
		gEditor.commit();
	}
}
