// Stand-in for the OpenFeint dashboard, which can't be had here: a plain screen listing each
// leaderboard's best score.
package com.openfeint.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Score;

import java.util.Map;

public class Dashboard extends Activity
{
	public static void open()
	{
		openLeaderboard(null);
	}

	public static void openLeaderboard(String leaderboardId)
	{
		Activity from = OpenFeint.getCurrentActivity();
		from.startActivity(new Intent(from, Dashboard.class).putExtra("leaderboard", leaderboardId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("Best scores");
		// Lists all leaderboards, ignoring the one OpenFeint would open.
		for (Map.Entry<String, Long> e : Score.best.entrySet())
			text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
