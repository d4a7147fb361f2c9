/*
 * Reads the screen size from the system Resources, which needs no Context and so can be called
 * from static code.
 */
package com.fentanex.space.wallpapers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Facts about the device's screen.
 */
public final class DisplayUtils
{
	private DisplayUtils()
	{
	}

	/**
	 * The longer side of the screen in pixels, or 0 when it is unknown.
	 */
	public static int getScreenSize()
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Taking the larger side gives the same answer in either orientation: 1080x1920 and
		// 1920x1080 both give 1920.
		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}
}
