/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad layout
 * empty.
 */
package com.fentanex.space.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Both methods return at once, ignoring every argument, including the placement.
 */
public final class AdHelper
{
	private AdHelper()
	{
	}

	public static void loadContentAd(Activity activity, LinearLayout adLayout)
	{
	}

	public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.BannerAds placement)
	{
	}
}
