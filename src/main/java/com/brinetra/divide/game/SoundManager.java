/*
 * Plays the game's sound effects and music through one SoundManager subclass instance held in a
 * static field and reached through static wrappers. init(instance) stores that instance, builds
 * two SoundPools (critical and risky) and the lookup maps, then calls the subclass's loadSounds,
 * which registers each sound through addSound with a chosen player: one of the pools or its own
 * prepared MediaPlayer. Most wrappers check isInitialised and then forward to the instance's _ins
 * methods. release clears the flag and frees all players, and restore rebuilds them on the same
 * instance. Every static entry point catches any Throwable and reports it to Flurry instead of
 * throwing.
 */
package com.brinetra.divide.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class SoundManager {
	protected static final String TAG = "SoundManager";

	/**
	 * Player choices passed as playWith to addSound. Any value other than the two pool constants,
	 * MEDIA_PLAYER included, gets a MediaPlayer.
	 */
	public static final int SOUND_POOL_CRITICAL = 1;
	public static final int SOUND_POOL_RISKY = 2;
	public static final int MEDIA_PLAYER = 0;

	/**
	 * Game sound ids, used as keys in the maps below. They are separate from resource ids.
	 */
	public static final int GAME_THEME = 1;
	public static final int BUTTON_CLICK = 2;
	public static final int GOOD_GUY_MOVE = 3;
	public static final int BAD_GUY = 4;
	public static final int GAME_OVER = 5;
	public static final int HERO_DIES = 6;
	public static final int LEVEL_COMPLETE = 7;
	public static final int ZONE_CAPTURED = 8;
	public static final int FREEZE_ARTIFACT = 9;
	public static final int LIVE_ARTIFACT = 10;
	public static final int SCORE_ARTIFACT = 11;
	public static final int ARTEFACT_COLLECTED = 12;
	public static final int ARTEFACT_EXPIRED = 13;

	/**
	 * Maximum number of streams each pool plays at once.
	 */
	private static final int SOUNDPOOL_STREAMS = 10;

	private static SoundManager soundManager;
	protected Context context;
	protected SoundPool soundPoolCritical, soundPoolRisky;
	/**
	 * Maps a game sound id to the sample id returned by SoundPool.load, for both pools.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	private HashMap<Integer, Float> soundVolume;
	/**
	 * Maps a stream id to a game sound id, only for endless plays (repetitions 0). Stop and pause
	 * find their streams through this map.
	 */
	private HashMap<Integer, Integer> playingSounds;
	private HashMap<Integer, Boolean> soundIsMusic;
	/**
	 * Maps a game sound id to the player constant chosen in addSound.
	 */
	private HashMap<Integer, Integer> playWith;
	/**
	 * Maps a game sound id to its own MediaPlayer.
	 */
	private HashMap<Integer, MediaPlayer> mediaPlayer;

	protected SoundManager(Context context) {
		this.context = context;
	}

	/**
	 * Shared by init, restore and release under the lock. The play, stop and pause wrappers read
	 * it without the lock.
	 */
	private static boolean isInitialised = false;
	private static final Object isInitialisedLock = new Object();

	public static void init(SoundManager instance) {
		try {
			synchronized (isInitialisedLock) {
				// If init is called again while initialised, the first instance is kept and the
				// new one is ignored.
				if (!isInitialised) {
					soundManager = instance;
					soundManager.init();
				}
			}
		} catch (Throwable e) {
			logException("init", e);
		}
	}

	private void init() {
		try {
			// The flag is set before building, so it stays true even if loading throws partway
			// through.
			isInitialised = true;

			Log.d(TAG, "Initializing new SoundPool");
			// Frees any pools and players left from an earlier run, so restore on the same
			// instance does not keep old ones. On the first run the pools are null and nothing
			// happens.
			release_ins();
			// Both pools play on the music stream, so the device's music volume governs them.
			soundPoolCritical = new SoundPool(SOUNDPOOL_STREAMS, AudioManager.STREAM_MUSIC, 100);
			soundPoolRisky = new SoundPool(SOUNDPOOL_STREAMS, AudioManager.STREAM_MUSIC, 100);

			soundPoolMap = new HashMap<Integer, Integer>();
			soundVolume = new HashMap<Integer, Float>();
			playingSounds = new HashMap<Integer, Integer>();
			soundIsMusic = new HashMap<Integer, Boolean>();
			playWith = new HashMap<Integer, Integer>();
			mediaPlayer = new HashMap<Integer, MediaPlayer>();

			loadSounds();
			Log.d(TAG, "SoundPool initialized");
		} catch (Throwable e) {
			logException("init", e);
		}
	}

	/**
	 * Rebuilds after release, using the instance stored by init, so init(instance) must have run
	 * once. Does nothing while still initialised.
	 */
	public static void restore() {
		try {
			Log.d(TAG, "SoundPool restoring");
			synchronized (isInitialisedLock) {
				if (isInitialised) {
					return;
				}
				soundManager.init();
			}
			Log.d(TAG, "SoundPool restored");
		} catch (Throwable e) {
			logException("restore", e);
		}
	}

	public static void release(boolean destroy) {
		try {
			synchronized (isInitialisedLock) {
				if (isInitialised) {
					// The flag is cleared first, so plays issued after this point are refused by
					// the wrappers.
					isInitialised = false;
					if (soundManager != null) {
						soundManager.release_ins();
					}
				}
			}
		} catch (Throwable e) {
			logException("release", e);
		}
	}

	private void release_ins() {
		try {
			if (soundPoolCritical != null) {
				Log.d(TAG, "Stop all sounds");
				// Stops tracked streams and pauses MediaPlayers before the maps they rely on are
				// set to null.
				stopAllSounds_ins();

				playingSounds.clear();
				playingSounds = null;

				Log.d(TAG, "Closing SoundPool");
				soundPoolCritical.release();
				soundPoolCritical = null;
				soundPoolRisky.release();
				soundPoolRisky = null;
				soundPoolMap.clear();
				soundPoolMap = null;
				soundVolume.clear();
				soundVolume = null;
				soundIsMusic.clear();
				soundIsMusic = null;
				playWith.clear();
				playWith = null;

				for (MediaPlayer player : mediaPlayer.values()) {
					player.release();
				}
				mediaPlayer.clear();
				mediaPlayer = null;

				Log.d(TAG, "SoundPool closed");
			}
		} catch (Throwable e) {
			logException("release", e);
		}
	}

	/**
	 * Returns the music stream's current level as a fraction of its maximum: 6 of 15 gives 0.4.
	 * Falls back to 0.5 if the service is missing or the query throws.
	 */
	private float getVolume() {
		float Volume = 0.5f;
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				try {
					// The cast to float comes before the division; integer division would give 0
					// for any level below the maximum.
					Volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
							/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				} catch (Exception e) {
					logException("audioManager.getStreamVolume", e);
				}
			}
		} catch (Throwable e) {
			logException("getVolume", e);
		}
		return Volume;
	}

	/**
	 * Scans playingSounds in order and returns the first stream playing this sound. Returns 0 when
	 * none is found, which stop and pause treat as no stream.
	 */
	private Integer getStreamId(int sound) {
		Integer streamId = 0;
		try {
			for (Map.Entry<Integer, Integer> s : playingSounds.entrySet()) {
				if (s.getValue().intValue() == sound) {
					streamId = s.getKey();
					break;
				}
			}
		} catch (Throwable e) {
			logException("getStreamId", e);
		}
		return streamId;
	}

	/**
	 * Not guarded by isInitialised. It relies on the maps that init creates before it calls
	 * loadSounds.
	 */
	public static void addSound(int resourceId, int sound, boolean isMusic, int playWith, int priority, float Volume) {
		try {
			soundManager.addSound_ins(resourceId, sound, isMusic, playWith, priority, Volume);
		} catch (Throwable e) {
			logException("addSound", e);
		}
	}

	private void addSound_ins(int resourceId, int sound, boolean isMusic, int player, int priority, float Volume) {
		try {
			// The volume is stored before the player branch, so it stays even when MediaPlayer
			// loading returns early.
			soundVolume.put(sound, Volume);

			if (player == SOUND_POOL_CRITICAL) {
				soundPoolMap.put(sound, soundPoolCritical.load(context, resourceId, priority));
			} else if (player == SOUND_POOL_RISKY) {
				soundPoolMap.put(sound, soundPoolRisky.load(context, resourceId, priority));
			} else {
				MediaPlayer mp = new MediaPlayer();
				mediaPlayer.put(sound, mp);

				mp.setOnErrorListener(mOnErrorListener);

				// With no descriptor, the method returns before soundIsMusic and playWith are
				// filled, so playSound skips this sound.
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceId);
				if (afd == null) {
					return;
				}
				mp.reset();
				try {
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					// Prepared here, so playSound can start the player at once.
					mp.prepare();
				} catch (java.io.IOException ex) {
					Log.d(TAG, "addLoopingSound failed:", ex);
					return;
				}
			}
			// Registered last, so only sounds that loaded pass playSound's containsKey check.
			soundIsMusic.put(sound, isMusic);
			SoundManager.this.playWith.put(sound, player);
		} catch (Throwable e) {
			logException("addSound", e);
		}
	}

	// repetitions should be 0 : for infinite repetition
	public static int playSound(int sound, int repetitions) {
		// Returns the SoundPool stream id. Returns 0 when not initialised, muted, or played on a
		// MediaPlayer.
		int streamId = 0;
		try {
			if (isInitialised == false) {
				Log.d(TAG, "not initialized, cannot play sound " + sound);
			} else {
				streamId = soundManager.playSound_ins(sound, repetitions);
			}
		} catch (Throwable e) {
			logException("playSound", e);
		}
		return streamId;
	}

	public int playSound_ins(int sound, int repetitions) {
		try {
			float Volume = getVolume();
			// Plays only registered sounds whose category is enabled: music needs MusicOn and
			// effects need SoundOn.
			if ((soundIsMusic.containsKey(sound) == true)
					&& ((soundIsMusic.get(sound) && Settings.getMusicOn()) || (soundIsMusic.get(sound) == false && Settings
							.getSoundOn()))) {
				Integer streamId = 0;
				if (playWith.get(sound) == SOUND_POOL_CRITICAL) {
					Log.d(TAG, "Playing Critical Sound " + sound);
					if (soundPoolCritical != null) {
						Integer soundId = soundPoolMap.get(sound);
						if (soundId != null) {
							// Final volume is the device fraction times the sound's own volume:
							// 0.4 × 0.5 = 0.2.
							Volume = Volume * soundVolume.get(sound);
							// The loop argument counts extra plays, and -1 means forever. So
							// repetitions 0 becomes -1 (endless), and 3 becomes 2, three plays in
							// all.
							streamId = soundPoolCritical.play(soundId, Volume, Volume, 1, repetitions - 1, 1f);
							// Only endless streams are tracked, because only they must be stopped
							// later by sound id.
							if (repetitions == 0) {
								playingSounds.put(streamId, sound);
							}
							return streamId;
						}
					}
				} else if (playWith.get(sound) == SOUND_POOL_RISKY) {
					Log.d(TAG, "Playing Risky Sound " + sound);
					if (soundPoolRisky != null) {
						Integer soundId = soundPoolMap.get(sound);
						if (soundId != null) {
							Volume = Volume * soundVolume.get(sound);
							streamId = soundPoolRisky.play(soundId, Volume, Volume, 1, repetitions - 1, 1f);
							if (repetitions == 0) {
								playingSounds.put(streamId, sound);
							}
							return streamId;
						}
					}
				} else {
					MediaPlayer mp = mediaPlayer.get(sound);
					Volume = Volume * soundVolume.get(sound);
					if (mp != null) {
						mp.setVolume(Volume, Volume);
						// Each call restarts from the beginning. repetitions 0 loops forever and
						// any other value plays once.
						mp.seekTo(0);
						mp.setLooping(repetitions == 0);
						mp.start();
					}
				}
			}
		} catch (Throwable e) {
			logException("playSound", e);
		}
		return 0;
	}

	public static int playBadGuySound(int ID, double speedUp, long Time) {
		int streamId = 0;
		try {
			if (isInitialised)
				streamId = soundManager.playBadGuySound_ins(ID, speedUp, Time);
		} catch (Throwable e) {
			logException("playBadGuySound", e);
		}
		return streamId;
	}

	/**
	 * The subclass defines this sound's behaviour from ID, speedUp and Time. The wrapper returns 0
	 * without calling it when not initialised.
	 */
	protected abstract int playBadGuySound_ins(int ID, double speedUp, long Time);

	public static int playGoodGuySound() {
		int streamId = 0;
		try {
			if (isInitialised)
				streamId = soundManager.playGoodGuySound_ins();
		} catch (Throwable e) {
			logException("playGoodGuySound", e);
		}
		return streamId;
	}

	protected abstract int playGoodGuySound_ins();

	public static void stopSound(int sound) {
		try {
			if (isInitialised) {
				soundManager.stopSound_ins(sound);
			}
		} catch (Throwable e) {
			logException("stopSound", e);
		}
	}

	/**
	 * Pool sounds are stopped through their tracked stream, so a non-looping play cannot be
	 * stopped by sound id. A stopped MediaPlayer is prepared again, so that it can start again.
	 */
	public void stopSound_ins(int sound) {
		try {
			Integer Type = playWith.get(sound);
			if (Type != null) {
				if (Type == SOUND_POOL_CRITICAL) {
					if (soundPoolCritical != null) {
						Log.d(TAG, "Stopping Critical Sound " + sound);
						Integer streamId = getStreamId(sound);
						// With no tracked stream, getStreamId gives 0, which matches no
						// playingSounds key, so nothing is stopped.
						stopStream_ins(streamId);
					}
				} else if (Type == SOUND_POOL_RISKY) {
					if (soundPoolRisky != null) {
						Log.d(TAG, "Stopping Risky Sound " + sound);
						Integer streamId = getStreamId(sound);
						stopStream_ins(streamId);
					}
				} else {
					MediaPlayer mp = mediaPlayer.get(sound);
					if (mp != null) {
						mp.stop();
						mp.prepare();
					}
				}
			}
		} catch (Throwable e) {
			logException("stopSound", e);
		}
	}

	public static void stopStream(int streamId) {
		try {
			if (isInitialised) {
				soundManager.stopStream_ins(streamId);
			}
		} catch (Throwable e) {
			logException("stopStream", e);
		}
	}

	public void stopStream_ins(Integer streamId) {
		try {
			// Only tracked, endless streams are found; any other stream id is ignored even if it
			// is still playing.
			Integer sound = playingSounds.get(streamId);
			if (sound != null) {
				// The stream is stopped and forgotten in the pool that played it, found through
				// the sound's player constant.
				if (playWith.get(sound) == SOUND_POOL_CRITICAL) {
					if (soundPoolCritical != null && streamId != null) {
						soundPoolCritical.stop(streamId);
						playingSounds.remove(streamId);
					}
				} else if (playWith.get(sound) == SOUND_POOL_RISKY) {
					if (soundPoolRisky != null && streamId != null) {
						soundPoolRisky.stop(streamId);
						playingSounds.remove(streamId);
					}
				}
			}
		} catch (Throwable e) {
			logException("stopStream", e);
		}
	}

	public static void pauseSound(int sound) {
		try {
			if (isInitialised) {
				soundManager.pauseSound_ins(sound);
			}
		} catch (Throwable e) {
			logException("pauseSound", e);
		}
	}

	public void pauseSound_ins(int sound) {
		try {
			if (playWith.get(sound) == SOUND_POOL_CRITICAL) {
				if (soundPoolCritical != null) {
					Log.d(TAG, "Pausing Critical Sound " + sound);
					Integer streamId = getStreamId(sound);
					// 0 means no tracked stream, so there is nothing to pause.
					if (streamId != 0) {
						soundPoolCritical.pause(streamId);
					}
				}
			} else if (playWith.get(sound) == SOUND_POOL_RISKY) {
				if (soundPoolRisky != null) {
					Log.d(TAG, "Pausing Risky Sound " + sound);
					Integer streamId = getStreamId(sound);
					if (streamId != 0) {
						soundPoolRisky.pause(streamId);
					}
				}
			} else {
				MediaPlayer mp = mediaPlayer.get(sound);
				// Pauses only a player that is playing and leaves prepared or stopped ones alone.
				if (mp != null && mp.isPlaying()) {
					mp.pause();
				}
			}
		} catch (Throwable e) {
			logException("pauseSound", e);
		}
	}

	public static void stopAllSounds() {
		try {
			if (isInitialised) {
				soundManager.stopAllSounds_ins();
			}
		} catch (Throwable e) {
			logException("stopAllSounds", e);
		}
	}

	private void stopAllSounds_ins() {
		try {
			// stopStream_ins removes entries from playingSounds, so iterate over a copy
			for (int stream : playingSounds.keySet().toArray(new Integer[0])) {
				stopStream_ins(stream);
			}
			// MediaPlayers are paused, not stopped, so they stay prepared for the next start.
			for (int stream : mediaPlayer.keySet()) {
				pauseSound_ins(stream);
			}
		} catch (Throwable e) {
			logException("stopAllSounds", e);
		}
	}

	private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.w(TAG, "MediaPlayer.OnErrorListener error");
			// Reports the error codes to Flurry as "what; extra". Returning false marks the error
			// as not handled here.
			FlurryAgent.onError("MediaPlayer.OnErrorListener", what + "; " + extra, TAG);
			return false;
		}
	};

	private static void logException(String Method, Throwable e) {
		// When the flag is down, for example after release, the report is tagged NotInitialsed and
		// the method name moves into the message.
		if (isInitialised) {
			FlurryAgent.onError(Method, e.getMessage(), TAG);
		} else {
			FlurryAgent.onError("NotInitialsed", Method + ": " + e.getMessage(), TAG);
		}
	}

	/**
	 * Called by init after the pools and maps exist. Subclasses register each sound here through
	 * addSound.
	 */
	protected abstract void loadSounds();

}
