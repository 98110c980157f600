package com.brinetra.divide.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinetra.divide.R;
import com.brinetra.divide.core.BadGuy;
import com.brinetra.divide.core.Field;
import com.brinetra.divide.core.GoodGuy;
import com.brinetra.divide.core.PointLocation;
import com.brinetra.divide.core.Tools;
import com.brinetra.utils.ErrorReporter;
import com.brinetra.utils.OnExceptionHappenedListner;
import com.brinetra.utils.OnModeChangedListener;
import com.brinetra.utils.VibratorManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Random;

public class GameView extends SurfaceView implements OnExceptionHappenedListner
{	
		
	public static final int SCORE_ARTIFACT = -1;

	// Game constants
	public static final int PAUSE = 0;	//	The game showing presently Paused options
	public static final int READY = 1;	//	The game is getting ready for the New Game
	public static final int RUNNING = 2;	//	The game is running 
	public static final int LOST = 3;	//	The game was lost
	public static final int WON = 4;	//	The game was won	
	public static final int UNLOCK = 5; // The game is getting ready after a death
	public static final int HINT = 6;
    public static final int SHOW_SCORE_ARTIFACT = 7;

	public int mMode = READY;
	private boolean ExceptionHandled = false;

	private static int TAP_TOLEARNCE;
	
	// PRIVATE Attributes representing the game state
	private Field mField ;
	private GoodGuy mPlayer;
	private BadGuy mFlies[];
	private long mLastMove;
	private long mGameTime;
	private SurfaceHolder mSurfaceHolder;
	MainLoop gameThread;
	OnModeChangedListener OnModeChangedListener = null;
	private int mHint = -1;
	
	// the following attributes represent the score
	private int mLevel = 1;
	public long mScore = 0;
	// Minimal time between two updates of the game state
	private static final long mFrame = 16; // 1/60s for 60 fps
	private float touchX;
	private float touchY;
	private double mLockedArea;
    private int mLivesLeft;
    private static final double WIN_AREA = 0.75;
    private static final int LIVES_PER_LEVEL = 4;
    private final Resources r = getContext().getResources();
    
    private int mScoreArtefactX = -1;
    private int mScoreArtefactY = -1;
    private int mScoreArtefactZone = -1;
    private long mScoreArtefactElapsed = -1;
    private int mScoreArtefactHue = -1;
    private int mNextMove = ResourceManager.DIRECTION_NOTSET;
    private boolean controlLocked = false;
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public GameView(Context context, AttributeSet attrs, int defStyle)

	{
		super(context, attrs, defStyle);
		initView();
	}
	
	public void setOnModeChangedListener (OnModeChangedListener listener)
	{
		OnModeChangedListener = listener;
	}

	/**
	 * Sets the current mode of the game
	 *
	 * @param Mode Can be one of READY, RUNNING, or PAUSE, or WON or LOST
	 */
	public void setMode(int Mode) {
		mMode = Mode;
		if (OnModeChangedListener != null)
			OnModeChangedListener.OnModeChanged(Mode);
	}
	
	public void showHint(int ID)
	{
		controlLocked = true;
		mHint = ID;
		setMode(HINT);
		// Controls stay locked for 1.5 s after a hint shows, so the hint is not dismissed at once.
		gameThread.mHandler.sendMessageDelayed(gameThread.mHandler.obtainMessage(UNLOCK), 1500);
	}
	
	public void hideHint()
	{
		setMode(RUNNING);
		boolean resetHint = true;
        switch (mHint)
		{
		case ResourceManager.HINT_HI:
			Settings.setHintHiDone(true);
			if (!Settings.getHintMoveDone())
			{
				resetHint = false;
				// Hint 0 chains into hint 1, so mHint is kept while hint 1 is showing.
				showHint (ResourceManager.HINT_MOVE);
			}
			break;
		case ResourceManager.HINT_MOVE:
			Settings.setHintMoveDone(true);
			break;
		case ResourceManager.HINT_STOP:
			Settings.setHintStopDone(true);
			break;
		case ResourceManager.HINT_KILLED:
			Settings.setHintKilledDone(true);
			break;
		case ResourceManager.HINT_DIED:
			Settings.setHintDiedDone(true);
			break;
		case ResourceManager.HINT_ZONE:
			Settings.setHintZoneDone(true);
			break;
		case ResourceManager.HINT_SCORE_ARTIFACT:
			Settings.setHintScoreArtefactDone(true);
			break;
		case ResourceManager.HINT_TICKLISH:
			Settings.setHintTicklishDone(true);
			break;
		}
		if (resetHint)
			mHint = -1;
		
	}

	
	/**
	 * Dump game state to the provided Bundle. Typically called when the
	 * Activity is being suspended.
	 *
	 * @return Bundle with this view's state
	 */
	public Bundle saveState() {
		Bundle map = new Bundle();
		
		map.putInt("mMode", mMode);
		if (mField != null)
		{
			mField.saveState(map);
			mPlayer.saveState(map);
			map.putInt ("Flies", mFlies.length);
			for (int i = 0; i < mFlies.length; i++)
			{
				Bundle mapFly = new Bundle();
				mFlies[i].saveState(mapFly);
				map.putBundle("Fly"+i, mapFly);
			}
		}
		
		map.putLong("mScore", mScore);
		map.putInt("mLevel", mLevel);
		map.putInt("mLivesLeft", mLivesLeft);
		map.putDouble("mLockedArea", mLockedArea);
		map.putLong("Elapsed", System.currentTimeMillis() - this.mLastMove);
		map.putLong("mGameTime", mGameTime);
		return map;
	}

	/**
	 * Dump game state to the provided preferences editor.
	 *
	 * @param map Editor receiving the game state
	 */
	public void saveState(SharedPreferences.Editor map) {
	
		map.putInt("mMode", mMode);
		if (mField != null)
		{
			mField.saveState(map);
			mPlayer.saveState(map);
			map.putInt ("Flies", mFlies.length);
			for (int i = 0; i < mFlies.length; i++)
			{
				mFlies[i].saveState(map, i);
			}
		}
		
		map.putLong("mScore", mScore);
		map.putInt("mLevel", mLevel);
		map.putInt("mLivesLeft", mLivesLeft);
		map.putFloat("mLockedArea", (float) mLockedArea);
		map.putLong("Elapsed", System.currentTimeMillis() - this.mLastMove);
		map.putLong("mGameTime", mGameTime);
	}
		
	public void restoreState(Bundle icicle) {
		this.mMode = icicle.getInt("mMode");

		if (this.mMode != READY)
		{
			// ensure we don't pick up the game at the very moment it was saved 
			if (this.mMode == RUNNING)
				this.mMode = PAUSE;
			this.mField = new Field(icicle);
			mPlayer = new GoodGuy(icicle, mField);
			int count = icicle.getInt("Flies");
			mFlies = new BadGuy[count];
			for (int i = 0; i < count; i++)
			{	
				mFlies[i] =  new BadGuy(icicle.getBundle ("Fly"+i), mField);
			}
			
		}
		
		mScore = icicle.getLong("mScore");
		mLevel = icicle.getInt("mLevel");
		mLivesLeft = icicle.getInt("mLivesLeft");
		mLockedArea = icicle.getDouble("mLockedArea");
		// mLastMove is rebuilt from the saved offset, so the next frame sees the same elapsed time
		// as at save.
		mLastMove = (System.currentTimeMillis() - icicle.getLong("Elapsed"));
		mGameTime = icicle.getLong("mGameTime");
	}

	public void restoreState(SharedPreferences icicle) {
		this.mMode = icicle.getInt("mMode", READY);

		// Field and actors are rebuilt only for a game past READY. In a READY state they are not
		// restored here.
		if (this.mMode != READY)
		{
			if (this.mMode == RUNNING)
				this.mMode = PAUSE;
			this.mField = new Field(icicle);
			mPlayer = new GoodGuy(icicle, mField);
			int count = icicle.getInt("Flies", 0);
			mFlies = new BadGuy[count];
			for (int i = 0; i < count; i++)
			{	
				mFlies[i] =  new BadGuy(icicle, i, mField);
			}
			
		}
		
		mScore = icicle.getLong("mScore", 0l);
		mLevel = icicle.getInt("mLevel", mLevel);
		mLivesLeft = icicle.getInt("mLivesLeft", 0);
		// Preferences store the area as a float, so its precision is lower than the Bundle path's.
		mLockedArea = icicle.getFloat("mLockedArea", 0.0f);
		mLastMove = (System.currentTimeMillis() - icicle.getLong("Elapsed", 0l));
		mGameTime = icicle.getLong("mGameTime", 0l);
	}
	
	private void initView() {
		setFocusable(true);
		requestFocus();
		mSurfaceHolder = getHolder();
		TAP_TOLEARNCE = Integer.parseInt (r.getString(R.string.tap_tolerance));
	      gameThread = new MainLoop("Status Update", 1);
	     // A new view always starts in READY, so a new game is set up and run before any
	     // restoreState.
	     if (mMode == READY)
	    	initNewGame();
	     if (mMode == READY)
	    	 setMode (RUNNING);
	     gameThread.start();
	}
	
	private void initNewGame()
	{
		FlurryAgent.onEvent("Level started (" + mLevel+")");
		SoundManager.release(false);
		SoundManager.restore();
		ExceptionHandled = false;
        // The score carries over between levels and is reset only on level 1.
        if (mLevel == 1)
        	mScore = 0;
        mLivesLeft = LIVES_PER_LEVEL;
		mLockedArea = 0;
		release();
	    mField = new Field(mLevel);
	    mField.setOnExceptionHappenedListner(this);
		mPlayer = new GoodGuy(ResourceManager.getGoodGuySpeed(), mField);
		mPlayer.setOnExceptionHappenedListner(this);
		// The fly count equals the level number.
		mFlies = new BadGuy[mLevel];
		for (int i = 0; i < mFlies.length; i++)
		{	
			mFlies[i] =  new BadGuy(ResourceManager.getGoodGuySpeed(), mField);
			mFlies[i].setOnExceptionHappenedListner(this);
		}
		mLastMove = System.currentTimeMillis();
		mGameTime = 0;
		if (mLevel>=ResourceManager.getScoreArtefactMinLevel())
			showScoreArtefact(false);
		if (!Settings.getHintHiDone())
			showHint (ResourceManager.HINT_HI);
	}
	
    private void showScoreArtefact (boolean immediate)
    {
    	if (mLevel>=ResourceManager.getScoreArtefactMinLevel())
    	{
    		if (immediate)
    		{
                Random rd = new Random();
                // Random points are drawn until one falls in a valid free zone. This only ends if
                // some free zone remains.
                do
                {
		    		mScoreArtefactX = (int) (rd.nextFloat()*ResourceManager.getFieldWidth());
		    		mScoreArtefactY = (int) (rd.nextFloat()*ResourceManager.getFieldHeight());
		    		mScoreArtefactZone = mField.getLocation(mScoreArtefactX, mScoreArtefactY).Zone;
                } while ((mScoreArtefactZone<0)||(!mField.isFree(mScoreArtefactZone)));
                mScoreArtefactElapsed = 0;
                mScoreArtefactHue = rd.nextInt(360);
    		}
    		else {
    			// A negative zone hides the artefact until SHOW_SCORE_ARTIFACT arrives.
    			mScoreArtefactZone = -1;
    			gameThread.mHandler.sendMessageDelayed(gameThread.mHandler.obtainMessage(SHOW_SCORE_ARTIFACT), ResourceManager.getScoreArtefactHideTime());
    			// Elapsed starts negative by the hide time, so it reaches 0 about when the
    			// artefact appears. Visible time is then counted from 0.
    			mScoreArtefactElapsed = -ResourceManager.getScoreArtefactHideTime();
    		}
    	}
    }

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		if (hasWindowFocus)
		{
			SoundManager.playSound(SoundManager.GAME_THEME,0);
		}
		else
			SoundManager.stopAllSounds();
	}

	@Override public boolean onTouchEvent(MotionEvent event) {

		if (controlLocked)
			return true;
		// READY or WON waits for release to start the next level. The DOWN is consumed so the UP
		// arrives.
		if ((mMode == READY) || (mMode == WON))
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				return true;
			else
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Starting new game or new level, while the game's loop waits to draw
					synchronized (mSurfaceHolder)
					{
						initNewGame();
						setMode(RUNNING);
					}
					return true;
				}
		
		if (mMode == PAUSE)
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				return true;
			else
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					setMode(RUNNING);
					mLastMove = System.currentTimeMillis();
					return true;
				}
		
		if (mMode == HINT)
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				return true;
			else
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					hideHint ();
					mLastMove = System.currentTimeMillis();
					return true;
				}
		
		if (mMode == RUNNING)
		{
			// Directions: 0 - tap (stop), 1 - up, 2 - down, 3 - left, 4 - right
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touchX = event.getX();
				touchY = event.getY();
				return true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				long now = System.currentTimeMillis();
				
				float X = event.getX() - touchX;
				float Y = event.getY() - touchY;
				
				// A movement under the tolerance on both axes is a tap, which maps to direction 0.
				if ((Math.abs (X)<TAP_TOLEARNCE) && (Math.abs (Y)<TAP_TOLEARNCE))
				{
					// This was a tap
					Move(ResourceManager.DIRECTION_NONE, now);
					return true;
				}

				// The dominant axis decides the swipe. Ties go to vertical.
				if (Math.abs(X) > Math.abs(Y))
				{
					if (X>0)
					{
						// Right Swipe
						Move (ResourceManager.DIRECTION_RIGHT, now);
					}
					else
					{
						// Left Swipe
						Move (ResourceManager.DIRECTION_LEFT, now);							
					}
					return true;
				}
				else
				{
					if (Y>0)
					{
						// Down Swipe
						Move (ResourceManager.DIRECTION_DOWN, now);
					}
					else
					{
						// Up Swipe
						Move (ResourceManager.DIRECTION_UP, now);
					}
					return true;
				}
			}
		}

		return super.onTouchEvent(event);
    
	}
	
	/**
	 * Changes the direction of the player according to the swipe or tap.
	 * A swipe opposite to the current direction stops the player.
	 * @param Direction 0 - tap, 1 - up, 2 - down, 3 - left, 4 - right
	 * @param Time the app client time of the event
	 */
	public void Move (int Direction, long Time)
	{
		// A new direction is taken unless it repeats the current one, or unless the player has
		// stopped mid-track and the swipe points back the way it came. This keeps the player from
		// reversing onto its own track.
		if ((Direction!=mPlayer.currentDirection) && 
				(!(
					(mPlayer.currentDirection == ResourceManager.DIRECTION_NONE) && 
					(mPlayer.Track.size()>1) && 
					(
	        			((Direction == ResourceManager.DIRECTION_DOWN) && (mPlayer.previousDirection == ResourceManager.DIRECTION_UP) && (mPlayer.currentDirection == ResourceManager.DIRECTION_NONE)) ||
	        			((Direction == ResourceManager.DIRECTION_RIGHT) && (mPlayer.previousDirection == ResourceManager.DIRECTION_LEFT) && (mPlayer.currentDirection == ResourceManager.DIRECTION_NONE)) ||
	        			((Direction == ResourceManager.DIRECTION_UP) && (mPlayer.previousDirection == ResourceManager.DIRECTION_DOWN) && (mPlayer.currentDirection == ResourceManager.DIRECTION_NONE)) ||
	        			((Direction == ResourceManager.DIRECTION_LEFT) && (mPlayer.previousDirection == ResourceManager.DIRECTION_RIGHT) && (mPlayer.currentDirection == ResourceManager.DIRECTION_NONE))
	        		)
	        	)))
        {
			// A swipe opposite to the current direction stops the player (direction 0) instead of
			// reversing it. previousDirection is recorded so a later reversal can be blocked.
			if (((Direction == ResourceManager.DIRECTION_DOWN) && (mPlayer.currentDirection == ResourceManager.DIRECTION_UP)) ||
				((Direction == ResourceManager.DIRECTION_RIGHT) && (mPlayer.currentDirection == ResourceManager.DIRECTION_LEFT)) ||
				((Direction == ResourceManager.DIRECTION_UP) && (mPlayer.currentDirection == ResourceManager.DIRECTION_DOWN)) ||
				((Direction == ResourceManager.DIRECTION_LEFT) && (mPlayer.currentDirection == ResourceManager.DIRECTION_RIGHT)))
			{
				mPlayer.previousDirection = mPlayer.currentDirection;
				mPlayer.currentDirection = ResourceManager.DIRECTION_NONE;
			}
			else
			{
				mPlayer.previousDirection = mPlayer.currentDirection;
				mPlayer.currentDirection = Direction;
			}
			if (!Settings.getHintStopDone())
				if (mPlayer.currentDirection == ResourceManager.DIRECTION_NONE)
					showHint (ResourceManager.HINT_STOP);
        }
	}
	
	
	@Override
	public void OnExceptionHappened(Throwable Exception,
			HashMap<String, String> params) {
		// Only the first exception per game is reported, until initNewGame clears the flag.
		if (!ExceptionHandled)
		{
			ExceptionHandled = true;
			ErrorReporter.saveHandledException(Tools.getState(mMode, mScore, mLevel, mLivesLeft, mLockedArea, mLastMove, mField, mPlayer, mFlies), Exception, params);
		}
	}
	
	/**
	 * Call this function before attempt to clean a reference to prevent memory leak 
	 */
	public void release()
	{
		synchronized (mSurfaceHolder)
		{
			if (mField!=null)
				mField.release();
			if (mFlies!=null)
				for (BadGuy mFly: mFlies)
					mFly.release();
		}
	}
	
    class MainLoop extends HandlerThread
    {

		private Handler mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case LOST:
					controlLocked = true;
					setMode(LOST);
					soundGameOver = true;
					MainLoop.this.mHandler.sendMessageDelayed(MainLoop.this.mHandler.obtainMessage(UNLOCK), ResourceManager.getLostAnimationDuration());
					break;
				case WON:
					controlLocked = true;
					selectWonString = true;
					setMode(WON);
					soundLevelComplete = true;
					MainLoop.this.mHandler.sendMessageDelayed(MainLoop.this.mHandler.obtainMessage(UNLOCK), ResourceManager.getWonAnimationDuration());
					break;
				case UNLOCK:
					// UNLOCK also ends a death animation: a dead player is restored and loses a
					// life before the controls are released.
					if (!mPlayer.isAlive())
						ResetCompleted();
					controlLocked = false;
					break;
				case SHOW_SCORE_ARTIFACT:
					// The message is ignored if an artefact is already placed.
					if (mScoreArtefactZone < 0)
						showScoreArtefact(true);
					break;
				}
			}
		};

		public MainLoop(String name, int priority) {
			super(name, priority);
		}
		
    	@Override
		public void run() {
    		long loopStartTime = 0;
    		while (!isInterrupted())
    		{
				loopStartTime = System.currentTimeMillis();
				// Busy loop that runs an update only after at least mFrame ms have passed since
				// mLastMove. It never sleeps between frames, and ends when the activity interrupts it
				// at destroy.
				if ((loopStartTime - mLastMove>mFrame))
    	    		update (loopStartTime);
    		}
		}
		
		/**
		 * Centralized update routine for multi-threading
		 * @param time application client time for 'now'
		 */
		private void update (long time)
		{
			updateState (time);
			updateInput (time);
			updatePhysics (time);
			updateAnimations (time);
			updateSound(time);
			updateVideo(time);
		}
		
		/**
		 * General state machine
		 * @param time application client time for 'now'
		 */
		private void updateState (long time)
		{
			if (mMode == RUNNING)
			{
				if (mLockedArea > WIN_AREA)
				{
					// mLockedArea is cleared and the level is raised at once, so this check fires
					// only one WON per capture.
					mHandler.obtainMessage(WON).sendToTarget();
					mLockedArea = 0;
					mLevel++;
				}
				// Lives may reach 0 and play goes on. The game is lost only when the count drops
				// below zero.
				if (mLivesLeft<0)
				{
					// Resetting the level to 1 makes the next initNewGame also reset the score.
					mLevel = 1;
					mHandler.obtainMessage(LOST).sendToTarget();
					// Cleared so that only one LOST is sent
					mLivesLeft = 0;
				}
			}
		}
		
		private void updateInput (long time)
		{
			if ((mMode == RUNNING) && (mNextMove != ResourceManager.DIRECTION_NOTSET))
			{
				mPlayer.currentDirection = mNextMove;
				mNextMove = ResourceManager.DIRECTION_NOTSET;
			}
		}
		
		private void updatePhysics (long time)
		{				
			// Update the Game State: player position and video frame
			if (mMode == RUNNING)
			{
				boolean ResetPlayer = false;
				// The fly tracks are snapshotted after each fly advances by the same elapsed time.
				// The player's new path is then tested against this shared state.
				Hashtable <BadGuy, LinkedList<Integer>> FlyTracksX = new Hashtable <BadGuy, LinkedList<Integer>>();
				Hashtable <BadGuy, LinkedList<Integer>> FlyTracksY = new Hashtable <BadGuy, LinkedList<Integer>>();
				// read the fly positions first to check for intersection 
				for (BadGuy Fly: mFlies)
		        {
					Fly.UpdateState (time - mLastMove);
					FlyTracksX.put(Fly, Fly.TrackX);
					FlyTracksY.put(Fly, Fly.TrackY);
		         }
				
				// check if there is intersection between the path and lines connecting flies
				if (mPlayer.Track.size()>1)
				{
					ResetPlayer = checkFlyPlayerIntersection (FlyTracksX, FlyTracksY); 
					if (ResetPlayer && !Settings.getHintKilledDone())
						showHint (ResourceManager.HINT_KILLED);
				}
				
				// The move is skipped once the player has been hit, so a dead player neither
				// advances nor captures.
				if (!ResetPlayer)
				{
					// First move the player and draw a possible track
					ResetPlayer = !processPlayerMove (time, mPlayer.currentDirection, FlyTracksX, FlyTracksY);
				}
				
				if (ResetPlayer)
				{
					StartReset (time);
				}
				
				// Once the artefact has been visible for its show time, it is hidden again and the
				// hide timer restarts.
				if (mScoreArtefactElapsed>=ResourceManager.getScoreArtefactShowTime())
    				showScoreArtefact (false); // from now

			}
		}
		
		/*
		 * Prepares the Reset:
		 * 1) Start the reset phase: reset Section in the mPlayer structure will guide the animator in this period
		 * 2) Set soundReset flag to trigger the sound buzz
		 * 3) Lock the controls and start the UNLOCK timer that would release them after the fading time
		 */
		
		private void StartReset (long Time)
		{
			controlLocked = true;
			mPlayer.StartReset(Time);
			mLastMove = Time;
			soundReset = true;
			mHandler.sendMessageDelayed(mHandler.obtainMessage(UNLOCK), ResourceManager.getDiedFadingTime());
		}
		
		/*
		 * After the Reset Animation is done the player is restored and loses one Live
		 */
		private void ResetCompleted ()
		{
			mPlayer.EndReset();
			mLivesLeft--;			
		}
		
		
		/*
		 * Checks if mPlayer track intersects any line connecting 2 fly positions
		 */
		private boolean checkFlyPlayerIntersection (Hashtable <BadGuy, LinkedList<Integer>> FlyTracksX, 
				Hashtable <BadGuy, LinkedList<Integer>> FlyTracksY  )
		{
			if ( !mPlayer.isAlive())
				return false;

			// Only flies in the zone of the player's last track point are checked.
			int PlayerZone = mPlayer.Track.getLast().Zone;
			
			for (BadGuy Fly: FlyTracksX.keySet())
			{
				if (Fly.Zone != PlayerZone) // consider Fly that is inside this Zone
					continue;
				
				// for each track connecting two Fly positions
				int PrevFlyTrackX = -1;
				int PrevFlyTrackY = -1;
				for (int i=0; i<FlyTracksX.get(Fly).size(); i++)
				{
					int CurrFlyTrackX = FlyTracksX.get(Fly).get(i);
					int CurrFlyTrackY = FlyTracksY.get(Fly).get(i);
					// -1 marks that no previous fly point exists yet. Each fly segment is tested
					// against every segment of the player's track.
					if (PrevFlyTrackX>=0)
					{
						PointLocation PrevPlayerTrackPoint = null;
						for (PointLocation CurPlayerTrackPoint:mPlayer.Track)
						{
							if (PrevPlayerTrackPoint!=null)
							{
			        			if (Tools.checkIntersection(PrevFlyTrackX, PrevFlyTrackY, 
			        					CurrFlyTrackX, CurrFlyTrackY,
			        					ResourceManager.getBadGuySize (0)/2, PrevPlayerTrackPoint, CurPlayerTrackPoint))
			        			{
			        				return true;
			        			}
							}
							PrevPlayerTrackPoint = CurPlayerTrackPoint;
						}
					}
					PrevFlyTrackX = CurrFlyTrackX;
					PrevFlyTrackY = CurrFlyTrackY;
				}
			}

	        return false;
		}

		/*
		 * Checks if mPlayer path between Start and End intersects any line connecting 2 fly positions
		 */
		private boolean checkFlyPlayerIntersection (Hashtable <BadGuy, LinkedList<Integer>> FlyTracksX, 
				Hashtable <BadGuy, LinkedList<Integer>> FlyTracksY, PointLocation Start, PointLocation End  )
		{
			if ( !mPlayer.isAlive())
				return false;

			// The zone comes from Start, then from End, then from the field between the two
			// points, because border points report a negative zone.
			int PlayerZone = Start.Zone;
			if (PlayerZone<0)
				PlayerZone = End.Zone;
			if (PlayerZone<0)
				PlayerZone = mField.getZoneBetweenPoints(Start, End);

			for (BadGuy Fly: FlyTracksX.keySet())
			{
				if (Fly.Zone != PlayerZone) // consider Fly that is inside this Zone
					continue;

				// for each track connecting two Fly positions
				int PrevFlyTrackX = -1;
				int PrevFlyTrackY = -1;
				for (int i=0; i<FlyTracksX.get(Fly).size(); i++)
				{
					int CurrFlyTrackX = FlyTracksX.get(Fly).get(i);
					int CurrFlyTrackY = FlyTracksY.get(Fly).get(i);
					// Unlike the whole-track check, this test uses > 0, so a previous fly point
					// with X equal to 0 is not used as a segment start.
					if (PrevFlyTrackX>0)
					{
						if (Tools.checkIntersection(PrevFlyTrackX, PrevFlyTrackY, 
		        					CurrFlyTrackX, CurrFlyTrackY,
		        					ResourceManager.getBadGuySize (0)/2, Start, End))
						{
							return true;
						}
					}					
					PrevFlyTrackX = CurrFlyTrackX;
					PrevFlyTrackY = CurrFlyTrackY;
				}
		    }
			return false;					
		}

		/*
		 * Calculates the next point on a path, checks intersection with the flies and with it's own Path.
		 * If intersection is found, returns false so the player is reset.
		 * Adds points to a Track.
		 * If a new border link is created, determines if a fly lies inside the new zone. In case there are 
		 * no flies, locks the zone
		 */
		private boolean processPlayerMove (long Time, int NextMoveDirection, 
				Hashtable <BadGuy, LinkedList<Integer>> FlyTracksX, Hashtable <BadGuy, LinkedList<Integer>> FlyTracksY )
		{
			// First move the player and draw a possible track
			long Elapsed = Time - mLastMove;
			// mLastMove is advanced here, so the next frame measures its elapsed time from this
			// move.
			mLastMove = Time;
			mGameTime += Elapsed;
			if (mLevel>=ResourceManager.getScoreArtefactMinLevel())
				mScoreArtefactElapsed += Elapsed;
			PointLocation Location = mPlayer.GetPosition (Elapsed, NextMoveDirection);
			// The first point cannot intersect anything, so it is only recorded.
			if(mPlayer.Track.size()<1) 
			{
				// This is the first track point, no intersections possible
				mPlayer.SetPosition (Location);
				mPlayer.addNewTrackPoint (Location);
				return true;
			}			
			
			PointLocation LastPoint = mPlayer.Track.getLast();
			// No movement means no new segment, so the intersection checks are skipped.
			if ((Location.X == LastPoint.X) && (Location.Y == LastPoint.Y) )
			{
				// The player didn't move
				return true;
			}
			
			LinkedList<PointLocation> ExtraPoints = mField.processTrackLine(LastPoint, Location);
			// The intermediate points from the field come first, then the target. Each one is
			// checked and added in order.
			ExtraPoints.add(Location);
			
			// Try all the points to find the borderline
			for (PointLocation Point:ExtraPoints)
			{			
				// Place the player to the current position for checking
				mPlayer.SetPosition(Point);

				// If the current track goes over any Fly the player is lost
		        if (checkFlyPlayerIntersection (FlyTracksX, FlyTracksY, LastPoint, Point))
		        {
		        	if (!Settings.getHintKilledDone())
		        		showHint (ResourceManager.HINT_KILLED);
		        	return false;
		        }
			
		        // Crossing its own track the player is lost as well
		        if (checkPathSelfIntersection (Point))
		        {
		        	if (!Settings.getHintDiedDone())
		        		showHint (ResourceManager.HINT_DIED);
		        	return false;
		        }
			
				// Adding new point to the list and checking the result for Zone split
				if (mPlayer.addNewTrackPoint(Point))
				{
					// First, split the Source Zone in two - returns the pointer to the new one
					int NewZone = mField.splitZone (mPlayer.TrackZone, mPlayer.Track);
					
					mPlayer.clearTrack();
					mPlayer.previousDirection = ResourceManager.DIRECTION_NONE;

					// check if the Fly was changing zone and after Zone separation it remains in the same Zone
					boolean hasFliesInOldZone = false;
					boolean hasFliesInNewZone = false;
					for(BadGuy Fly: mFlies) // find Flies in the Target Zone
					{
	            		// Only flies in the zone that was split are reassigned. UpdateZone's
	            		// result says which side of the split each fly ended up on.
	            		if (Fly.Zone == mPlayer.TrackZone)
	            		{
		            		if (Fly.UpdateZone (NewZone))
		            			hasFliesInNewZone = true;
		            		else
		            			hasFliesInOldZone = true;	
		            		
		            		// A failure in one fly's collision update is reported together with
		            		// every fly track and does not stop the move, so the other flies are
		            		// still processed.
		            		try
		            		{
		            			Fly.updateCollision ();
		            		}
		            		catch (Throwable e)
		            		{
								HashMap<String, String> params = new HashMap<String, String>(); 
		        	        	params.put("Time", ""+Time);
		        	        	params.put("NextMoveDirection", ""+NextMoveDirection);
		        				int fly = 0;
		        				for (BadGuy key:FlyTracksX.keySet())
		        				{
		        		        	for (int i=0; i<FlyTracksX.get(key).size(); i++)
		        		        	{
		        		        		params.put("FlyTracksX"+fly+"/"+i, ""+FlyTracksX.get(key).get(i));
		        		        		params.put("FlyTracksY"+fly+"/"+i, ""+FlyTracksY.get(key).get(i));
		        		        	}
		        		        	fly ++;
		        				}
		        	        	OnExceptionHappened(e, params);		        	        	
		            		}

	            		}
					}
					
					// Check if the score artifact was sliced
					if ((mScoreArtefactZone>=0) && (mScoreArtefactZone == mPlayer.TrackZone))
					{
						// The artefact's zone is looked up again after the split, since its point
						// may now lie in NewZone instead of the split source zone.
						mScoreArtefactZone = mField.getLocation(mScoreArtefactX, mScoreArtefactY).Zone;
					}
					
					// Check if new zone does not contain any Fly
					int z = -1;
					// If the old zone kept no fly, it is the one locked. If the new zone also has
					// none, z is overwritten so the new zone wins. z stays -1 only when both zones
					// hold flies.
					if (!hasFliesInOldZone)
						z = mPlayer.TrackZone;
					if (!hasFliesInNewZone)
						z = NewZone;
					if (z >= 0)
					{
						{
							double newLockedArea = mField.lockZone (z);							
							if (mScoreArtefactZone == z)
							{
								mScore += showScore(ResourceManager.getScoreArtefactPoints(), Time, SCORE_ARTIFACT);
								soundArtefactCaptured = true;
								showScoreArtefact (false); // from now
							} 

							if (newLockedArea <= WIN_AREA)
							{
								// Otherwise give points which grow with the square of the newly locked area
								mScore += showScore((int) (Math.pow(newLockedArea - mLockedArea, 2) * 10000), Time, z);															}
							else 
								if (mLockedArea <= WIN_AREA)
								{
									// Give 9 times bigger points for the part of the Locked Area that makes it to and above WIN level.
									// The points would jump as soon as the level reaches WIN_AREA
								mScore += showScore((int) (Math.pow(newLockedArea - mLockedArea, 2)*10000 + 
										Math.pow(newLockedArea - WIN_AREA, 2)*10000 * 9), Time, z);										
							
								}
								else //Give 10 times bigger points
								{									
									// This branch runs only when mLockedArea was already above
									// WIN_AREA.
									mScore += showScore((int) (Math.pow(newLockedArea - mLockedArea, 2)*10000 * 10), Time, z);
								}
															
							mLockedArea = newLockedArea;
							soundZoneCaptured = true;
							if (!Settings.getHintZoneDone())
				        		showHint (ResourceManager.HINT_ZONE);
						}
					}
				}
				
				LastPoint = Point;
				
				// The player lands directly on the BorderLine
				try {
					// Points inside a zone need no stop check.
					if (Point.IsInsideZone())
						continue;

					if (Point.IsOnTheBorder())
					{
						// Player has to stop in case there is a way to the Target Zone and it has no Flies

						if (((mPlayer.currentDirection == ResourceManager.DIRECTION_DOWN) ||
								(mPlayer.currentDirection == ResourceManager.DIRECTION_UP)) &&
								(mField.getPointX (Point.getNextNode1()) == 
								mField.getPointX (Point.getNextNode2())))
						{
							// Player was running up/down over the vertical border, 
							// so we will continue to run the same way
						}
						else
						if (((mPlayer.currentDirection == ResourceManager.DIRECTION_LEFT) ||
								(mPlayer.currentDirection == ResourceManager.DIRECTION_RIGHT)) &&
								(mField.getPointY (Point.getNextNode1()) ==
								mField.getPointY (Point.getNextNode2())))
						{
							// Player was running left/right over the horizontal border, 
							// so we will continue to run the same way
						}
						else
						{
							// Need to stop in case there is a Free zone that player can touch
							ArrayList <Integer> zones = mField.getBorderZones (Point.getNextNode1(), Point.getNextNode2());
							boolean bordersFreeZone = false;
							for (int z : zones)
							{
								if (mField.isFree (z))
									bordersFreeZone = true;
							}
							if (bordersFreeZone)
							{
								// stop the player
								mPlayer.currentDirection = ResourceManager.DIRECTION_NONE;
								return true;							
							}								
						}
					}
					else
						// the Player lands on the node point
						if ((Point.IsNodePoint())) 
						{						
							// Need to stop in case there is a Free zone that player can touch
							// Check all the borders available
							ArrayList <Integer> nodes = mField.getNextNodes(Point.getNode ());
							boolean bordersFreeZone = false;
							for (int n:nodes)
							{						
								if (((mPlayer.currentDirection == ResourceManager.DIRECTION_DOWN) ||
										(mPlayer.currentDirection == ResourceManager.DIRECTION_UP)) &&
										(mField.getPointX(Point.getNode()) == 
										mField.getPointX (n)))
								{
									// Player was running up/down over the vertical border, 
									// we aren't interested in this node 
								}
								else
								if (((mPlayer.currentDirection == ResourceManager.DIRECTION_LEFT) ||
										(mPlayer.currentDirection == ResourceManager.DIRECTION_RIGHT)) &&
										(mField.getPointY (Point.getNode()) ==
										mField.getPointY (n)))
								{
									// Player was running left/right over the horizontal border, 
									// so we will continue to run the same way
								}
								else
								{
									// Need to stop in case there is a Free zone that player can touch
									ArrayList <Integer> zones = mField.getBorderZones(Point.getNode(), n);
									for (int z : zones)
									{
										if (mField.isFree (z))
											bordersFreeZone = true;
									}
									if (bordersFreeZone)
										break;
								}
							}
							if (bordersFreeZone)
							{
								// stop the player
								mPlayer.currentDirection = ResourceManager.DIRECTION_NONE;
								return true;							
							}
						} 				
				}
				catch (Throwable e)
				{
					HashMap<String, String> params = new HashMap<String, String>(); 
		        	params.put("Node11", ""+Point.Node11);
		        	params.put("Node12", ""+Point.Node12);
		        	params.put("Node21", ""+Point.Node21);
		        	params.put("Node22", ""+Point.Node22);
		        	params.put("Parameter", ""+Point.Parameter);
		        	params.put("X", ""+Point.X);
		        	params.put("Y", ""+Point.Y);
		        	params.put("StartZone", ""+Point.Zone);
		        	OnExceptionHappened(new Exception ("Failed to stop on the border", e), params);		        	        	
				}
			}
			return true;
		}
		
		
		/**
		 * checks if the path to the new Point crosses the player's track 
		 * @param NewPoint the point the player is about to move
		 * @return true if the path intersects its own track, false otherwise
		 */
		private boolean checkPathSelfIntersection(PointLocation NewPoint)
		{
			if ( !mPlayer.isAlive())
				return false;
			
			PointLocation LastPoint = mPlayer.Track.getLast ();
			PointLocation StartPoint = null; 
			for (PointLocation EndPoint: mPlayer.Track)
			{
				if (StartPoint == null)
				{
					StartPoint = EndPoint;
					continue;
				}
				else
				{
					// The new segment runs from the last track point to NewPoint and is tested
					// against every earlier segment. The last segment shares LastPoint with it.
					if (Tools.checkIntersection(NewPoint, LastPoint, StartPoint, EndPoint))
					{
						return true;
					}
					StartPoint = EndPoint;
				}
			}
			return false;
		}

		
		private void updateAnimations(long time)
		{
			if (mPlayer != null)
    			mPlayer.SelectAnimations (time);
			if (mFlies != null)
			{
				int i = 0;
				for (BadGuy Fly: mFlies)
				{
					i++;
    				if (Fly != null)
    					Fly.SelectAnimations (time, i);
				}
    		}
		}
		
		private boolean soundTheme = false; ///< Set to TRUE to play splash sound
		private boolean soundMovingOn = false; ///< Set to TRUE to play sound of Moving
		private int soundMovingOnID = 0; ///< Stream ID of the sound of Moving
		private boolean soundGameOver = false; ///< Set to TRUE to play sound of Game Over
		private boolean soundReset = false; ///< Set to TRUE to play reset sound when mPlayer Died
		private boolean soundLevelComplete = false; ///< Set to TRUE to level complete sound
        private boolean soundZoneCaptured = false; ///< Set to TRUE to zone complete sound
        private boolean soundArtefactCaptured = false; ///< Set to TRUE to play score artefact captured sound
        private boolean soundArtefactExpires = false; ///< Set to TRUE to play score artefact expired sound
        private boolean soundScoreArtefactAppears = false; ///< Set to TRUE to play score artefact appearing sound

		private void updateSound(long time)
		{
			
			if (!soundTheme && (mMode == WON))
				soundTheme = true;
			if (soundTheme && (mMode == RUNNING))
			{
				SoundManager.playSound(SoundManager.GAME_THEME,0);
				soundTheme = false;
			}
			
			// In case of game over - play sound and revert it to Initial mode
			if (soundGameOver )
			{
				SoundManager.stopAllSounds();
				SoundManager.playSound(SoundManager.GAME_OVER,1);
				soundGameOver = false;
				soundReset = false;
			}
			else
			{
	
				if ( soundReset )
				{
					SoundManager.playSound(SoundManager.HERO_DIES,1);
					soundReset = false;
					SoundManager.stopStream(soundMovingOnID);
					soundMovingOn = false;
				}
			
				if (soundLevelComplete)
				{
					SoundManager.stopAllSounds();
					SoundManager.playSound(SoundManager.LEVEL_COMPLETE,1);
					soundLevelComplete = false;
					SoundManager.stopStream(soundMovingOnID);
					soundMovingOn = false;
				}
				
				if (soundArtefactCaptured)
				{
					SoundManager.playSound(SoundManager.ARTEFACT_COLLECTED,1);
					VibratorManager.vibrate (100);
					soundArtefactCaptured = false;
					// An artefact capture also clears the zone sound, so only the artefact sound
					// plays for that lock.
					soundZoneCaptured = false;
				}
				if (soundArtefactExpires)
				{
					SoundManager.playSound(SoundManager.ARTEFACT_EXPIRED,1);
					VibratorManager.vibrate (10);
					soundArtefactExpires = false;
				}
				if (soundZoneCaptured)
				{
					SoundManager.playSound(SoundManager.ZONE_CAPTURED,1);
					VibratorManager.vibrate (100);
					soundZoneCaptured = false;
					
				}
				if (soundScoreArtefactAppears)
				{
					SoundManager.playSound(SoundManager.SCORE_ARTIFACT,1);
					VibratorManager.vibrate (10);
					soundScoreArtefactAppears = false;
				}
				if (soundMovingOn && (mPlayer.currentDirection == ResourceManager.DIRECTION_NONE))
				{
					SoundManager.stopStream(soundMovingOnID);
					soundMovingOn = false;
				}
				if (!soundMovingOn && (mPlayer.currentDirection != ResourceManager.DIRECTION_NONE))
				{
					soundMovingOnID = SoundManager.playGoodGuySound();
					soundMovingOn = true;
				}
			
				//Processing sound of the Bad Guys
				if (mFlies != null)
				{
					int i = 0;
					for (BadGuy Fly: mFlies)
					{
						i++;
						// Only the first getMaxBadGuySounds flies get sound. The early return also
						// skips the rest of this method.
						if (i>ResourceManager.getMaxBadGuySounds())
							return;
		    			if (Fly != null)
		    			{
		    				SoundManager.playBadGuySound (i, Fly.SpeedUp, time);
		    			}
					}
	    		}
			}
		}
	
		/**
		 * Everything that is related to video 
		 * @param time application client time for 'now'
		 */
		private void updateVideo(long time)
		{

        Canvas c = null;
        try
        {
            c = mSurfaceHolder.lockCanvas(null);
            // Wait until the surface is available, or the loop is ended
            while (c == null && !isInterrupted())
            {
                try
                {
                    Thread.sleep (mFrame);

                }
                catch (InterruptedException e)
                {
                	interrupt();
                }
                c = mSurfaceHolder.lockCanvas(null);
            }
            synchronized (mSurfaceHolder)
            {
                DrawCanvas(c, time);                        
            }
        }
        finally
        {
            if (c != null)
            {
                // The canvas is always posted back once locked, even if drawing throws.
                mSurfaceHolder.unlockCanvasAndPost(c);

            }

        }

        }
		
		/**
		 * Updates main Canvas while game is in process
		 * @param canvas
		 */
		private void DrawCanvas(Canvas canvas, long Time) 
		{
			// First draw the FIELD - this is the background rectangle
			if (mField!=null)
				mField.DrawZones(canvas, ResourceManager.getFieldOffset_Left(), ResourceManager.getFieldOffset_Top());
			
			// Draw background
			Bitmap b = BitmapManager.getBackground (0, Time);
			canvas.drawBitmap(b, 0, 0, null);
			
			// Draw the Score
			drawScore (canvas);
			
			// Draw the Borders
			if (mField!=null)
				mField.DrawBorders(canvas, ResourceManager.getFieldOffset_Left(), ResourceManager.getFieldOffset_Top());
			
			// Draw background - foreground
			b = BitmapManager.getDecorations1 (0, Time);
			if (b != null)
				canvas.drawBitmap(b, BitmapManager.getDecorations1Position (0, Time), null);
			
			if (mScoreArtefactZone>=0)
			{
				if (!isScoreArtifactShown )
				{
					isScoreArtifactShown = true;
					soundScoreArtefactAppears = true;
					if (!Settings.getHintScoreArtefactDone())
		        		showHint (ResourceManager.HINT_SCORE_ARTIFACT);
				}
				b = BitmapManager.getScoreArtefactImage (mScoreArtefactHue, Time);
				int scoreArtifactHalfSize = b.getWidth()/2;
				canvas.drawBitmap(b, mScoreArtefactX + ResourceManager.getFieldOffset_Left() - scoreArtifactHalfSize, 
						mScoreArtefactY + ResourceManager.getFieldOffset_Top() - scoreArtifactHalfSize, null);
			}
			else
				if (isScoreArtifactShown)
				{
					isScoreArtifactShown = false;
					soundArtefactExpires = true;
				}
			
			// Draw the mPlayer
			if (mPlayer!=null)
			{
				mPlayer.Draw(canvas, ResourceManager.getFieldOffset_Left(), ResourceManager.getFieldOffset_Top());
			}
			
			// Draw the Flies
			if (mFlies!=null)
			{
				for (BadGuy Fly: mFlies)
				{
    				if (Fly != null)
    					Fly.Draw (canvas, ResourceManager.getFieldOffset_Left(), ResourceManager.getFieldOffset_Top());
				}
			}
			drawScorePopup (canvas, Time);
			drawHint (canvas);
            b = BitmapManager.getDecorations2 (0, Time);
            if (b != null)
            	canvas.drawBitmap(b, BitmapManager.getDecorations2Position (0, Time), null);
			
            drawStatus(canvas);
            
            b = BitmapManager.getArtefactsImage (0, Time);
            if (b != null)
            	canvas.drawBitmap(b, BitmapManager.getArtefactsPosition (), BitmapManager.paint);
            
            drawLives(canvas, Time);
            
            b = BitmapManager.getDecorations3 (0, Time);
            if (b != null)
            	canvas.drawBitmap(b, BitmapManager.getDecorations3Position (0, Time), null);

		}
		
		private ArrayList <Integer> scoreValues = new ArrayList<Integer>();
		private ArrayList <Long> scoreTimes = new ArrayList<Long>();
		private ArrayList <Integer> scoreX = new ArrayList<Integer>();
		private ArrayList <Integer> scoreY = new ArrayList<Integer>();
		
        /**
         * == Score handling
         * Shows score and returns the same score
         * @param score
         * @param time when the score happened
         * @return score
         */
        private int showScore (int score, long time, int Object)
        {

            scoreValues.add (score);
            scoreTimes.add (time);
            switch (Object)
            {
            case SCORE_ARTIFACT:
                scoreX.add (mScoreArtefactX);
                scoreY.add (mScoreArtefactY);
            	break;
            default:
                scoreX.add (mField.getZoneCentreX (Object));
                scoreY.add (mField.getZoneCentreY (Object));
            	break;
            }
            return score;
        }
        
        /**
         * Draws score popup over the screen
         * @param canvas
         * @param Time
         */
        private void drawScorePopup (Canvas canvas, long Time)
        {
            Paint p = ResourceManager.getScorePopupPaint();
            int d = ResourceManager.getScorePopupAnimation();
            int l = ResourceManager.getScorePopupLength();
            for (int i = 0; i < scoreValues.size();i++)
            {
                long s = scoreTimes.get(i);
                long e = Time - s;
                if (e>d)
                {
                    // The four parallel lists are removed at the same index so that value, time
                    // and position stay aligned. The index is stepped back so the element shifted
                    // into slot i is not skipped.
                    scoreValues.remove (i);
                    scoreTimes.remove (i);
                    scoreX.remove (i);
                    scoreY.remove (i);
                    i--;
                }
                else
                {
                    // Alpha fades quadratically with age e over duration d. With d = 1000 and e =
                    // 500, alpha = 255 * (1 - 0.25) = 191; at e = d it reaches 0. The popup also
                    // rises by l*e/d pixels.
                    p.setAlpha ((int) (255*(1-((float) (e*e))/(d*d))));
                    canvas.drawText ("+"+scoreValues.get(i), scoreX.get (i) + ResourceManager.getFieldOffset_Left(), scoreY.get(i) + ResourceManager.getFieldOffset_Top() - (float) l*e/d, p);
                }
            }
        }
        
        private boolean isScoreArtifactShown = false; // yes, it wasn't shown yet


		private void drawHint(Canvas canvas) {

			if (mMode != HINT) 
				return;
			String str = ResourceManager.getHint(mHint);
			
			if (str == null)
				return;
			
			int screenWidth = ResourceManager.getHintWidth(); 

			int line = 0;

			int l = 0;
			float textWidth = 0;
			int Y = 0;
			int X = 0;


			Paint p = ResourceManager.getHintPaint();
	
			PointLocation playerPosition = mPlayer.Track.getLast();
			
			X = BitmapManager.getHintCentreH(playerPosition);
			Y = BitmapManager.getHintTopV(playerPosition);
			Bitmap b = BitmapManager.getHintImage (playerPosition);
			if (b!=null)
				canvas.drawBitmap(b, 
						ResourceManager.getFieldOffset_Left(), ResourceManager.getFieldOffset_Top(), 
						BitmapManager.paint);
			while (str.length() > 0)
			{
				// In the text, "|" marks a line break and "||" adds an extra blank line. Each line
				// is wrapped at the last space that fits the width, estimated in proportion to its
				// measured width.
				if (str.startsWith("||"))
				{
					str = str.substring(1);
					line++;
				}
				if (str.startsWith("|"))
					str = str.substring(1);

				textWidth = p.measureText(str);
				l = str.indexOf("|");
				if (l<0)
					l = str.length();
				else
					textWidth  = p.measureText(str.substring(0, l));
				if (textWidth > screenWidth)
					l = str.lastIndexOf(" ", (int) (str.length() * screenWidth / textWidth));
				if (l < 0)
					l = str.indexOf(" ");

				if (l < 0)
					l = str.length();
				canvas.drawText(
						str.substring(0, l),
						ResourceManager.getFieldOffset_Left()+ X,
						ResourceManager.getFieldOffset_Top() + Y + line * p.getTextSize(), p);
				line++;
				str = str.substring(l);
			}
		}

		private boolean selectWonString = false; ///< Set to TRUE to pick a new random "won" message
		private String stringWon = r.getString(R.string.status_won_0);

		private void drawStatus(Canvas canvas) 
		{
			String str = "";
			switch (mMode)
			{
			case PAUSE:
				str = r.getString(R.string.status_paused);
				break;
			case WON:
				if (selectWonString)
				{
					selectWonString = false;
					Random rd = new Random ();
					int choices = 6;
					// Games shorter than 120 s leave out the last won message.
					if (mGameTime<120000)
						choices--;
					
					switch (rd.nextInt(choices))
					{
					case 0:
						stringWon = r.getString(R.string.status_won_0);
						break;
					case 1:
						stringWon = r.getString(R.string.status_won_1);
						break;
					case 2:
						stringWon = r.getString(R.string.status_won_2);
						break;
					case 3:
						stringWon = r.getString(R.string.status_won_3);
						break;
					case 4:
						stringWon = r.getString(R.string.status_won_4);
						break;
					case 5:
						stringWon = r.getString(R.string.status_won_5);
						break;
					}
				}
				str = stringWon;
				if (!controlLocked)
					str += r.getString(R.string.status_won_suffix);
				break;
			case LOST:
				str = r.getString(R.string.status_lost);
				if (!controlLocked)
					str += r.getString(R.string.status_lost_suffix);
				break;
			}
			
			int screenWidth = ResourceManager.getFieldWidth(); 

			int line = 0;

			int l = 0;
			float textWidth = 0;


			Paint p = ResourceManager.getStatusPaint();
			while (str.length() > 0)
			{
				if (str.startsWith("||"))
				{
					str = str.substring(1);
					line++;
				}
				if (str.startsWith("|"))
					str = str.substring(1);

				textWidth = p.measureText(str);
				l = str.indexOf("|");
				if (l<0)
					l = str.length();
				else
					textWidth  = p.measureText(str.substring(0, l));
				if (textWidth > screenWidth)
					l = str.lastIndexOf(" ", (int) (str.length() * screenWidth / textWidth));
				if (l < 0)
					l = str.indexOf(" ");

				if (l < 0)
					l = str.length();
				canvas.drawText(
						str.substring(0, l),
						ResourceManager.getScreenWidth() / 2,
						ResourceManager.getFieldHeight() / 2 + ResourceManager.getFieldOffset_Top() - (2-line) * p.getTextSize(), p);
				line++;
				str = str.substring(l);
			}
		}

		/**
		 * Draw score in the upper part of the screen
		 * @param canvas
		 */
		private void drawScore(Canvas canvas) 
		{
			canvas.drawText(
					""+ mScore,
					ResourceManager.getScreenWidth() / 2,
					ResourceManager.getScoreOffset_Top(), ResourceManager.getScorePaint());
		
		}
		
		/**
		 * Draws Lives in the lower part of the screen
		 * @param canvas
		 */
		private void drawLives(Canvas canvas, long Time)
		{
            for (int i = 0; i < LIVES_PER_LEVEL; i++)
            {
                // One icon is drawn per remaining life, capped at LIVES_PER_LEVEL.
                if (mLivesLeft > i)
                {
                	canvas.drawBitmap(BitmapManager.getLivesImage(i, Time), BitmapManager.getLivesPosition (i, Time), BitmapManager.paint);
                }
            }
		}
		
    }
  
}
