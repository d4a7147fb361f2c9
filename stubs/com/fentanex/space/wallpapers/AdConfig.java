/*
 * Stand-in for the ad service's settings: the banner placements the screens name.
 */
package com.fentanex.space.wallpapers;

/**
 * Declares CONTENT as the only banner placement.
 */
public final class AdConfig
{
	private AdConfig()
	{
	}

	public enum BannerAds
	{
		CONTENT
	}
}
