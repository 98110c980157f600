/*
 * Main menu screen: it shows a looping animated background, a top ad banner and buttons that start
 * a new game, resume a saved one or open the scores dashboard, plus toggles for music, sound and
 * vibration. Starting or resuming works by setting the static GameActivity.Restore flag before
 * launching GameActivity, which reads that flag in its onCreate and onResume. The toggles write
 * straight to Settings, and OnSettingsChanged keeps the resume button's visibility in step with
 * Settings.getCanRestoreGame(). Destroying the menu releases the shared bitmap, sound and vibrator
 * managers and then ends the process.
 */
package com.brinetra.divide.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brinetra.divide.R;
import com.brinetra.utils.AdView;
import com.brinetra.utils.ErrorReporter;
import com.brinetra.utils.OnSettingsChangedListener;
import com.brinetra.utils.OpenFeintManager;
import com.brinetra.utils.VibratorManager;
import com.flurry.android.FlurryAgent;

public class MenuActivity extends Activity implements View.OnClickListener,
		OnSettingsChangedListener {
	public static boolean isRunning = true;

	AnimationDrawable backgoundAnimation;

	private AdView mAdView;
	private RelativeLayout layout;
	private Button btnStart;
	private Button btnResume;
	private Button btnScores;
	private ToggleButton chkMusic;
	private ToggleButton chkSound;
	private ToggleButton chkVibra;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Settings.setOnSettingsChangedListener(this);

		ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.Init(this);
		reporter.CheckErrorsAndSendMailIfUserApproves(this);

		setContentView(R.layout.menulayout);

		ImageView background = (ImageView) findViewById(R.id.imgBackground);
		// The cast assumes BitmapManager hands back an AnimationDrawable; setOneShot(false) makes
		// it loop and setVisible(true, true) restarts it from its first frame.
		backgoundAnimation = (AnimationDrawable) BitmapManager
				.getMenuBackground();
		backgoundAnimation.setOneShot(false);
		backgoundAnimation.setVisible(true, true);
		background.setImageDrawable(backgoundAnimation);

		// An identity scale together with ScaleType.MATRIX draws the frames at their own pixel
		// size, anchored to the top-left corner, instead of fitting them to the view.
		Matrix mtrx = background.getImageMatrix();
		mtrx.setScale(1f, 1f);
		background.setImageMatrix(mtrx);
		background.setScaleType(ImageView.ScaleType.MATRIX);
		background.invalidate();

		layout = (RelativeLayout) findViewById(R.id.lytMenu);

		// The banner spans the full width, takes its height from ResourceManager and is pinned to
		// the top of the menu layout.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, ResourceManager.getAdViewHeight());
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mAdView = ResourceManager.getAdView(this);
		layout.addView(mAdView, p);
		mAdView.setVisibility(View.VISIBLE);

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		ResourceManager.setMenuButtonStyle(layout, btnStart, false);

		btnResume = (Button) findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);
		ResourceManager.setMenuButtonStyle(layout, btnResume, false);
		// Sets the resume button's first visibility by running the settings callback directly;
		// this has to follow the assignment of btnResume just above.
		OnSettingsChanged(Settings.CAN_RESTORE_KEY);

		btnScores = (Button) findViewById(R.id.btnScores);
		btnScores.setOnClickListener(this);
		ResourceManager.setMenuButtonStyle(layout, btnScores, false);

		chkMusic = (ToggleButton) findViewById(R.id.chkMusic);
		chkMusic.setOnClickListener(this);
		// Each toggle is first set from its stored setting, then styled to match that checked
		// state.
		chkMusic.setChecked(Settings.getMusicOn());
		ResourceManager.setMenuToggleButtonStyle(layout, chkMusic,
				chkMusic.isChecked());

		chkSound = (ToggleButton) findViewById(R.id.chkSound);
		chkSound.setOnClickListener(this);
		chkSound.setChecked(Settings.getSoundOn());
		ResourceManager.setMenuToggleButtonStyle(layout, chkSound,
				chkSound.isChecked());

		chkVibra = (ToggleButton) findViewById(R.id.chkVibra);
		chkVibra.setOnClickListener(this);
		chkVibra.setChecked(Settings.getVibrateOn());
		ResourceManager.setMenuToggleButtonStyle(layout, chkVibra,
				chkVibra.isChecked());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Puts the three buttons back to their unpressed look when the menu regains focus, since
		// onClick leaves the tapped one styled as pressed while the game or the dashboard is
		// shown.
		if (hasFocus) {
			ResourceManager.setMenuButtonStyle(layout, btnStart, false);
			ResourceManager.setMenuButtonStyle(layout, btnResume, false);
			ResourceManager.setMenuButtonStyle(layout, btnScores, false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, ResourceManager.getAPIkey());
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		BitmapManager.release();
		SoundManager.release(true);
		VibratorManager.release();
		mAdView.release();

		System.runFinalization();

		// Ends the whole process once the shared managers are released, so static state such as
		// GameActivity.Restore and the ResourceManager instance starts over on the next launch.
		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdView.pause();
		SoundManager.release(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mAdView.resume();

		OpenFeintManager.setCurrentActivity(MenuActivity.this);

		SoundManager.restore();
	}

	@Override
	public void onClick(View v) {

		// The click sound plays for every view routed here, before the view is identified.
		SoundManager.playSound(SoundManager.BUTTON_CLICK, 1);

		if (v == findViewById(R.id.btnStart)) {
			ResourceManager.setMenuButtonStyle(layout, (Button) v, true);
			// Restore is read by GameActivity in onCreate and onResume: false starts a fresh game,
			// true loads the game saved in GameActivity's own preferences.
			GameActivity.Restore = false;
			startActivity(new Intent(MenuActivity.this, GameActivity.class));
			FlurryAgent.onEvent("Game Started");
		} else if (v == findViewById(R.id.btnResume)) {
			ResourceManager.setMenuButtonStyle(layout, (Button) v, true);
			GameActivity.Restore = true;
			startActivity(new Intent(MenuActivity.this, GameActivity.class));
			FlurryAgent.onEvent("Game Resumed");
		} else if (v == findViewById(R.id.btnScores)) {
			ResourceManager.setMenuButtonStyle(layout, (Button) v, true);
			OpenFeintManager.showDashboard(MenuActivity.this);
			FlurryAgent.onEvent("Social accessed");
		} else if (v == findViewById(R.id.chkMusic)) {
			ResourceManager.setMenuToggleButtonStyle(layout, chkMusic,
					chkMusic.isChecked());
			// By the time this listener runs the ToggleButton has already flipped, so isChecked()
			// is the new value that gets styled, stored and reported.
			Settings.setMusicOn(chkMusic.isChecked());
			if (chkMusic.isChecked())
				FlurryAgent.onEvent("Music turned on");
			else
				FlurryAgent.onEvent("Music turned off");
		} else if (v == findViewById(R.id.chkSound)) {
			ResourceManager.setMenuToggleButtonStyle(layout, chkSound,
					chkSound.isChecked());
			Settings.setSoundOn(chkSound.isChecked());
			if (chkSound.isChecked())
				FlurryAgent.onEvent("Sound turned on");
			else
				FlurryAgent.onEvent("Sound turned off");
		} else if (v == findViewById(R.id.chkVibra)) {
			ResourceManager.setMenuToggleButtonStyle(layout, chkVibra,
					chkVibra.isChecked());
			Settings.setVibrateOn(chkVibra.isChecked());
			if (chkVibra.isChecked())
				FlurryAgent.onEvent("Vibra turned on");
			else
				FlurryAgent.onEvent("Vibra turned off");
		}
	}

	@Override
	public void OnSettingsChanged(String key) {

		// Only CAN_RESTORE_KEY is handled; INVISIBLE rather than GONE keeps the hidden resume
		// button's space in the layout.
		if (key == Settings.CAN_RESTORE_KEY) {
			if (Settings.getCanRestoreGame())
				btnResume.setVisibility(View.VISIBLE);
			else
				btnResume.setVisibility(View.INVISIBLE);
		}
	}
}
