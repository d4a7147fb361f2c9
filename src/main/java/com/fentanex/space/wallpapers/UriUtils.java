/*
 * Two hooks that links pass through before they go to other apps. Both return the Uri they are
 * given, and the int argument of prepare has no effect on the result.
 */
package com.fentanex.space.wallpapers;

import android.net.Uri;

/**
 * Readies links before they are handed to other apps.
 */
public final class UriUtils
{
	private UriUtils()
	{
	}

	/**
	 * The link to hand on. The code is the caller's own and leaves the link as it is.
	 */
	public static Uri prepare(Uri uri, int code)
	{
		return uri;
	}

	/**
	 * The link as an app outside this one opens it.
	 */
	public static Uri toExternal(Uri uri)
	{
		return uri;
	}
}
