// Stand-in for the OpenFeint scores and sign-in service, which can't be had here: it keeps the
// best score of each leaderboard in memory.
package com.openfeint.api.resource;

import java.util.TreeMap;

public class Score
{
	public static final TreeMap<String, Long> best = new TreeMap<String, Long>();

	public abstract static class SubmitToCB
	{
		public abstract void onSuccess(boolean newPlayerScore);
	}

	public final long score;

	public Score(long score)
	{
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb)
	{
		Long old = best.get(leaderboard.resourceID);
		boolean newPlayerScore = old == null || score > old;
		if (newPlayerScore)
			best.put(leaderboard.resourceID, score);
		// Calls back at once and never fails, unlike OpenFeint's network submit.
		cb.onSuccess(newPlayerScore);
	}
}
