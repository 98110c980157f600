/*
 * Hooks this game's resource setup into the shared upload screen and sets the shared menu activity
 * as where navigation continues.
 */
package com.brinetra.pearlhunt;

import android.content.Context;
import android.content.Intent;

import com.brinetra.divide.game.MenuActivity;

public class UploadActivity extends com.brinetra.divide.game.UploadActivity
{
	@Override
	protected void Init(int screenWidth, int screenHeight, int density) {
		Context context = getApplicationContext(); 		
		Resources.InitResources(context, screenWidth, screenHeight, density);
		
		MenuIntent = new Intent(this, MenuActivity.class);	
	}
}
