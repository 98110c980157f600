/*
 * Process-wide holder for screen geometry, game tuning values, paints, credentials and resource
 * lookups, reached from other classes through static methods. init stores one concrete subclass
 * instance together with the Resources, AssetManager and screen size, then calls that subclass's
 * initScreen; later init calls are ignored. Every static getter goes through getInstance and
 * either reads a field or delegates to an abstract _ins method, so sizes, speeds, hints, button
 * styling and the ad view are supplied by the subclass. init must run before any getter, since
 * until then the instance is null.
 */
package com.brinetra.divide.game;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brinetra.utils.AdView;

public abstract class ResourceManager {
	/**
	 * The single shared instance, set once by init and read by every static getter.
	 */
	protected static ResourceManager resourceManager;
	
	protected Resources resources;
	protected AssetManager assetManager;

	/**
	 * Hint identifiers passed to getHint, which leaves their text to the subclass's getHint_ins.
	 */
	public static final int HINT_HI = 0;
	public static final int HINT_MOVE = 1;
	public static final int HINT_STOP = 2;
	public static final int HINT_KILLED = 3;
	public static final int HINT_DIED = 4;
	public static final int HINT_ZONE = 5;
	public static final int HINT_SCORE_ARTIFACT = 6;
	public static final int HINT_TICKLISH = 7;

	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = 2;
	public static final int DIRECTION_LEFT = 3;
	public static final int DIRECTION_RIGHT = 4;
	/**
	 * DIRECTION_NOTSET is -1 so an unset direction can be told apart from DIRECTION_NONE, which is
	 * 0.
	 */
	public static final int DIRECTION_NOTSET = -1;

	/**
	 * These credentials and most of the layout, timing and size fields below are never assigned in
	 * this class, so they hold Java defaults (null or 0) until the subclass sets them.
	 */
	protected String mAppName;
	protected String mAppKey;
	protected String mAppSecret;
	protected String mAppID;
	protected String mLeaderoardID;
	protected String mSiteID;
	protected String mAPIkey;

	protected int mWonAnimationDuration;
	protected int mLostAnimationDuration;

	protected int mMenuFontSize;
	protected int colorMenuFont;

	protected int mStatusFontSize;
	protected int colorStatusFont;
	
	/**
	 * Paints are created here once and handed out as the same objects on every call, so a style
	 * change made by one caller is seen by all the others.
	 */
	protected Paint mStatusPaint = new Paint();

	protected int mScoreFontSize;
	protected int colorScoreFont;

	protected int mHintFontSize;
	protected int colorHintFont;

	protected int mHintWidth;

	protected int mScore_Offset_Top;

	protected int mField_Offset_Top;

	protected int mField_Offset_Left;

	protected int mField_Offset_Right;

	protected int mField_Offset_Bottom;

	protected int mField_Border_Width;

	protected int startX;

	protected int startY;

	/**
	 * Indexed by getLivePositionX and getLivePositionY; an index beyond what the subclass
	 * allocated throws ArrayIndexOutOfBoundsException, and a null array throws
	 * NullPointerException.
	 */
	protected int[] mLivesPosX;

	protected int[] mLivesPosY;

	protected int mScreen_Width;
	protected int mScreen_Height;
	protected int mScreen_Density;

	protected int mField_Width;
	protected int mField_Height;

	protected int mDiedAnimationDuration;

	protected int mDiedFadingTime;
	
	protected Typeface Font;
	
	protected Paint mScorePaint = new Paint();

	protected Paint mScorePopupPaint = new Paint();

	protected Paint mHintPaint = new Paint();
	
	protected int mScoreArtefactMinLevel;
	protected int mScoreArtefactShowTime;
	protected int mScoreArtefactHideTime;
	protected int mScoreArtefactPoints;
	protected int mScorePopupAnimation;
	protected int mScorePopupLength;
	
	protected int mMaxBadGuySounds;
	
	/**
	 * Set under isInitialisedLock, and only after initScreen has returned.
	 */
	private static boolean isInitialised = false;
	private static final Object isInitialisedLock = new Object();
	
	public static void init(ResourceManager instance, Resources resources, AssetManager assetManager, int screen_Width,
			int screen_Height, int density) {
		
		// The lock makes concurrent first calls run initScreen once; only the first call's
		// instance, resources and screen size are kept, and later calls change nothing even with
		// different arguments.
		synchronized (isInitialisedLock) {
			if (!isInitialised) {
				resourceManager = instance;
				// Resources, AssetManager and screen size are stored before initScreen so the
				// subclass can use them to derive its layout.
				resourceManager.resources = resources;
				resourceManager.assetManager = assetManager;				
				resourceManager.mScreen_Width = screen_Width;
				resourceManager.mScreen_Height = screen_Height;
				resourceManager.mScreen_Density = density;
				resourceManager.initScreen();
				isInitialised = true;  
			}
		}
	}

	protected abstract void initScreen();
	
	/**
	 * isInitialised is read here without the lock first, then again under it.
	 */
	protected static ResourceManager getInstance() {
		// there such a unique case when initScreen() is called outside of init(),
		// we shouldn't normally fall here
		if(!isInitialised && resourceManager != null) {
			// Taking the lock makes a caller that raced an init in progress wait for it; the
			// second isInitialised check then skips initScreen once init has finished running it.
			synchronized (isInitialisedLock) {
				if (!isInitialised)
					resourceManager.initScreen();
			}
		}
		
		// Returns null before init has stored an instance, so any static getter called that early
		// throws NullPointerException.
		return resourceManager;
	}

	public static Drawable getDrawable(int pointer) {
		return getInstance().resources.getDrawable(pointer);
	}

	public static Bitmap getBitmap(int pointer) {
		return BitmapFactory.decodeResource(getInstance().resources, pointer);
	}

	public static int getColor(int pointer) {
		return getInstance().resources.getColor(pointer);
	}

	public static int getDimensionPixelSize(int pointer) {
		return getInstance().resources.getDimensionPixelSize(pointer);
	}

	public static String getString(int pointer) {
		return getInstance().resources.getString(pointer);
	}

	public static float getFloat(int pointer) {
		// The value is kept as a string resource and parsed here; text that is not a number throws
		// NumberFormatException.
		return Float.parseFloat(getInstance().resources.getString(pointer));
	}

	protected abstract float getGoodGuySpeed_ins();

	protected abstract int getGoodGuySize_ins();

	protected abstract float getBadGuySpeedUp_ins();

	protected abstract int getBadGuySize_ins(int State);

	/**
	 * Speeds and sizes are asked of the subclass on each call rather than read from stored fields;
	 * getBadGuySize passes its State straight through.
	 */
	public static float getGoodGuySpeed() {
		return getInstance().getGoodGuySpeed_ins();
	}

	public static int getGoodGuySize() {
		return getInstance().getGoodGuySize_ins();
	}

	public static float getBadGuySpeedUp() {
		return getInstance().getBadGuySpeedUp_ins();
	}

	public static int getBadGuySize(int State) {
		return getInstance().getBadGuySize_ins(State);
	}
	
	public static int getMaxBadGuySounds() {
		return getInstance().mMaxBadGuySounds;
	}

	public static int getScreenWidth() {
		return getInstance().mScreen_Width;
	}

	public static int getScreenHeight() {
		return getInstance().mScreen_Height;
	}

	public static int getScreenDensity() {
		return getInstance().mScreen_Density;
	}

	public static int getFieldWidth() {
		return getInstance().mField_Width;
	}

	public static int getFieldHeight() {
		return getInstance().mField_Height;
	}

	public static int getFieldOffset_Left() {
		return getInstance().mField_Offset_Left;
	}

	public static int getFieldOffset_Top() {
		return getInstance().mField_Offset_Top;
	}

	public static int getFieldOffset_Bottom() {
		return getInstance().mField_Offset_Bottom;
	}

	public static int getFieldBorderWidth() {
		return getInstance().mField_Border_Width;
	}

	public static int getStartX() {
		return getInstance().startX;
	}

	public static int getStartY() {
		return getInstance().startY;
	}

	public static int getLivePositionX(int i) {
		return getInstance().mLivesPosX[i];
	}

	public static int getLivePositionY(int i) {
		return getInstance().mLivesPosY[i];
	}


	public static int getScoreOffset_Top() {
		return getInstance().mScore_Offset_Top;
	}
	
	public static Paint getScorePaint() {

		return getInstance().mScorePaint;
	}

	public static Paint getScorePopupPaint() {

		return getInstance().mScorePopupPaint;
	}

	public static Paint getStatusPaint() {

		return getInstance().mStatusPaint;
	}
	
	public static Paint getHintPaint() {

		return getInstance().mHintPaint;
	}
	
	public static int getScoreArtefactMinLevel() {

		return getInstance().mScoreArtefactMinLevel;
	}

	public static int getScoreArtefactShowTime() {

		return getInstance().mScoreArtefactShowTime;
	}

	public static int getScoreArtefactHideTime() {

		return getInstance().mScoreArtefactHideTime;
	}

	public static int getScoreArtefactPoints() {

		return getInstance().mScoreArtefactPoints;
	}

	/**
	 * Two overloads exist because ImageButton is not a Button subclass; Java picks the one
	 * matching the argument's static type, and each forwards to the matching abstract _ins method.
	 */
	public static void setMenuButtonStyle(RelativeLayout Layout, Button Button, boolean Pressed) {
		
		getInstance().setMenuButtonStyle_ins(Layout, Button, Pressed);
	}
	
	protected abstract void setMenuButtonStyle_ins(RelativeLayout Layout, Button Button, boolean Pressed);

	public static void setMenuButtonStyle(RelativeLayout Layout, ImageButton Button, boolean Pressed) {
		
		getInstance().setMenuButtonStyle_ins(Layout, Button, Pressed);
	}
	
	protected abstract void setMenuButtonStyle_ins(RelativeLayout Layout, ImageButton Button, boolean Pressed);

	public static void setMenuToggleButtonStyle(RelativeLayout Layout, ToggleButton Button, boolean Pressed) {
		
		getInstance().setMenuToggleButtonStyle_ins(Layout, Button, Pressed);
	}
	
	protected abstract void setMenuToggleButtonStyle_ins(RelativeLayout Layout, ToggleButton Button, boolean Pressed);

	/**
	 * Each call asks the subclass for an ad view for the given activity; both the menu and game
	 * screens add the result to their layout and release it when destroyed.
	 */
	public static AdView getAdView(Activity activity) {

		return getInstance().getAdView_ins(activity);
	}
	
	protected abstract AdView getAdView_ins(Activity activity);

	/**
	 * mAdViewHeight is declared further down and, like the other sizes, stays 0 unless the
	 * subclass assigns it; both screens use it as the banner's layout height.
	 */
	public static int getAdViewHeight() {

		return getInstance().mAdViewHeight;
	}

	public static String getAppName() {

		return getInstance().mAppName;
	}

	public static String getAppKey() {

		return getInstance().mAppKey;
	}

	public static String getAppSecret() {

		return getInstance().mAppSecret;
	}

	public static String getAppID() {

		return getInstance().mAppID;
	}

	public static String getLeaderboardID() {

		return getInstance().mLeaderoardID;
	}

	public static String getSiteID() {

		return getInstance().mSiteID;
	}
	
	/**
	 * Used as the key for the FlurryAgent session that both activities open in onStart.
	 */
	public static String getAPIkey()
	{
		return getInstance().mAPIkey;
	}
	
	protected int mAdViewHeight;

	public static String getHint(int ID) {
		
		return getInstance().getHint_ins(ID);
	}
	
	protected abstract String getHint_ins(int ID);

	public static int getHintWidth() {

		return getInstance().mHintWidth;
	}


	/**
	 * Durations are returned exactly as the subclass stored them; nothing here converts units.
	 */
	public static int getLostAnimationDuration() {
		return getInstance().mLostAnimationDuration;
	}

	public static int getWonAnimationDuration() {

		return getInstance().mWonAnimationDuration;
	}

	public static int getDiedFadingTime() {

		return getInstance().mDiedFadingTime;
	}
	public static int getDiedAnimationDuration() {

		return getInstance().mDiedAnimationDuration;
	}

	public static int getScorePopupAnimation() {

		return getInstance().mScorePopupAnimation;
	}
	
	public static int getScorePopupLength() {

		return getInstance().mScorePopupLength;
	}
	
}
