// Stand-in for InMobi's runtime, an ad service that can't be had here: its renderer serves no
// ad, so every load completes with false.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class InMobiRuntime
{
	public static InMobiAdRenderer initializeAdRenderer(InMobiAdDelegate delegate, final Activity activity)
	{
		return new InMobiAdRenderer()
		{
			@Override
			public View getViewArea()
			{
				return new View(activity);
			}

			@Override
			public Future<Boolean> loadNewAd()
			{
				Log.i("InMobi", "loadNewAd: no ad served");
				return CompletableFuture.completedFuture(false);
			}

			@Override
			public void shutdown()
			{
			}
		};
	}
}
