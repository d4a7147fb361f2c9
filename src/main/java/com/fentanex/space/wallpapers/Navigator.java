/*
 * Single point through which screens are started; it passes the intent unchanged to the given
 * activity's startActivity.
 */
package com.fentanex.space.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens.
 */
public final class Navigator
{
	private Navigator()
	{
	}

	public static void startActivity(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
	}
}
