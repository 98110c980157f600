/*
 * Registers the game's sounds under numeric keys and plays random variants of the hero and
 * creature sounds. Creature sounds are kept in step with creature animations: a per-creature table
 * records when the next sound is due, taken from the animation start times that BitmapManager
 * reports. Each call plays the sound once its due time has passed, removes that entry and stores
 * the next future animation start, all under one lock so concurrent callers see a consistent
 * table.
 */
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
	 * Guards the scheduler's read, play, remove and store steps as one unit; the Hashtable alone
	 * only makes single calls atomic.
	 */
	private Object BadGuySoundSchedulerLock = new Object();
	
	public SoundManager(Context context) {		
		super(context);
	}
	
	@Override
	protected void loadSounds() {
		addSound(R.raw.theme, GAME_THEME, true, MEDIA_PLAYER, 0, 0.25f);
		/* variants of one sound differ in the hundreds */
		addSound(R.raw.octopus_1, GOOD_GUY_MOVE, false, SOUND_POOL_CRITICAL, 2, 0.1f);		
		// Variants use the base key plus multiples of 100, so a random index times 100 added to
		// the base selects one of them.
		addSound(R.raw.octopus_2, 103, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_3, 203, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_4, 303, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_5, 403, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_6, 503, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_7, 603, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_8, 703, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_9, 803, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_10, 903, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.octopus_11, 1003, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.button_click, BUTTON_CLICK, false, SOUND_POOL_CRITICAL, 3, 0.9f);
		addSound(R.raw.game_over, GAME_OVER, false, SOUND_POOL_CRITICAL, 1, 1.0f);
		addSound(R.raw.hero_dies, HERO_DIES, false, SOUND_POOL_CRITICAL, 1, 1.0f);
		addSound(R.raw.level_complete, LEVEL_COMPLETE, false, SOUND_POOL_CRITICAL, 1, 1.0f);
		addSound(R.raw.diamond_appears, LIVE_ARTIFACT, false, SOUND_POOL_CRITICAL, 2, 0.8f);
		addSound(R.raw.bubble_appears, FREEZE_ARTIFACT, false, SOUND_POOL_CRITICAL, 2, 0.8f);
		addSound(R.raw.pearl_appears, SCORE_ARTIFACT, false, SOUND_POOL_CRITICAL, 2, 0.8f);
		addSound(R.raw.artefact_expired, ARTEFACT_EXPIRED, false, SOUND_POOL_CRITICAL, 2, 0.8f);
		addSound(R.raw.artefact_collected, ARTEFACT_COLLECTED, false, SOUND_POOL_CRITICAL, 2, 0.4f);
		addSound(R.raw.zone_captured, ZONE_CAPTURED, false, SOUND_POOL_CRITICAL, 2, 0.8f);
		addSound(R.raw.badguy_1, BAD_GUY, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.badguy_2, 104, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.badguy_3, 204, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.badguy_4, 304, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.badguy_5, 404, false, SOUND_POOL_CRITICAL, 2, 0.1f);
		addSound(R.raw.badguy_6, 504, false, SOUND_POOL_CRITICAL, 2, 0.1f);
	}
	
	@Override
	protected int playBadGuySound_ins(int id, double speedUp, long time) {
		// Returned unchanged as 0 when no sound is played on this call.
		int sound = 0;
		synchronized (BadGuySoundSchedulerLock) 
		{
			Random r = new Random();		
			
			// Null when no sound is pending for this creature.
			Long soundTime = BadGuySoundScheduler.get(id);	
			
			Long nextAnimationStartTime = BitmapManager.getNextAnimationStart(id);	
			
			// With no upcoming animation for this creature, nothing is played or scheduled.
			if (nextAnimationStartTime != null) {
				// Play the sound once its scheduled time has been reached. This picks one of the
				// ids 4, 104, ... 504, the six creature snaps registered in loadSounds.
				if (soundTime != null && soundTime.longValue() <= time) {
					int soundId = r.nextInt(6) * 100 + BAD_GUY;
					// The animation's repeat value is passed along as the second argument to the
					// play call.
					sound = playSound_ins(soundId, BitmapManager.getNextAnimationRepeat(id));
					// Removing the entry makes each scheduled time trigger at most one sound.
					BadGuySoundScheduler.remove(id);
				}
				
				if ((soundTime == null || soundTime != nextAnimationStartTime) && nextAnimationStartTime > time) {
					// The upcoming animation start becomes the due time, so a later call at or
					// after that time plays the sound.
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
		// Picks a variant at offset 0 to 1000 in steps of 100 from GOOD_GUY_MOVE, matching the
		// eleven octopus registrations; an index of 4 gives GOOD_GUY_MOVE + 400.
		int id = r.nextInt(11) * 100 + GOOD_GUY_MOVE;
		return playSound_ins(id, 0);
	}
}
