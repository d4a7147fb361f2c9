/*
 * Resolves the colorAccent attribute of the context's theme, following references to resources,
 * and returns the resolved value's data as a packed ARGB colour.
 */
package com.fentanex.space.wallpapers;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads colours from the current theme.
 */
public final class ThemeResolver
{
	private ThemeResolver()
	{
	}

	/**
	 * The theme's accent colour.
	 */
	public static int getThemeColor(Context context)
	{
		TypedValue value = new TypedValue();
		// If the theme lacks the attribute, resolveAttribute returns false and the new
		// TypedValue's data, 0, is returned.
		context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
		return value.data;
	}
}
