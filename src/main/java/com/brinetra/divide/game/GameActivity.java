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
 * Hosts the game view with an ad banner pinned to the top. Switching to mode 0, 3 or 4 saves the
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
				// With no saved view state, the game falls back to mode 0.
				mGameView.setMode(0);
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

		// Leaving the screen in mode 2 switches to mode 0, which also saves the game through
		// OnModeChanged.
		switch (mGameView.mMode) {
		case 2:
			mGameView.setMode(0);
			break;
		}

	}

	private void savePersistentState() {

		SharedPreferences preferences = getPreferences(0);
		SharedPreferences.Editor editor = preferences.edit();

		mGameView.saveState(editor);

		editor.commit();

		// Modes 1 and 3 leave nothing to resume, and 1 is also the default when no mode was saved.
		// Any other saved mode makes the menu show its resume button.
		if (preferences.getInt("mMode", 1) == 1
				|| preferences.getInt("mMode", 1) == 3)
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

		SharedPreferences preferences = getPreferences(0);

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
			mGameView.setMode(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled;

		switch (mGameView.mMode) {
		// The score is submitted only when global scores are enabled and it beats the stored
		// highest score.
		case 3:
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
		case 0:
			savePersistentState();
			break;
		case 3:
			savePersistentState();
			break;
		case 4:
			savePersistentState();
			break;
		}
	}
}
