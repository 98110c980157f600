// Stand-in for InMobi's targeting type (the ad SDK can't be had here).
package com.inmobi.androidsdk;

public enum GenderType
{
	G_None
}
