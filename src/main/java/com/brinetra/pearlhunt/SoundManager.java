package com.brinetra.pearlhunt;

import android.content.Context;

import java.util.Hashtable;
import java.util.Random;

/**
 * Singleton
 * 
 *
 */
public class SoundManager extends com.brinetra.divide.game.SoundManager
{
	/*
	 * For syncing moveSound and animation
	 */
	private Hashtable<Integer, Long> BadGuySoundScheduler = new Hashtable<Integer, Long>();
	/**
	 * This lock guards the scheduler, so a check and its update happen as one step across threads.
	 */
	private Object BadGuySoundSchedulerLock = new Object();
	
	public SoundManager(Context context) {		
		super(context);
	}
	
	@Override
	protected void loadSounds() {
		// The second argument is the sound id. Variants of one sound share the last two digits,
		// and the hundreds select the variant, so octopus ids run from 3 up to 1003.
		addSound(R.raw.theme, 1, true, 0, 0, 0.25f);
		/* variants of one sound differ in the hundreds */
		addSound(R.raw.octopus_1, 3, false, 1, 2, 0.1f);		
		addSound(R.raw.octopus_2, 103, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_3, 203, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_4, 303, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_5, 403, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_6, 503, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_7, 603, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_8, 703, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_9, 803, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_10, 903, false, 1, 2, 0.1f);
		addSound(R.raw.octopus_11, 1003, false, 1, 2, 0.1f);
		addSound(R.raw.button_click, 2, false, 1, 3, 0.9f);
		addSound(R.raw.game_over, 5, false, 1, 1, 1.0f);
		addSound(R.raw.hero_dies, 6, false, 1, 1, 1.0f);
		addSound(R.raw.level_complete, 7, false, 1, 1, 1.0f);
		addSound(R.raw.diamond_appears, 10, false, 1, 2, 0.8f);
		addSound(R.raw.bubble_appears, 9, false, 1, 2, 0.8f);
		addSound(R.raw.pearl_appears, 11, false, 1, 2, 0.8f);
		addSound(R.raw.artefact_expired, 13, false, 1, 2, 0.8f);
		addSound(R.raw.artefact_collected, 12, false, 1, 2, 0.4f);
		addSound(R.raw.zone_captured, 8, false, 1, 2, 0.8f);
		addSound(R.raw.badguy_1, 4, false, 1, 2, 0.1f);
		addSound(R.raw.badguy_2, 104, false, 1, 2, 0.1f);
		addSound(R.raw.badguy_3, 204, false, 1, 2, 0.1f);
		addSound(R.raw.badguy_4, 304, false, 1, 2, 0.1f);
		addSound(R.raw.badguy_5, 404, false, 1, 2, 0.1f);
		addSound(R.raw.badguy_6, 504, false, 1, 2, 0.1f);
	}
	
	@Override
	protected int playBadGuySound_ins(int id, double distance_quadratic, long currentAnimationDurations) {
		int sound = 0;
		synchronized (BadGuySoundSchedulerLock) 
		{
			Random r = new Random();		
			
			// This holds the animation start time already scheduled for this bad guy. If it is
			// null, no sound is pending.
			Long soundTime = BadGuySoundScheduler.get(id);	
			
			Long nextAnimationStartTime = BitmapManager.getNextAnimationStart(id);	
			
			if (nextAnimationStartTime != null) {
				// Play the sound once its scheduled time has been reached. This picks one of the
				// ids 4, 104, ... 504, the six creature snaps registered in loadSounds.
				if (soundTime != null && soundTime.longValue() <= currentAnimationDurations) {
					int soundId = r.nextInt(6) * 100 + 4;
					sound = playSound_ins(soundId, BitmapManager.getNextAnimationRepeat(id));
					BadGuySoundScheduler.remove(id);
				}
				
				// This compares Long references, not values, so two equal times held in separate
				// Long objects still count as different. Only a start time that is still in the
				// future is scheduled.
				if ((soundTime == null || soundTime != nextAnimationStartTime) && nextAnimationStartTime > currentAnimationDurations) {
					BadGuySoundScheduler.put(id, nextAnimationStartTime);
				}
			}
		}
		
		return sound;
	}
	
	@Override
	protected int playGoodGuySound_ins()
	{
		Random r = new Random();
		// This picks one of the 11 octopus variants, with ids 3, 103, ... 1003.
		int id = r.nextInt(11) * 100 + 3;
		return playSound_ins(id, 0);
	}
}
