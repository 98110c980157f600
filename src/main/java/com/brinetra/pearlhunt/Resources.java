/*
 * Initialises the settings and the game's resource, bitmap, sound and vibration managers in one
 * fixed order, then sets a static flag.
 */
package com.brinetra.pearlhunt;

import android.content.Context;

import com.brinetra.divide.game.Settings;
import com.brinetra.utils.VibratorManager;

/**
 * Static gate for resource initialiser
 * 
 *
 */
public class Resources
{
	public static boolean isInitialised = false;
	
	public static void InitResources(Context context, int screenWidth, int screenHeight, int density) {
		Settings.Init(context);
		
		ResourceManager.init(new ResourceManager(), context.getResources(), context.getAssets(), screenWidth, screenHeight, density);
		
		BitmapManager.init(new BitmapManager());
				
		SoundManager.init(new SoundManager(context));
		
		VibratorManager.init(context);
		
		// The flag is set only after every initialiser returns, so it stays false if any of them
		// throws.
		isInitialised = true;
	}
}
