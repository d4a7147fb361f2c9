/*
 * Stand-in for the analytics service: each event goes to the log instead of being sent.
 */
package com.fentanex.space.wallpapers;

import android.util.Log;

/**
 * Events are logged at info level under one tag; logEvent joins category, action and label with
 * slashes, while logAction leaves out the label.
 */
public final class Analytics
{
	private static final String TAG = "Analytics";

	private Analytics()
	{
	}

	public static void logEvent(String category, String action, String label)
	{
		Log.i(TAG, category + " / " + action + " / " + label);
	}

	public static void logAction(String category, String action)
	{
		Log.i(TAG, category + " / " + action);
	}
}
