/*
 * Static switches and intent helpers for links. It holds a fixed wallpaper switch, delivers
 * app-scheme links to an activity inside this package, sends other links out as plain VIEW intents
 * and builds SENDTO intents for message links.
 */
package com.fentanex.space.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What this build of the app turns on, and how it opens links.
 */
public final class BuildFlags
{
	private BuildFlags()
	{
	}

	/**
	 * This build lets photos be set as wallpaper.
	 */
	public static boolean isWallpaperDisabled()
	{
		return false;
	}

	/**
	 * Opens a link of the app's own scheme in the screen of this app that takes it. Returns false
	 * when none does.
	 */
	public static boolean openCustomUrl(Activity activity, Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Limiting the intent to this package keeps the link from going to another app.
		// resolveActivity is checked first because startActivity with no match throws
		// ActivityNotFoundException.
		intent.setPackage(activity.getPackageName());
		if (intent.resolveActivity(activity.getPackageManager()) == null)
		{
			return false;
		}
		activity.startActivity(intent);
		return true;
	}

	public static void openUrl(Context context, String url)
	{
		// Nothing is resolved first here: if no app handles the URL, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The intent that writes a message for an sms or smsto link.
	 */
	public static Intent createIntent(Uri uri, String scheme)
	{
		// The whole link, recipient and any body, becomes the intent's data unchanged.
		return new Intent(Intent.ACTION_SENDTO, uri);
	}
}
