/*
 * Run that prints what it sees and asserts nothing, so it fails only on an exception. It asks the
 * PackageManager for every launcher activity of the app's package, builds each one through the
 * full lifecycle and prints its title. On a screen with a recycler grid it lays the grid out,
 * prints the count, taps a cell and builds the pager screen from the captured intent to print
 * where it opened. On a screen with webView1 it prints the last loaded URL.
 */
package com.fentanex.space.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a launcher would: sends each MAIN/LAUNCHER intent of the
 * manifest, brings the screen up and prints what it shows; then taps the first photo of the grid.
 * Run with the start command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void start() throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0))
		{
			// Each match is started by its explicit class name, so a manifest with several
			// launcher entries runs each one in turn.
			Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
			// buildActivity needs a Class, so the name is loaded; asSubclass throws
			// ClassCastException if the manifest names something that is not an Activity.
			Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			System.out.println("Screen " + info.activityInfo.name + ": title \"" + activity.getTitle() + "\"");

			RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
			if (grid != null)
			{
				// measure(0, 0) passes unspecified specs, and the explicit 1080x1920 layout is
				// what creates the view holders looked up below.
				grid.measure(0, 0);
				grid.layout(0, 0, 1080, 1920);
				System.out.println("  photos in the grid: " + grid.getAdapter().getItemCount());
				// Position 1 must have a laid-out holder; for a position that was not laid out,
				// findViewHolderForAdapterPosition returns null and the run ends with a
				// NullPointerException.
				grid.findViewHolderForAdapterPosition(1).itemView.performClick();
				Intent next = shadowOf(activity).getNextStartedActivity();
				// Robolectric only records the started intent, so the pager screen is built from
				// it here as Gallery53243_Content.
				Activity pager = Robolectric.buildActivity(Gallery53243_Content.class, next).setup().get();
				ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
				System.out.println("  tapped photo 1: " + next.getComponent().getShortClassName() + " opened at photo "
						+ viewPager.getCurrentItem() + " of " + viewPager.getAdapter().getCount());
			}
			WebView webView = (WebView) activity.findViewById(R.id.webView1);
			if (webView != null)
			{
				System.out.println("  web page loaded: " + shadowOf(webView).getLastLoadedUrl());
			}
		}
	}
}
