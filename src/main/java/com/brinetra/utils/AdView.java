/*
 * Shows one banner that switches between AdMob and InMobi ads inside a LinearLayout. The
 * constructor builds a hidden AdMob view and an InMobi renderer. resume() starts a thread that
 * calls showAd() once per refresh interval, and pause() stops it and blanks the banner. showAd()
 * picks a network and changeAdNetwork() swaps the visible child on the UI thread. AdMob's load
 * state comes from listener callbacks and InMobi's from a Future returned by the renderer.
 * release() is the last call; it pauses and frees both SDKs.
 */
package com.brinetra.utils;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.brinetra.divide.game.ResourceManager;
import com.flurry.android.FlurryAgent;
import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.InMobiAdRenderer;
import com.inmobi.androidsdk.InMobiRuntime;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AdView extends LinearLayout implements
		AdListener, InMobiAdDelegate {

	public static final int AD_NETWORK_ADMOB = 0;
	public static final int AD_NETWORK_INMOBI = 1;
	public static final int AD_NETWORK_NONE = -1;

	/**
	 * Holds one of the AD_NETWORK_* values; changeAdNetwork() compares against it so that a
	 * repeated request for the same network changes no views.
	 */
	private int currentAdNetwork = AD_NETWORK_NONE;

	/**
	 * Interval in milliseconds, built from a count of seconds; for example, a RefreshInterval of
	 * 30 gives 30000.
	 */
	private final int REFRESH_INTERVAL_MS;

	private Activity hostActivity;
	private com.admob.android.ads.AdView mAdMobView;
	private View mInMobiView;
	private InMobiAdRenderer mAdRenderer;

	// AdMob
	private boolean loadedAdMobAd = false;

	// InMobi
	private Future<Boolean> mInMobiAdLoadResult = null;
	/**
	 * Once set to true this flag is never cleared here, so after the first successful InMobi load
	 * hasInMobiAd() keeps reporting an ad.
	 */
	private boolean mInMobiAdLoaded = false;

	// Thread to handle refreshes
	private Thread adRefresher;
	/**
	 * Volatile so that the refresher thread sees a change made by pause() or resume() on another
	 * thread.
	 */
	private volatile boolean execute;

	public AdView(final Activity activity, final String keywords, final int colorBackground,
			final int colorPrimaryText, final int colorSecondaryText, final int RefreshInterval) {
		super(activity);
		this.setBackgroundColor(Color.TRANSPARENT);
		hostActivity = activity;
		this.REFRESH_INTERVAL_MS = RefreshInterval * 1000;
		final LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		try{
		// When the constructor runs on the UI thread, runOnUiThread() runs the runnable at once,
		// so mAdMobView is set before the setters below use it.
		hostActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					mAdMobView = new com.admob.android.ads.AdView(AdView.this.hostActivity);
				} catch(Exception e) {
					Log.w("Ads Error", e.getStackTrace().toString());
				}
			}
		});
		mAdMobView.setKeywords(keywords);
		mAdMobView.setBackgroundColor(colorBackground);
		mAdMobView.setPrimaryTextColor(colorPrimaryText);
		mAdMobView.setSecondaryTextColor(colorSecondaryText);
		mAdMobView.setAdListener(this);
		// The AdMob view starts hidden; only changeAdNetwork(AD_NETWORK_ADMOB) makes it visible.
		mAdMobView.setVisibility(View.GONE);
		addView(mAdMobView, params);
		
		} catch (Exception e) {
			Log.d("AdMobSDK", e.getStackTrace().toString());
			FlurryAgent.onError("AdmobError", e.getStackTrace().toString(), "");
		}
		
		try {
			// The null check keeps a renderer that already exists from being replaced.
			if (mAdRenderer == null) {
				mAdRenderer = InMobiRuntime.initializeAdRenderer(this, hostActivity);
			}
		} catch (Exception e) {
			FlurryAgent.onError("InmobiError", e.getStackTrace().toString(), "");
			Log.e("InmobiAndroidSDK",e.getStackTrace().toString());
		}
	}

	private void changeAdNetwork(int networkToShow) {
		try {
			if (currentAdNetwork != networkToShow) {
				currentAdNetwork = networkToShow;
				// Each branch shows its own network and hides or detaches the other;
				// AD_NETWORK_NONE hides both.
				switch (currentAdNetwork) {
				case AD_NETWORK_ADMOB:
					// show AdMob
					if (mAdMobView != null)
						hostActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try{
								mAdMobView.setVisibility(View.VISIBLE);
								}catch(Exception e){ Log.w("Ads Error", e.getStackTrace().toString()); }
								
							}
						});
					if (mInMobiView != null) {
						removeView(mInMobiView);
					}
					mInMobiView = null;
					break;
				case AD_NETWORK_INMOBI:
					// show InMobi
					if (mAdRenderer != null) {
						hostActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try{
								// The InMobi view is taken from the renderer each time and added
								// again, because leaving InMobi removes it and sets the field to
								// null.
								mInMobiView = mAdRenderer.getViewArea();
								addView(mInMobiView);
								}catch(Exception e){ Log.w("inMobiError", e.getStackTrace().toString());}
								
							}
						});
					}
					if (mAdMobView != null)
						hostActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try{
								mAdMobView.setVisibility(View.GONE);
								}catch(Exception e){ Log.w("AdMobError", e.getStackTrace().toString()); }
								
							}
						});
					break;
				case AD_NETWORK_NONE:
					// show Blank
					if (mAdMobView != null)
						hostActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try{
								mAdMobView.setVisibility(View.GONE);
							}catch(Exception e){ Log.w("Ads Error", e.getStackTrace().toString()); }
								
							}
						});
					if (mInMobiView != null) {
						removeView(mInMobiView);
					}
					mInMobiView = null;
					break;
				}
			}
		} catch(Exception e) {
			Log.w("Ads Error", e.getMessage()+e.getStackTrace().toString());
		}
	}

	public void pause() {
		try{
		Log.d("InMobiSampleApp", "In OnPause");
		// A fresh AdMob ad is requested while pausing, so one may already be loaded when resume()
		// restarts the loop.
		requestAdMobAd();
		// Clearing the field ends the refresher loop at its next check, because adRefresher ==
		// this then fails.
		adRefresher = null;
		changeAdNetwork(AD_NETWORK_NONE);
		execute = false;
		}catch(Exception e) {
			FlurryAgent.onError("inMobi Error", e.getStackTrace().toString(), "");
			Log.e("inMobi Error", e.getStackTrace().toString());
		}
	}

	public void resume() {
		try {
			execute = true;
			adRefresher = new Thread() {
				@Override
				public void run() {
					// The flag is checked only between iterations, so after pause() the loop can
					// still run one more showAd() after the current sleep ends. A refresher that
					// resume() has replaced ends there too.
					while (execute && adRefresher == this) {
						try {
							Log.d("Ads Error", "Alive");
							showAd();
							Thread.sleep(REFRESH_INTERVAL_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			adRefresher.start();
		} catch (Exception e) {
			FlurryAgent.onError("inMobi Error", e.getStackTrace().toString(), "");
			Log.e("inMobi Error", e.getStackTrace().toString());
		}
	}

	public void release() {
		pause();
		// pause() runs first, so the refresher is stopped and the views are hidden before the SDK
		// objects are freed.
		mAdMobView.cleanup();
		try {
			// Throwable is caught so that a failure in the InMobi shutdown does not escape
			// release().
			mAdRenderer.shutdown();
		} catch (final Throwable t) {
			Log.w("InMobi cleanup", t.getMessage()+t.getStackTrace());
		}
	}

	/**
	 * A new AdMob ad is requested after the check, whether the current one was shown or not, so
	 * the next tick can find a newer ad.
	 */
	private boolean showNewAdMobAd() {
		boolean doShow = getAdMobAdLoadResult();
		if (doShow) {
			changeAdNetwork(AD_NETWORK_ADMOB);
		}
		requestAdMobAd();
		return doShow;
	}

	/**
	 * Falls back to whatever ad the AdMob view still holds, even if the last refresh failed.
	 */
	private boolean showOldAdMobAd() {
		boolean doShow = hasAdMobAd();
		if (doShow) {
			changeAdNetwork(AD_NETWORK_ADMOB);
		}
		return doShow;
	}

	private boolean showNewInMobiAd() {
		boolean doShow = getInMobiAdLoadResult();
		if (doShow) {
			changeAdNetwork(AD_NETWORK_INMOBI);
		}
		requestInMobiAd();
		return doShow;
	}

	private boolean showOldInMobiAd() {
		boolean doShow = hasInMobiAd();
		if (doShow) {
			changeAdNetwork(AD_NETWORK_INMOBI);
		}
		return doShow;
	}

	/**
	 * Order of preference: a fresh AdMob ad, then a fresh InMobi ad, then an older AdMob ad, then
	 * an older InMobi ad. For example, if AdMob reported a failure and the InMobi Future is done
	 * with true, InMobi is shown and another InMobi load starts.
	 */
	private boolean showAd() {
		boolean adRefreshed = showNewAdMobAd();
		if (!adRefreshed) {
			adRefreshed = showNewInMobiAd();
		} else {
			// While AdMob is shown, an InMobi load is started only if no InMobi ad has loaded yet,
			// so one is ready as a fallback.
			if (!hasInMobiAd()) {
				requestInMobiAd();
			}
		}
		if (!adRefreshed) {
			adRefreshed = showOldAdMobAd();
		}
		if (!adRefreshed) {
			adRefreshed = showOldInMobiAd();
		}
		return adRefreshed;
	}

	private void requestAdMobAd() {
		mAdMobView.requestFreshAd();
	}

	/**
	 * Mirrors the latest AdMob callback: true after any receive, false after any failure.
	 */
	private boolean getAdMobAdLoadResult() {
		return loadedAdMobAd;
	}

	private boolean hasAdMobAd() {
		return mAdMobView.hasAd();
	}

	@Override
	public void onFailedToReceiveAd(com.admob.android.ads.AdView arg0) {
		loadedAdMobAd = false;
	}

	@Override
	public void onFailedToReceiveRefreshedAd(com.admob.android.ads.AdView arg0) {
		loadedAdMobAd = false;
	}

	@Override
	public void onReceiveAd(com.admob.android.ads.AdView arg0) {
		loadedAdMobAd = true;
	}

	@Override
	public void onReceiveRefreshedAd(com.admob.android.ads.AdView arg0) {
		loadedAdMobAd = true;
	}

	private void requestInMobiAd() {
		// Replaces the previous Future, so only the most recent load request is checked.
		mInMobiAdLoadResult = mAdRenderer.loadNewAd();
	}

	private boolean getInMobiAdLoadResult() {
		boolean status = false;

		try {
			// Reads the Future only when it is already done, so a tick never blocks on a load in
			// progress. A null or unfinished Future counts as false.
			if (mInMobiAdLoadResult != null && mInMobiAdLoadResult.isDone())
			{
				status = mInMobiAdLoadResult.get();
				Log.d("InmobiAndroidSDK","status = " + status);
			}
		} catch (ExecutionException e) {
			Log.d("InmobiAndroidSDK","ExecutionException");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.d("InmobiAndroidSDK","InterruptedException");
			e.printStackTrace();
		}
		// Only a success updates the stored flag, so a failed later load does not erase an earlier
		// success.
		if(status)
			mInMobiAdLoaded = status;
		return status;		
	}

	private boolean hasInMobiAd() {
		return mInMobiAdLoaded;
	}

	/** @see InMobiAdDelegate#gender() */
	public GenderType gender() {
		// This and the following delegate methods supply fixed answers. The null and -1 returns
		// give no targeting value, and location inquiry and test mode are both on.
		return GenderType.G_None;
	}

	
	public String keywords() {
		return null;
	}

	/** @see InMobiAdDelegate#searchString() */
	public String searchString() {
		return null;
	}

	/** @see InMobiAdDelegate#age() */
	public int age() {
		return -1;
	}

	/** @see InMobiAdDelegate#postalCode() */
	public String postalCode() {
		return null;
	}

	/** @see InMobiAdDelegate#dateOfBirth() */
	public Date dateOfBirth() {
		return null;
	}

	/** @see InMobiAdDelegate#areaCode() */
	public String areaCode() {
		return null;
	}

	/** @see InMobiAdDelegate#income() */
	public int income() {
		return -1;
	}

	/** @see InMobiAdDelegate#education() */
	public EducationType education() {
		return null;
	}

	/** @see InMobiAdDelegate#ethnicity() */
	public EthnicityType ethnicity() {
		return null;
	}

	/** @see InMobiAdDelegate#currentLocation() */
	public Location currentLocation() {
		return null;
	}

	/** @see InMobiAdDelegate#isLocationInquiryAllowed() */
	public boolean isLocationInquiryAllowed() {
		return true;
	}

	/** @see InMobiAdDelegate#interests() */
	public String interests() {
		return null;

	}

	/** @see InMobiAdDelegate#siteId() */
	public String siteId() {
		// The InMobi site id is taken from ResourceManager rather than being fixed in this class.
		return ResourceManager.getSiteID();
	}

	/** @see InMobiAdDelegate#testMode() */
	public boolean testMode() {
		return true;
	}

	@Override
	public boolean isPublisherProvidingLocation() {
		return false;
	}

}
