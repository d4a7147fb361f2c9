/*
 * Shows a web page in a WebView inside a toolbar activity and decides for each link whether the
 * WebView loads it or another app opens it. ViewClient routes links by scheme to dialer, mail,
 * map, market, video or external intents. It keeps lastUrl so an about:blank navigation can repeat
 * or restore the previous target, and it drives the refresh animation through pageLoading.
 * ChromeClient answers geolocation prompts, parking the callback and origin in the activity until
 * a dialog or onRequestPermissionsResult settles them. onCreate configures the WebView and picks
 * its first page; pause and resume are forwarded to it along with cookie syncing.
 */
package com.fentanex.space.wallpapers;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website640427 extends AndromoActivity
{
	/**
	 * refreshItem is null until onCreateOptionsMenu runs, so earlier calls do nothing; that method
	 * repeats the call while a page is still loading.
	 */
	protected final void startRefreshAnimation()
	{
		if (this.refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
		}
	}

	private final class ViewClient extends WebViewClient
	{
		/**
		 * The last URL this client handled or passed to another app; the about:blank branch of
		 * handleUrl redirects back to it.
		 */
		String lastUrl = "";

		private ViewClient()
		{
		}

		@Override
		public final void onLoadResource(final WebView view, final String url)
		{
		}

		/**
		 * Used on API 24 and later; both overloads end in handleUrl, where true means the WebView
		 * does not load the URL itself.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req)
		{
			Uri url = req.getUrl();
			return this.handleUrl(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is swallowed: nothing loads and it becomes lastUrl.
			if (url == null || url.equals(""))
			{
				this.lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return this.handleUrl(view, uri);
		}

		/**
		 * The checks run in order and the first match wins. Custom schemes, tel, mailto, geo,
		 * market and vnd.youtube always leave the WebView. sms and smsto are handled here only
		 * while externalOpen is clear; when it is set they reach the external branch instead.
		 */
		private boolean handleUrl(WebView view, Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();

			// custom scheme
			if (UrlUtils.isCustomScheme(uri) == true)
			{
				// If the custom URL cannot be opened, a toast shows its display form, yet the URL
				// still counts as handled.
				if (BuildFlags.openCustomUrl(Website640427.this, uri) == false)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				this.lastUrl = uri.toString();
				return true;
			}
			// tel:
			else if ("tel".equals(scheme))
			{
				this.launchIntent(Intent.ACTION_DIAL, UriUtils.prepare(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			// SMS
			else if (Website640427.this.externalOpen == false && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				this.openExternalIntent(UriUtils.prepare(uri, 5432), scheme);
				return true;
			}
			// mailto:
			else if ("mailto".equals(scheme))
			{
				this.launchIntent(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			// google maps
			else if ("geo".equals(scheme))
			{
				this.launchIntent(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			// market:
			else if ("market".equals(scheme))
			{
				this.launchIntent(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			// youtube:
			else if ("vnd.youtube".equals(scheme))
			{
				this.launchIntent(Intent.ACTION_VIEW, UriUtils.prepare(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			// external URL
			else if (Website640427.this.externalOpen)
			{
				Uri changedUri = null;
				String changedUrl = null;

				try
				{
					if (UrlUtils.isInternal(uri))
					{
						this.lastUrl = url;
						return false;
					}

					changedUri = UriUtils.toExternal(uri);
					changedUrl = changedUri.toString();

					try
					{
						BuildFlags.openUrl(view.getContext(), changedUrl);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					this.lastUrl = changedUrl;
					return true;
				}
				catch (Exception ex)
				{
					// Just fall through and report that the URL could not be opened.
				}

				// The URL could not be opened
				if (UrlUtils.isInternal(uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
					this.lastUrl = url;
					return true;
				}

				// If conversion succeeded before the failure, the message and lastUrl use the
				// converted URL; otherwise they use the original.
				if (changedUri != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(changedUri)), Toast.LENGTH_SHORT).show();
					this.lastUrl = changedUrl;
					return true;
				}

				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				this.lastUrl = url;
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url) == true)
			{
				// The WebView's own asset base page loads without being recorded in lastUrl.
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url) == true)
			{
				/**
				 * If the last URL used one of the schemes handled outside the
				 * WebView, handle it again; otherwise load the last URL.
				 */
				Uri lastUri = Uri.parse(this.lastUrl);
				// After a tel: link, for example, lastUrl holds the dial URI, so an about:blank
				// load runs handleUrl on it again and the dialer reopens instead of a blank page
				// showing.
				boolean shouldRedirectBack = false;

				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();

					// custom scheme (eg. andromo://)
					shouldRedirectBack = "andromo".equals(lastScheme) ||

					// tel:
					"tel".equals(lastScheme) ||

					// mailto:
					"mailto".equals(lastScheme) ||

					// geo:
					"geo".equals(lastScheme) ||

					// google play/android market links:
					"market".equals(lastScheme) ||

					// vnd.youtube:
					"vnd.youtube".equals(lastScheme) ||

					// sms links:
					"sms".equals(lastScheme) ||
					"smsto".equals(lastScheme);
				}

				if (shouldRedirectBack == true)
				{
					this.handleUrl(view, lastUri);
					return true;
				}

				// Redirect to last known URL
				view.loadUrl(this.lastUrl);
				return true;
			}

			// Handle the URL as usual
			this.lastUrl = url;
			return false;
		}

		/**
		 * lastUrl is set before the attempt so about:blank can replay the link even when no app
		 * handles it. On failure a toast shows unless the resource id is 0; callers in this class
		 * ignore the returned flag.
		 */
		private boolean launchIntent(String action, Uri data, int errorMessageResId)
		{
			this.lastUrl = data.toString();

			try
			{
				Intent intent = new Intent(action, data);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if (errorMessageResId != 0)
				{
					Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like launchIntent, but the intent is built by BuildFlags.createIntent and the failure
		 * message is fixed.
		 */
		private boolean openExternalIntent(Uri data, String scheme)
		{
			this.lastUrl = data.toString();

			try
			{
				Intent intent = BuildFlags.createIntent(data, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@Override
		public final void onPageFinished(WebView view, String url)
		{
			// Clears the flag that onCreateOptionsMenu checks, stops the refresh animation and
			// syncs cookies.
			Website640427.this.pageLoading = false;
			if (Website640427.this.refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(Website640427.this.refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Website640427.this.pageLoading = true;
			Website640427.this.startRefreshAnimation();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
	} // End class ViewClient

	private final class ChromeClient extends WebChromeClient
	{
		private ChromeClient()
		{
		}

		/**
		 * An estimated size of 5 MB, for example, yields a 10 MB quota whatever the current quota
		 * is.
		 */
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, android.webkit.WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grant twice the estimated size for database storage
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Location is granted at once only when both coarse and fine permissions are held.
		 * Otherwise the callback and origin are parked in geoCallback and geoOrigin, and
		 * permission is requested with request code 1, either directly or after an explanation
		 * dialog. The dialog's cancel button or dismissal denies at once; its OK button leaves the
		 * answer to onRequestPermissionsResult.
		 */
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback)
		{
			// With geolocation disabled, every prompt is denied and nothing is parked.
			if (Website640427.this.geolocationEnabled == false)
			{
				callback.invoke(origin, false, false);
				return;
			}

			boolean coarseAccess = (android.support.v4.content.ContextCompat.checkSelfPermission(Website640427.this,
					android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
			boolean fineAccess = (android.support.v4.content.ContextCompat.checkSelfPermission(Website640427.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

			if (coarseAccess && fineAccess)
			{
				// Can use location.
				callback.invoke(origin, true, false);
				return;
			}

			// Can't use location yet.
			Website640427.this.geoCallback = callback;
			Website640427.this.geoOrigin = origin;

			// The request goes out directly when neither permission needs a rationale; otherwise
			// the dialog explains first.
			boolean shouldNotShow = (!ActivityCompat.shouldShowRequestPermissionRationale(Website640427.this, android.Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat
							.shouldShowRequestPermissionRationale(Website640427.this, android.Manifest.permission.ACCESS_COARSE_LOCATION));

			if (shouldNotShow == true)
			{
				ActivityCompat.requestPermissions(Website640427.this, Website640427.LOCATION_PERMISSIONS, 1);
			}
			else
			{
				// Let user know why we need the permission.
				String text = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int click)
					{
						switch (click)
						{
						case DialogInterface.BUTTON_NEGATIVE:
							// Never mind.
							Website640427.this.geoCallback.invoke(Website640427.this.geoOrigin, false, false);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							// Request permission.
							ActivityCompat.requestPermissions(Website640427.this, Website640427.LOCATION_PERMISSIONS, 1);
							break;
						}
					}
				};

				DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Website640427.this.geoCallback.invoke(Website640427.this.geoOrigin, false, false);
					}
				};

				// Build the dialog.
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website640427.this);
				builder.setMessage(text).setPositiveButton(android.R.string.ok, dialogButtonListener).setNegativeButton(android.R.string.cancel, dialogButtonListener);
				builder.setOnCancelListener(dialogCancelListener);
				builder.create().show();
			}
		}
	} // End class ChromeClient

	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

	/**
	 * Both permissions are requested together, and onRequestPermissionsResult allows location only
	 * when each of them is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
	WebView webView;
	int themeColor = -1;
	MenuItem refreshItem;
	private int pendingRequest = -1;
	private boolean externalOpen = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * The pending geolocation answer, set by ChromeClient and cleared after
	 * onRequestPermissionsResult invokes it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Called by onPause and onResume with the method name; does nothing before webView is set.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (this.webView != null)
		{
			/**
			 * Calls the named WebView method by reflection;
			 * failures are ignored.
			 */
			try
			{
				WebView.class.getMethod(methodName).invoke(this.webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString(R.string.Website640427_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// themeColor starts at -1 and is resolved from the theme only while still unset.
		if (this.themeColor == -1)
		{
			this.themeColor = ThemeResolver.getThemeColor(this);
		}
		
		this.setToolbarTitle(R.string.Website640427_activity_title);

		// Create the cookie sync manager.
		CookieSyncManager.createInstance(this);

		this.webView = (WebView) this.findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new ChromeClient());

		if (this.geolocationEnabled)
		{
			this.webView.getSettings().setGeolocationEnabled(true);
		}

		this.webView.setWebViewClient(new ViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content and third-party cookie settings are applied only on API 21 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled switches every zoom and wide-viewport setting together, while the on-screen
		// zoom buttons stay hidden.
		this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(this.zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

		// A download is offered to any app that can view the URL with its MIME type; if none
		// exists, the URL is opened through BuildFlags.openUrl instead.
		this.webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);

				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex)
				{
					// There is no app to view the file.
					BuildFlags.openUrl(Website640427.this.webView.getContext(), url);
				}
			}
		});

		String navigationPage = "";
		Intent intent = this.getIntent();

		if (intent != null)
		{
			navigationPage = intent.getStringExtra("com.fentanex.space.wallpapers.NAVIGATION_PAGE");
		}

		if (navigationPage != null && navigationPage.equals("") == false)
		{
			String navigationUrl = "file:///android_asset/Website640427" + navigationPage;
			this.webView.loadUrl(navigationUrl);

		}
		else if (savedInstanceState != null)
		{
			this.webView.restoreState(savedInstanceState);

		}
		else
		{
			this.webView.loadUrl(this.getString(R.string.Website640427_webview_content));
		}

		// Banner ad
		LinearLayout bannerAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(this, bannerAdLayout, AdConfig.BannerAds.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		this.refreshItem = menu.findItem(R.id.refresh);

		// The page may have started loading before the menu existed, so the animation is started
		// here to match.
		if (this.pageLoading)
		{
			this.startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Banner ad
		LinearLayout bannerAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Loads the banner into the same layout that onCreate used.
		AdHelper.loadBanner(this, bannerAdLayout, AdConfig.BannerAds.CONTENT);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history first and reaches the default handling only when no
		// earlier page is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack())
		{
			this.webView.goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hook into the options menu selections
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:

			if (this.webView != null)
			{
				this.webView.reload();
			}
			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Results for other request codes, or arriving with no pending geolocation prompt, go to
		// the default handling.
		if (requestCode != 1 || this.geoCallback == null || this.geoOrigin == null)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean allowed = false;

		// Location is allowed only if the array is non-empty and every entry is granted: {GRANTED,
		// DENIED} gives false, and so does an empty array.
		if (grantResults.length > 0)
		{
			for (int result : grantResults)
			{
				if (result == PackageManager.PERMISSION_GRANTED)
				{
					allowed = true;
				}
				else
				{
					allowed = false;
					break;
				}
			}
		}

		this.geoCallback.invoke(this.geoOrigin, allowed, false);
		// Cleared after use, so a later result with code 1 falls through to the default handling.
		this.geoCallback = null;
		this.geoOrigin = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.invokeWebViewMethod("onResume");
		// CookieSyncManager.getInstance() relies on the instance created in onCreate, which runs
		// before onResume and onPause.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The saved WebView history is what onCreate restores when no navigation page is given.
		this.webView.saveState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.webview_main);
	}
} // End class Website640427
