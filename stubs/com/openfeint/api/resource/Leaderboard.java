// Stand-in for the OpenFeint scores and sign-in service, which can't be had here.
package com.openfeint.api.resource;

public class Leaderboard
{
	public final String resourceID;

	public Leaderboard(String resourceID)
	{
		this.resourceID = resourceID;
	}
}
