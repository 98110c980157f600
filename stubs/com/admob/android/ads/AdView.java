// Stand-in for AdMob's banner view, an ad service that can't be had here: it serves no ad, so
// every request reports a failure to the listener.
package com.admob.android.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private AdListener listener;

	public AdView(Activity activity)
	{
		super(activity);
	}

	public void setKeywords(String keywords)
	{
	}

	public void setPrimaryTextColor(int color)
	{
	}

	public void setSecondaryTextColor(int color)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void requestFreshAd()
	{
		Log.i("AdMob", "requestFreshAd: no ad served");
		// Answers at once, where AdMob answers after a network request.
		if (listener != null)
			listener.onFailedToReceiveAd(this);
	}

	public boolean hasAd()
	{
		return false;
	}

	public void cleanup()
	{
		listener = null;
	}
}
