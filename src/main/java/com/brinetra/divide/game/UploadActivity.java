package com.brinetra.divide.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;

import com.brinetra.utils.OpenFeintManager;
import com.flurry.android.FlurryAgent;
import com.openfeint.api.OpenFeint;

public abstract class UploadActivity extends Activity 
{
	private static final int MSG_LOGGEDIN = 1;
	private static final int MSG_INIT = 0;
	private static final long SPLASHTIME = 2000;
	
	/**
	 * Subclasses must set this in Init, since the splash handler starts it once both messages have
	 * arrived.
	 */
	protected Intent MenuIntent;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		// Deadline taken before any setup, so slow Init or OpenFeint setup counts toward the 2000
		// ms splash; if setup takes 2500 ms, MSG_INIT is sent at once.
		final long splashEnd = System.currentTimeMillis() + SPLASHTIME;

		super.onCreate(icicle);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int density = metrics.densityDpi;
		
		Init(width, height, density);
	
		OpenFeintManager.init(this);
		
		// Waits until the user is logged in (only while auto login is enabled)
		Thread userCheck = new Thread()
		{
			public void run()
			{
				// With auto login off the loop is skipped and MSG_LOGGEDIN is sent at once. Leaving
				// the splash ends the wait.
				while(Settings.getAutoLogin() && !OpenFeint.isUserLoggedIn() && !isFinishing())
				{
					try 
					{
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
				
				Message msg = new Message();
				msg.what = MSG_LOGGEDIN;
				splashHandler.sendMessage(msg);
			}
		};
		userCheck.start();
		
		Message msg = new Message();
		msg.what = MSG_INIT;
        
		long now = System.currentTimeMillis();
		if(now >= splashEnd)
		{
			splashHandler.sendMessage(msg);
		}
		else
		{
			splashHandler.sendMessageDelayed(msg, splashEnd - now);
		}
	}

	protected abstract void Init(int width, int height, int density);

	@Override
	public void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, ResourceManager.getAPIkey());
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Created on the UI thread, so messages from the login thread are handled there and the two
	 * flags need no locking.
	 */
	private Handler splashHandler = new Handler()
	{
		private boolean loggedIn = false;
		private boolean initialised = false;
		
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MSG_INIT:
					initialised = true;
					break;
				
				case MSG_LOGGEDIN:
					loggedIn = true;
					break;
			}
			
			// Leave the splash screen once both the splash time and the login check are done,
			// unless the user has left it already
			if(loggedIn && initialised && !isFinishing())
			{
	            startActivity(MenuIntent);
	            finish();			    	
			}
			super.handleMessage(msg);
		}
	};
}
