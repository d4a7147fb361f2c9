/*
 * Robolectric tests of the Website640427 web screen, driving its WebView through ShadowWebView:
 * which page it opens, how links go to other apps' intents or stay in the WebView, the toasts
 * shown when no app takes a link, the about:blank replay, refresh progress, the back key,
 * downloads and geolocation prompts. Helpers open the activity, reach the shadow of the webView1
 * view, and pass URLs to the screen's own WebViewClient as a tap would. started takes the next
 * started intent off the queue, so each call sees one hand-off, in order.
 */
package com.fentanex.space.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Website640427Test
{
	private static final String START = "file:///android_asset/Website640427/index.html";

	private final Application app = RuntimeEnvironment.getApplication();

	private static ActivityController<Website640427> open(Intent intent)
	{
		// setup takes the activity through creation up to resumed and visible, so the first page
		// load has already happened.
		return Robolectric.buildActivity(Website640427.class, intent).setup();
	}

	private static ShadowWebView web(Website640427 website)
	{
		return shadowOf((WebView) website.findViewById(R.id.webView1));
	}

	/** Hands the link to the screen's web view client as a tap on it would. */
	private static boolean follow(Website640427 website, String url)
	{
		return web(website).getWebViewClient().shouldOverrideUrlLoading(website.webView, url);
	}

	private static Intent started(Website640427 website)
	{
		return shadowOf(website).getNextStartedActivity();
	}

	@Test
	public void opensTheStartPageTheNamedPageOrTheSavedHistory()
	{
		// A null intent carries no page extra, so the start page loads and the title reads About.
		Website640427 website = open(null).get();
		assertEquals("About", website.getTitle().toString());
		assertEquals(START, web(website).getLastLoadedUrl());

		Intent intent = new Intent(app, Website640427.class)
				.putExtra("com.fentanex.space.wallpapers.NAVIGATION_PAGE", "/more.html");
		assertEquals("file:///android_asset/Website640427/more.html", web(open(intent).get()).getLastLoadedUrl());

		ActivityController<Website640427> controller = open(null);
		web(controller.get()).pushEntryToHistory("https://example.org/news");
		// Recreating saves and restores the state; the test expects the last history entry, not
		// the start page, to load again.
		controller.recreate();
		assertEquals("https://example.org/news", web(controller.get()).getLastLoadedUrl());
	}

	@Test
	public void linksOfOtherAppsGoToTheirIntents()
	{
		Website640427 website = open(null).get();
		assertTrue(follow(website, "tel://555123"));
		Intent dial = started(website);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555123", dial.getDataString());

		assertTrue(follow(website, "sms:555123"));
		// sms links go out as SENDTO, not VIEW.
		assertEquals(Intent.ACTION_SENDTO, started(website).getAction());

		for (String url : new String[] {"mailto:a@example.org", "geo:0,0?q=moon", "market://details?id=x", "vnd.youtube:abc"})
		{
			assertTrue(follow(website, url));
			Intent view = started(website);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}

		// False leaves ordinary web links to the WebView, and no intent is started.
		assertFalse(follow(website, "https://example.org/"));
		assertEquals(null, started(website));
	}

	@Test
	public void linkThatNoAppTakesShowsItsToast()
	{
		// With activity checking on, starting an intent that no activity resolves throws, which
		// drives the toast paths.
		shadowOf(app).checkActivities(true);
		Website640427 website = open(null).get();
		assertTrue(follow(website, "tel:555"));
		assertEquals("No dialer is available", ShadowToast.getTextOfLatestToast());
		assertTrue(follow(website, "smsto:555"));
		assertEquals("No app found to open the link", ShadowToast.getTextOfLatestToast());
		assertTrue(follow(website, "andromo://gallery"));
		// A scheme with no known hand-off gets the failure toast naming the whole URL.
		assertEquals("Failed to open andromo://gallery", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutBlankReplaysTheLastHandOffOrReloadsTheLastPage()
	{
		Website640427 website = open(null).get();
		follow(website, "mailto:a@example.org");
		// Takes the mailto intent off the queue so the next started intent is the replay.
		started(website);
		assertTrue(follow(website, "about:blank"));
		assertEquals("mailto:a@example.org", started(website).getDataString());

		// Though the WebView keeps this link, the screen remembers it as the last page for
		// about:blank.
		follow(website, "https://example.org/page");
		assertTrue(follow(website, "about:blank"));
		assertEquals("https://example.org/page", web(website).getLastLoadedUrl());
	}

	@Test
	public void refreshReloadsAndShowsProgressWhileLoading()
	{
		Website640427 website = open(null).get();
		MenuItem refresh = ((Toolbar) website.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
		WebViewClient client = web(website).getWebViewClient();
		client.onPageStarted(website.webView, START, null);
		// An expanded action view on the refresh item stands for the progress shown while the page
		// loads.
		assertTrue(refresh.isActionViewExpanded());
		client.onPageFinished(website.webView, START);
		assertFalse(refresh.isActionViewExpanded());

		assertTrue(website.onOptionsItemSelected(refresh));
		// Selecting refresh is handled and reloads the WebView once.
		assertEquals(1, web(website).getReloadInvocations());
	}

	@Test
	public void backWalksTheWebHistoryFirst()
	{
		Website640427 website = open(null).get();
		web(website).pushEntryToHistory("https://example.org/first");
		web(website).pushEntryToHistory("https://example.org/second");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(website.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// With history, back is consumed and steps to the previous entry.
		assertEquals("https://example.org/first", website.webView.getOriginalUrl());
		// With no history left, back is the screen's own.
		website.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The count staying at 1 shows the second back press did not go back in the WebView again.
		assertEquals(1, web(website).getGoBackInvocations());
	}

	@Test
	public void downloadGoesToAViewerElseToTheBrowser() throws Exception
	{
		Website640427 website = open(null).get();
		String url = "https://example.org/moon.pdf";
		// The arguments are URL, user agent, content disposition, MIME type and length; only URL
		// and type are checked.
		web(website).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
		Intent viewer = started(website);
		// Without activity checking, the typed viewer intent starts even though no app is
		// installed.
		assertEquals("application/pdf", viewer.getType());
		assertEquals(url, viewer.getDataString());

		shadowOf(app).checkActivities(true);
		// A browser takes the link, but no app views its type.
		ComponentName browser = new ComponentName("browser", "Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, links);
		// Now the typed intent finds no viewer, so the screen falls back to a plain view of the
		// link with no type.
		web(website).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
		Intent opened = started(website);
		assertEquals(null, opened.getType());
		assertEquals(url, opened.getDataString());
	}

	@Test
	public void locationPromptIsRefusedWhileGeolocationIsOff()
	{
		// The array carries the callback's arguments out of the anonymous class.
		final Object[] answer = new Object[3];
		web(open(null).get()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org",
				new GeolocationPermissions.Callback()
				{
					@Override
					public void invoke(String origin, boolean allow, boolean retain)
					{
						answer[0] = origin;
						answer[1] = allow;
						answer[2] = retain;
					}
				});
		assertEquals("https://example.org", answer[0]);
		assertEquals(false, answer[1]);
		// Geolocation off means the origin is refused and the refusal is not retained.
		assertEquals(false, answer[2]);
	}
}
