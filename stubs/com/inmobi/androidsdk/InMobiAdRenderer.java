// Stand-in for InMobi's ad renderer (the ad SDK can't be had here).
package com.inmobi.androidsdk;

import android.view.View;

import java.util.concurrent.Future;

public interface InMobiAdRenderer
{
	View getViewArea();

	Future<Boolean> loadNewAd();

	void shutdown();
}
