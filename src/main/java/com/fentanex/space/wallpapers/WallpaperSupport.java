/*
 * Answers two questions before a wallpaper is set: whether the platform has the action behind the
 * chooser, and whether some activity handles ACTION_SET_WALLPAPER. It also starts that picker.
 * hasFallback reaches the PackageManager through AndromoApplication, so the application's onCreate
 * must have run first.
 */
package com.fentanex.space.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Platform checks around the 'set as' chooser, and the system wallpaper picker that stands in when
 * no app takes a photo.
 */
public final class WallpaperSupport
{
	private WallpaperSupport()
	{
	}

	/**
	 * Whether the platform has ACTION_ATTACH_DATA, the action behind the 'set as' chooser.
	 */
	public static boolean supportsSetAsIntent()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Whether the system wallpaper picker is there to fall back on.
	 */
	public static boolean hasFallback()
	{
		return new Intent(Intent.ACTION_SET_WALLPAPER)
				.resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
	}

	public static void runFallback(Activity activity)
	{
		// Call only after hasFallback returns true; with no activity for the action, startActivity
		// throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
