/*
 * Static helpers for the links a web page follows. They sort links into this app's own scheme and
 * bundled asset pages, and turn them into display text or a dialer Uri.
 */
package com.fentanex.space.wallpapers;

import android.net.Uri;

/**
 * Sorts and shows the links a web page follows.
 */
public final class UrlUtils
{
	/**
	 * The scheme of links into this app.
	 */
	static final String CUSTOM_SCHEME = "andromo";

	private UrlUtils()
	{
	}

	public static boolean isCustomScheme(Uri uri)
	{
		// Comparing from the constant means a Uri with no scheme gives false instead of throwing;
		// the comparison is case-sensitive.
		return CUSTOM_SCHEME.equals(uri.getScheme());
	}

	public static String toDisplayString(Uri uri)
	{
		return uri.toString();
	}

	/**
	 * The text with its %-escapes decoded, for a message.
	 */
	public static String formatForDisplay(String text)
	{
		return Uri.decode(text);
	}

	/**
	 * The number of a tel link as the dialer takes it: "tel://555" becomes "tel:555".
	 */
	public static Uri toDialUri(Uri uri)
	{
		String number = uri.getSchemeSpecificPart();
		// Only a leading // is removed; tel:555 passes through unchanged.
		if (number.startsWith("//"))
		{
			number = number.substring(2);
		}
		return Uri.fromParts("tel", number, null);
	}

	/**
	 * Whether the link is a page that ships with the app.
	 */
	public static boolean isInternal(Uri uri)
	{
		return "file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith("/android_asset/");
	}
}
