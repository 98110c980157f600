// Stand-in for InMobi's ad delegate (the ad SDK can't be had here).
package com.inmobi.androidsdk;

public interface InMobiAdDelegate
{
	boolean isPublisherProvidingLocation();
}
