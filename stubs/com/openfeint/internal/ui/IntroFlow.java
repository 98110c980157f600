// Stand-in for the OpenFeint login screen, which can't be had here: it logs the player in and
// closes.
package com.openfeint.internal.ui;

import android.app.Activity;
import android.os.Bundle;

import com.openfeint.api.OpenFeint;

public class IntroFlow extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		OpenFeint.login();
		finish();
	}
}
