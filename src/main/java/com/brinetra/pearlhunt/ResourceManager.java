/*
 * Supplies this game's numbers, strings, paints and menu-button layouts to the shared game
 * framework by overriding its hook methods, reading nearly every value from Android resources.
 * initScreen derives the playing-field rectangle from the inherited screen size fields, so those
 * must already be set when it runs, and then fills the paint and timing fields the framework draws
 * with. The speed getter depends on the field size computed there, so it is only meaningful after
 * initScreen. Each menu styling call builds fresh layout parameters, picks margins by button id
 * and pushes them to the parent layout.
 */
package com.brinetra.pearlhunt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.brinetra.utils.AdView;

/**
 * Singleton
 * 
 *
 */
public class ResourceManager extends com.brinetra.divide.game.ResourceManager
{		
	/*
	 * Speed
	 */
	@Override
	public float getGoodGuySpeed_ins(){
		// The factor is re-read and parsed on every call, and Float.parseFloat throws
		// NumberFormatException if the resource text is not a number.
		float goodGuySpeedUp = Float.parseFloat(resources.getString(R.string.good_guy_speed));
		float fieldSize = getFieldWidth() + getFieldHeight();
		
		// Speed scales with the field's width plus height, so larger screens move at the same
		// visual pace; for a factor of 1.0 on a 440 by 330 field the result is 1.0 * 770 / 2000 =
		// 0.385.
		return goodGuySpeedUp * fieldSize / 2000f;
	}
	
	@Override
	public float getBadGuySpeedUp_ins(){
		// Unlike the good guy speed, this factor is returned as parsed, with no scaling by field
		// size.
		return Float.parseFloat(resources.getString(R.string.bad_guy_speed_up));
	}
	
	/*
	 * Clues
	 */
	@Override
	protected String getHint_ins(int number){
		// Stays null for any number not matched by a case, so callers get null for unknown hint
		// codes.
		String hint = null;
		switch (number)
        {
			case HINT_HI: hint = getString(R.string.hint_hi); break;
			case HINT_MOVE: hint = getString(R.string.hint_move); break;
			case HINT_STOP: hint = getString(R.string.hint_stop); break;
			case HINT_KILLED: hint = getString(R.string.hint_killed); break;
			case HINT_DIED: hint = getString(R.string.hint_died); break;
			case HINT_ZONE: hint = getString(R.string.hint_zone); break;
			case HINT_SCORE_ARTIFACT: hint = getString(R.string.hint_score_artifact); break;			
			case HINT_TICKLISH: hint = getString(R.string.hint_ticklish); break;
		}
		
		return hint;
	}	
	
	/*
	 * UI
	 */
	@Override
	protected void initScreen(){		
		mAdViewHeight = resources.getDimensionPixelSize(R.dimen.ads_height);
		
		// Application name and service identifiers are copied from string resources into inherited
		// fields for use by other parts of the framework.
		mAppName = resources.getString(R.string.app_name);
		mAppKey = resources.getString(R.string.openfeint_key);
		mAppSecret = resources.getString(R.string.openfeint_secret);
		mAppID = resources.getString(R.string.openfeint_id);
		mLeaderoardID = resources.getString(R.string.openfeint_leaderboard_id);
		mSiteID = resources.getString(R.string.inmob_site_id);
		mAPIkey = resources.getString(R.string.flurry_api_key);
		
		mField_Offset_Left = resources.getDimensionPixelOffset(R.dimen.field_offset_side);
		// The field is centred horizontally by mirroring the left offset.
		mField_Offset_Right = mField_Offset_Left;
		// For a 480 pixel screen with a 20 pixel side offset, the field is 480 - 20 - 20 = 440
		// pixels wide.
		mField_Width = mScreen_Width - mField_Offset_Left - mField_Offset_Right;
		// Height follows width by the configured ratio, truncated to int; a 440 wide field with
		// ratio 0.75 is 330 high.
		mField_Height = (int)(mField_Width * Float.parseFloat(resources.getString(R.string.field_ratio)));
		mField_Offset_Top = resources.getDimensionPixelOffset(R.dimen.field_offset_top);
		// The bottom offset is whatever screen height remains, so it turns negative when the top
		// offset plus field height exceed the screen.
		mField_Offset_Bottom = mScreen_Height - mField_Offset_Top - mField_Height;
		mField_Border_Width = resources.getDimensionPixelOffset(R.dimen.field_border_width);
		
		// The start fraction applies only to the area inside the border; with border 5, width 440
		// and fraction 0.5 this gives 5 + 430 * 0.5 = 220.
		startX = (int)(mField_Border_Width + (mField_Width - mField_Border_Width * 2) * Float.parseFloat(resources.getString(R.string.good_guy_start_x)));
		startY = (int)(mField_Border_Width + (mField_Height - mField_Border_Width * 2) * Float.parseFloat(resources.getString(R.string.good_guy_start_y)));
		
		mScore_Offset_Top = resources.getDimensionPixelOffset(R.dimen.score_offset);

		// Integer.parseInt throws NumberFormatException if any of these resource strings is not a
		// whole number.
		mScoreArtefactMinLevel = Integer.parseInt(resources.getString(R.string.score_artefact_min_level));
		mScoreArtefactShowTime = Integer.parseInt(resources.getString(R.string.score_artefact_show_ms));
		mScoreArtefactHideTime = Integer.parseInt(resources.getString(R.string.score_artefact_hide_ms));
		mScoreArtefactPoints = Integer.parseInt(resources.getString(R.string.score_artefact_points));
		/*
		 * Lives
		 */
		String[] res = resources.getStringArray(R.array.lives_x);
		// One position is kept per array entry, each fraction scaled to pixels and truncated; a
		// fraction of 0.1 on a 480 pixel screen gives 48.
		mLivesPosX = new int[res.length];
		for (int i = 0; i < res.length; i++) {
			mLivesPosX[i] = (int)(mScreen_Width * Float.parseFloat(res[i]));	
		}
		
		res = resources.getStringArray(R.array.lives_y);
		mLivesPosY = new int[res.length];
		for (int i = 0; i < res.length; i++) {
			mLivesPosY[i] = (int)(mScreen_Width * Float.parseFloat(res[i]));	
		}
		
		/*
		 * Fonts-n-colours
		 */
		Font = Typeface.createFromAsset(assetManager, "ITCUnderscriptCom.ttf");
		// The score paint is configured first because the popup, status and hint paints copy it
		// below.
		mScorePaint.setColor(resources.getColor(R.color.score_text));
		mScorePaint.setStyle(Paint.Style.FILL);
		mScorePaint.setTextAlign(Paint.Align.CENTER);
		mScorePaint.setTextSize(resources.getDimensionPixelSize(R.dimen.score_font_size));
		mScorePaint.setTypeface(Font);
		mScorePaint.setAntiAlias(true);
		
		// Copying takes typeface, alignment, style and antialiasing from the score paint, so only
		// colour and size need overriding; this must follow the score paint setup or the copies
		// would miss those settings.
		mScorePopupPaint.set(mScorePaint);		
		mScorePopupPaint.setColor(resources.getColor(R.color.score_popup_text));
		mScorePopupPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.score_popup_font_size));
		
		mStatusPaint.set(mScorePaint);		
		mStatusPaint.setColor(resources.getColor(R.color.status_text));
		mStatusPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.status_font_size));
		
		mHintPaint.set(mScorePaint);		
		mHintPaint.setColor(resources.getColor(R.color.hint_text));
		mHintPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.hint_font_size));
		mHintWidth = resources.getDimensionPixelSize(R.dimen.hint_width);
		
		/*
		 * UI other values
		 */
		mLostAnimationDuration = Integer.parseInt(resources.getString(R.string.lost_animation));
		// Durations are parsed as whole numbers; a non-numeric resource throws here and leaves the
		// later fields unset.
		mWonAnimationDuration = Integer.parseInt(resources.getString(R.string.won_animation));
		mDiedFadingTime = Integer.parseInt(resources.getString(R.string.good_guy_died_animation));
		mDiedAnimationDuration = Integer.parseInt(resources.getString(R.string.good_guy_animation));
		mScorePopupAnimation = Integer.parseInt(resources.getString(R.string.score_popup_duration));
		mScorePopupLength = resources.getDimensionPixelSize(R.dimen.score_popup_length);
		mMaxBadGuySounds = Integer.parseInt(resources.getString(R.string.max_bad_guy_sounds));
	}
	
	@Override
	protected AdView getAdView_ins(Activity activity){
		return new AdView(activity, "", Color.BLACK, Color.WHITE, Color.WHITE, 20);
	}
	
	@Override
	protected int getGoodGuySize_ins(){
		return resources.getDimensionPixelSize(R.dimen.good_guy_size);
	}
	
	@Override
	protected int getBadGuySize_ins(int level){
		// The level argument is ignored, so every level gets the same size.
		return resources.getDimensionPixelSize(R.dimen.bad_guy_size);
	}
	
	@Override
	protected void setMenuButtonStyle_ins(RelativeLayout layout, Button button, boolean pressed){
		// A pressed button gets the pressed background, and any other button gets the normal
		// background.
		if (pressed)
			button.setBackgroundResource(R.drawable.button_pressed);
		else
			button.setBackgroundResource(R.drawable.button);
		
		button.setTextColor(getColor(R.color.menu_text));
		button.setTypeface(Font);		
		button.setTextSize(getDimensionPixelSize(R.dimen.menu_font_size));
		
		// A new parameter object replaces whatever the button had, so width, height and margins
		// come only from these resources on every call.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.menu_button_width), getDimensionPixelSize(R.dimen.menu_button_height));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Ids other than these three leave the top margin at zero, placing the button at the top
		// of the layout.
		switch (button.getId()){
			case R.id.btnResume:
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_resume);
				break;
			case R.id.btnStart:
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_start);
				break;
			case R.id.btnScores:
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_score);
				break;
		}		
		
		// The button must already be a child of this layout, or updateViewLayout throws
		// IllegalArgumentException.
		layout.updateViewLayout(button, layoutParams);
	}
	
	@Override
	protected void setMenuButtonStyle_ins(RelativeLayout layout, ImageButton button, boolean pressed){
		// Same background and placement rules as the Button version, but with no text colour,
		// typeface or size since an ImageButton shows no text.
		if (pressed)
			button.setBackgroundResource(R.drawable.button_pressed);
		else
			button.setBackgroundResource(R.drawable.button);
			
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.menu_button_width), getDimensionPixelSize(R.dimen.menu_button_height));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		switch (button.getId()){
			case R.id.btnResume:
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_resume);
				break;
			case R.id.btnStart:
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_start);
				break;
			case R.id.btnScores:
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_score);
				break;
		}
				
		layout.updateViewLayout(button, layoutParams);
	}
	
	@Override
	protected void setMenuToggleButtonStyle_ins(RelativeLayout layout, ToggleButton button, boolean enabled){
		// Toggles are positioned from the top-left corner with both margins set per id, so an
		// unmatched id sits at the corner with its current background.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.menu_togglebutton_width), getDimensionPixelSize(R.dimen.menu_togglebutton_height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		switch (button.getId()) {
			case R.id.chkMusic:
				// The enabled flag picks the on or off drawable, so the background shows the
				// option's current state.
				if (enabled)
					button.setBackgroundResource(R.drawable.option_music_on);
				else
			    	button.setBackgroundResource(R.drawable.option_music_off);
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_music);
				layoutParams.leftMargin = getDimensionPixelSize(R.dimen.menu_offset_left_music);
		    break;
			case R.id.chkVibra:
				if (enabled)
					button.setBackgroundResource(R.drawable.option_vibra_on);
				else
			    	button.setBackgroundResource(R.drawable.option_vibra_off);
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_vibra);
				layoutParams.leftMargin = getDimensionPixelSize(R.dimen.menu_offset_left_vibra);
		    break;
			case R.id.chkSound:
				if (enabled)
					button.setBackgroundResource(R.drawable.option_sound_on);
				else
			    	button.setBackgroundResource(R.drawable.option_sound_off);
				layoutParams.topMargin = getDimensionPixelSize(R.dimen.menu_offset_top_sound);
				layoutParams.leftMargin = getDimensionPixelSize(R.dimen.menu_offset_left_sound);
		    break;		    
		}				
		layout.updateViewLayout(button, layoutParams);
	}
}
