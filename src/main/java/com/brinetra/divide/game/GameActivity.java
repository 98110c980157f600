package com.brinetra.divide.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.brinetra.divide.R;
import com.brinetra.utils.AdView;
import com.brinetra.utils.OnModeChangedListener;
import com.brinetra.utils.OpenFeintManager;
import com.flurry.android.FlurryAgent;

/**
 * Hosts the game view with an ad banner pinned to the top. Switching to PAUSE, LOST or WON saves the
 * game to this activity's preferences.
 */
public class GameActivity extends Activity implements OnModeChangedListener {

	/**
	 * The menu sets this before starting the activity. When true, the game saved in preferences is
	 * loaded in onCreate and again on every onResume.
	 */
	public static boolean Restore = false;
	private static String ICICLE_KEY = "game-view";

	private GameView mGameView;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gamelayout);

		mGameView = (GameView) findViewById(R.id.game);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.lytGame);

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, ResourceManager.getAdViewHeight());
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mAdView = ResourceManager.getAdView(this);
		layout.addView(mAdView, p);

		// A null bundle means a fresh start. Otherwise the view state from onSaveInstanceState
		// wins over preferences.
		if (savedInstanceState == null) {
			// ...we are being started for the first time.
			if (Restore) {
				// restore state
				restorePersistentState();
			}
		} else {
			Bundle map = savedInstanceState.getBundle(ICICLE_KEY);
			if (map != null) {
				mGameView.restoreState(map);
			} else {
				// With no saved view state, the game falls back to PAUSE.
				mGameView.setMode(GameView.PAUSE);
			}
		}

		mGameView.setOnModeChangedListener(this);

		SoundManager.restore();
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

		System.runFinalization();
		mAdView.release();
		if (mGameView != null)
		{
			mGameView.gameThread.interrupt();
			mGameView.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		mAdView.pause();
		SoundManager.release(false);

		// Leaving the screen while RUNNING switches to PAUSE, which also saves the game through
		// OnModeChanged.
		switch (mGameView.mMode) {
		case GameView.RUNNING:
			mGameView.setMode(GameView.PAUSE);
			break;
		}

	}

	private void savePersistentState() {

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		mGameView.saveState(editor);

		editor.commit();

		// READY and LOST leave nothing to resume, and READY is also the default when no mode was saved.
		// Any other saved mode makes the menu show its resume button.
		if (preferences.getInt("mMode", GameView.READY) == GameView.READY
				|| preferences.getInt("mMode", GameView.READY) == GameView.LOST)
			Settings.setCanRestoreGame(false);
		else
			Settings.setCanRestoreGame(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SoundManager.restore();
		mAdView.resume();

		if (Restore) {
			// restore state
			restorePersistentState();
		}

		OpenFeintManager.setCurrentActivity(GameActivity.this);
	}

	private void restorePersistentState() {

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		mGameView.restoreState(preferences);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(ICICLE_KEY, mGameView.saveState());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		Bundle map = savedInstanceState.getBundle(ICICLE_KEY);
		if (map != null) {
			mGameView.restoreState(map);
		} else {
			mGameView.setMode(GameView.PAUSE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled;

		switch (mGameView.mMode) {
		// The score is submitted only when global scores are enabled and it beats the stored
		// highest score.
		case GameView.LOST:
			// Any touch leaves the finished game
			if (Settings.getSaveToGlobalScore()
					&& mGameView.mScore > Settings.getHighestScore())
				OpenFeintManager.submitScore(GameActivity.this, mGameView.mScore);

			finish();
			handled = true;
			break;
		default:
			handled = super.onTouchEvent(event);
			break;
		}

		return handled;
	}

	@Override
	public void OnModeChanged(int Mode) {

		// The switch reads the view's current mode, not the Mode argument.
		switch (mGameView.mMode) {
		case GameView.PAUSE:
			savePersistentState();
			break;
		case GameView.LOST:
			savePersistentState();
			break;
		case GameView.WON:
			savePersistentState();
			break;
		}
	}
}
