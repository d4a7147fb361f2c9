/*
 * Shows a swipeable gallery of bundled asset photos, one PhotoViewerFragment per page, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. PhotoPagerAdapter
 * builds each page from three parallel string arrays and keeps weak references to live pages, so
 * caption visibility can be pushed to them as the pager scrolls or the menu toggles it. Setting a
 * wallpaper starts in requestStoragePermission and reaches setAsWallpaper either directly or
 * through onRequestPermissionsResult. setAsWallpaper copies the asset into the public Pictures
 * folder, resolves a MediaStore URI for it and offers an attach-data chooser, with
 * WallpaperManager as a fallback. The settingWallpaper flag is shared with
 * WallpaperChangedReceiver, so the success toast appears only after direct wallpaper writes made
 * by this screen.
 */
package com.fentanex.space.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener, so caption state follows the pages being dragged or
 * selected.
 */
public class Gallery53243_Content extends AndromoActivity 
implements ViewPager.OnPageChangeListener { 
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	int pendingIndex = -1;
	private final static String STATE_CAPTION_VISIBLE = "CaptionState";
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean handleIntentIndex = true;
	/**
	 * Read once per instance from BuildFlags; it gates the wallpaper menu entries and
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Context-menu group ids; STORAGE is also the permission request code that
	 * onRequestPermissionsResult matches.
	 */
	private static final int WALLPAPER = 1;
	private static final int STORAGE = 2;
	private static final int SHARE = 3;
	/**
	 * Set to STORAGE before the rationale dialog is shown, so the dialog's OK button requests with
	 * the same code.
	 */
	private int permissionRequestCode;
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	/**
	 * Raised just before a direct WallpaperManager write and lowered by the receiver or on
	 * IOException.
	 */
	private boolean settingWallpaper = false;
	/**
	 * With captions disabled by default, onCreateOptionsMenu removes the captions item.
	 */
	private static final boolean CAPTION_ENABLED_BY_DEFAULT = false;
	private boolean captionsEnabled = CAPTION_ENABLED_BY_DEFAULT;
	private boolean captionsVisible = CAPTION_ENABLED_BY_DEFAULT;
	/**
	 * Assigned in onCreate before the adapter is attached, because getItem hands it to each page
	 * fragment.
	 */
	private AssetBitmapLoader photoLoader = null;
	/**
	 * Static, so one helper is shared by every instance of this screen.
	 */
	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
		}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery53243_activity_title);
		}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
		}

	@Override
	protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned versions and keeps any other
        // style; e.g. UnpinnedNoImage becomes PinnedNoImage.
        int detailOverridesResId = super.getDetailOverridesResId();

		if (detailOverridesResId ==
			R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return (R.style.DetailOverrides_PinnedWithBackgroundImage);
			}

		if (detailOverridesResId ==
			R.style.DetailOverrides_UnpinnedNoImage) {
			return (R.style.DetailOverrides_PinnedNoImage);
			}

		return (detailOverridesResId);
		}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
		}

	@Override
	protected boolean isDetailActivity() {
		return true;
		}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
		}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
		}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = this.viewPager.getCurrentItem();
		// Falls back to the superclass when the pager reports no current page.
		if (index == -1) {
			return super.onContextItemSelected(item);
			}
		// Groups match the ones added in onCreateContextMenu; the wallpaper entry starts the
		// permission flow instead of setting the wallpaper at once.
		switch (item.getGroupId()) {
			case WALLPAPER:
				if (this.wallpaperEnabled) {
					requestStoragePermission();
					}
				return true;
			case STORAGE:
				return true;
			case SHARE:
				if (this.shareEnabled) {
					// createShareIntent returns null when the page has no photo, so nothing is
					// started then.
					Intent intent = createShareIntent(index);
					if (intent != null) {
						startActivity(intent);
						}
					}
				return true;
			default:
				return super.onContextItemSelected(item);
	    	}
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery53243_activity_title);

		if (savedInstanceState != null) {
			// Saved state wins over the default; a missing key makes captions visible.
			this.captionsVisible =
				savedInstanceState.getBoolean(STATE_CAPTION_VISIBLE, true);
			}
		else {
			this.captionsVisible = this.captionsEnabled;
			}

		// Must exist before setAdapter, since building a page passes this loader to the fragment.
		this.photoLoader = AssetBitmapLoader.create(this);
		IntentFilter filter =
			new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(this.wallpaperChangedReceiver, filter);

		this.pagerAdapter =
			new PhotoPagerAdapter(getSupportFragmentManager());

		this.viewPager = (PhotoViewPager) findViewById(R.id.pager);

		// horizontal margin between pages
		int marginDp = 16;
		// Converts 16 dp to pixels for this screen's density; e.g. 32 px at density 2.0.
		int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			marginDp, getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(marginPx);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);

		// start the viewpager with the image requested, if any
		if (this.handleIntentIndex) {
        	Bundle extras = getIntent().getExtras();
        	int initialIndex = -1;

        	if (extras != null) {
        		initialIndex = extras.getInt("index_position", -1);
        		}

        	// Jumps without animation; -1 means no index extra was given, so the pager stays on
        	// its first page.
        	if (initialIndex != -1) {
            	this.viewPager.setCurrentItem(initialIndex, false);
        		} 
        	} 

		LinearLayout contentAdLayout =
			(LinearLayout) findViewById(R.id.contentAdLayout);

		// Loads the content banner into its layout; onDelayedAdLoad repeats this for the same
		// layout.
		AdHelper.loadBanner(
			this, contentAdLayout, AdConfig.BannerAds.CONTENT);
		}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (this.wallpaperEnabled) {
			// Items use the group id, not the item id, because onContextItemSelected switches on
			// getGroupId.
			menu.add(WALLPAPER, 0, 0,
				R.string.photo_context_menu_wallpaper);
			}

		if (this.shareEnabled) {
			menu.add(SHARE, 0, 0,
				R.string.photo_context_menu_share);
			}
		} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
			R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// Removes the captions and wallpaper items when their features are disabled.
			if (!this.captionsEnabled) {
				menu.removeItem(R.id.captions);
				}

			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
				}
			}

		if (this.shareEnabled) {
			// The share action is added in code and forced onto the toolbar with an icon.
			MenuItem item = menu.add(0, R.id.share, 0, 
				R.string.options_menu_share);
		
			if (item != null) {
	            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}

		return super.onCreateOptionsMenu(menu);
	    }

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout =
			(LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(
			this, contentAdLayout, AdConfig.BannerAds.CONTENT);
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(this.wallpaperChangedReceiver);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page animates its change; other live pages, reached through the
				// adapter's weak references, switch without animation.
				this.captionsVisible = !this.captionsVisible;
				int currentIndex = this.viewPager.getCurrentItem();
				updateFragmentCaptions(currentIndex, this.captionsVisible, true);
				for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> weakRef =
						this.pagerAdapter.fragments.get(i);
					if (weakRef != null) {
						fragment = weakRef.get();
						}
					PhotoViewerFragment viewerFragment =
						(PhotoViewerFragment) fragment;
					// Positions never built or already collected are skipped; they pick up
					// captionsVisible when getItem builds them later.
					if (i != currentIndex && viewerFragment != null) {
						viewerFragment.setCaptionVisible(this.captionsVisible, false);
						}
					}
				return true;
			case R.id.set_as_wallpaper:
				// Goes through the permission check; the wallpaper is set only once
				// WRITE_EXTERNAL_STORAGE is granted.
				requestStoragePermission();
				return true;
			case R.id.share:
				Intent i = createShareIntent(this.viewPager.getCurrentItem());
				startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
	    	}
  		}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the page leaving on the left and the one entering from the right get the caption
		// state; position + 1 past the last page is filtered out by updateFragmentCaptions.
		updateFragmentCaptions(position, this.captionsVisible, false);
		updateFragmentCaptions(position + 1, this.captionsVisible, false);
		}

	@Override
	public final void onPageScrollStateChanged(int state) {
	    }

	@Override
	public final void onPageSelected(int position) {
		this.viewPager.activePage = null;
		updateFragmentCaptions(position, this.captionsVisible, false);
		}

	@Override
	protected void onPause() {
		super.onPause();
	    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
    	int[] grantResults) {
		switch (requestCode) {
			case STORAGE: {
				// Only a grant continues, and it applies to the page current when the result
				// arrives; an empty result or a denial does nothing.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(this.viewPager.getCurrentItem());
		            }
		        }
				break;
			default:
				super.onRequestPermissionsResult(
					requestCode, permissions, grantResults);
				break;
	    	}
		}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		//  Always call the superclass so it can restore the view hierarchy
		if (savedInstanceState != null) {
       		// Missing key defaults to visible, as in onCreate.
       		this.captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_VISIBLE, true);
			}
		super.onRestoreInstanceState(savedInstanceState);
		}

	@Override
	protected void onResume() {
		super.onResume();
	    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Saved so a recreated activity keeps the caption state the user chose.
			outState.putBoolean(STATE_CAPTION_VISIBLE,
				this.captionsVisible);
			}
	    }

	@Override
	protected void onStart() {
		super.onStart();
	    }

	@Override
	protected void onStop() {
		super.onStop();
	    }

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	    }

	private Uri copyPhotoToPictures(int index, boolean useWallpaperName) {
		String photoPath = getPhotoAssetPath(index);

		if (!photoPath.isEmpty()) {
			Uri imageUri = Uri.parse(photoPath);
			if (null != imageUri) {
				String imageName = imageUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".png".
				String extension =
					imageName.substring(
						imageName.lastIndexOf("."));
				
				if (useWallpaperName) {
					if (imageName != null
						&& !"".equals(imageName)) {
						extension = imageName.substring(imageName.lastIndexOf("."));
						imageName = "wallpaper";
						}
					else {
						imageName = "wallpaper";
						extension = ".jpg";
						}
					}
				else {
					if (imageName == null
						|| "".equals(imageName)) {
						imageName = "image";
						extension = ".jpg";
						}
					}

				final File dir;
				// API 8 and later use the public Pictures directory; older builds assemble the
				// same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir =
					   new File(
					      Environment.getExternalStoragePublicDirectory(
					   		Environment.DIRECTORY_PICTURES), 
					   		   File.separator + "Space Wallpapers");
					}
				else {
					dir =
					   new File(
					      Environment.getExternalStorageDirectory() + 
					      File.separator + "Pictures" + 
							  File.separator + "Space Wallpapers");
					}

				// Creates the folder and any missing parents on first use.
				if (!dir.exists()) {
					dir.mkdirs();
		     		}
				
				Uri uri = null;
				String path = dir.getAbsolutePath();
				if (path != null) {
					// Picks a name not yet taken in the folder, so earlier copies are never
					// overwritten.
					path = buildUniqueFileUri(path, imageName, extension);
					}
				if (path != null) {
					uri = Uri.parse(path);
					}
				File file = null;
				if (null != uri) {
					file = new File(uri.getPath());
					}
				if (null != file) {
					try {
						AssetFileDescriptor assetFileDescriptor =
							getResources().getAssets().openFd(photoPath);
						copyAssetToFile(assetFileDescriptor, file);
	
						// Asks the media scanner to index the new file, so galleries and
						// MediaStore can see it.
						sendBroadcast(
							new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
							uri));
						}
					catch (IOException e) {
						e.printStackTrace();
						}
					}

				return uri;
				}
			}		

		return null;
		}

	private static String buildUniqueFileUri(
		String folderPath, String fileNameWithoutExtension, String extension) {
		int i = 0;
		String fileName = fileNameWithoutExtension + extension;
		File file = new File(folderPath, fileName);
				
		while (file.exists()) {
			i ++;
			fileName = fileNameWithoutExtension + Integer.toString(i) + extension;
			file = new File(folderPath, fileName);
			}

		return ("file://" + folderPath + 
			File.separator + fileName);
		}

	/**
	 * Streams the asset into destFile in 8 KB chunks, replacing its contents; errors are printed
	 * and rethrown to the caller. Both streams are closed in finally, input before output.
	 */
	private static void copyAssetToFile(
		AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			inputStream =
				new BufferedInputStream((assetFileDescriptor.createInputStream()));

			outputStream =
				new BufferedOutputStream(new FileOutputStream(destFile));

			byte[] buffer = new byte[8192];
			int count = 0;

			// read returns -1 at end of stream, which ends the loop.
			while((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
				}			
	        } 
		catch (IOException e) {
			e.printStackTrace();
			throw e;
			}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					}

				if (outputStream != null) {
					outputStream.close();
					}
		        } 
			catch (IOException e) {
				e.printStackTrace();
				throw e;
		        }
			} 
		}

	/**
	 * Returns a chooser wrapping an ACTION_SEND image/jpeg intent whose stream is a content URI
	 * under the app's FileAssetProvider authority plus the asset path. Returns null when sharing
	 * is off or the index has no photo.
	 */
	private Intent createShareIntent(int index) {
		if (!this.shareEnabled) {
			return null;
	    	}

		Intent shareIntent = null;

		// Create share intent
		if (this.shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND); 
			shareIntent.setType("image/jpeg");
			String photoPath = getPhotoAssetPath(index);
			if (!photoPath.isEmpty()) {
				Uri imageUri = Uri.parse(
					"content://com.fentanex.space.wallpapers.provider.FileAssetProvider/" + photoPath);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				}
			else {
				shareIntent = null;	//	No picture to share!
				}
			}

		// Wrap generated intent
		if (shareIntent != null) {
			// The chooser is shown each time, even when a default share app exists.
			shareIntent = Intent.createChooser(
				shareIntent, getString(R.string.share_using));
			}

		return shareIntent;
		}

	/**
	 * One page per entry of the photo files array. FragmentStatePagerAdapter keeps only nearby
	 * fragments alive, so the fragments map holds a weak reference per position; the activity can
	 * reach live pages through it without keeping them from being collected.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		// Previously instantiated items.
		Map<Integer, WeakReference<Fragment>> fragments =
			new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clears the reference for a destroyed page so caption loops skip it; the map entry
			// itself stays.
			WeakReference<Fragment> weakRef =
				this.fragments.get(position);
			if (weakRef != null) {
				weakRef.clear();
				}
			}

		@Override
		public final int getCount() {
			// The count is read from resources on every call.
			return getResources().getStringArray(R.array.Gallery53243_photo_files).length;
			}

		@Override
		public final Fragment getItem(int position) {
			// Builds a page from three parallel arrays indexed by position, so titles and captions
			// need at least as many entries as files.
			Resources res = getResources();
			if (res == null) {
				return null;
				}
			String[] photoFiles = res.getStringArray(R.array.Gallery53243_photo_files);
			String[] photoTitles = res.getStringArray(R.array.Gallery53243_photo_titles);
			String[] photoCaptions = res.getStringArray(R.array.Gallery53243_photo_captions);

			if (photoFiles == null || photoTitles == null || photoCaptions == null) {
				return null;
				}

			// Same base folder as getPhotoAssetPath, so shared and copied paths match the
			// displayed image.
			String filename = "Gallery53243/gallery_429968_279075_53243/" + photoFiles[position];
			String title = photoTitles[position];
			String caption = photoCaptions[position];

			// The fragment starts in the current caption state.
			return PhotoViewerFragment.newInstance(
				filename, title, caption, captionsVisible, photoLoader);
			}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
	        // super returns the live fragment for this position when one exists and otherwise
	        // calls getItem; either way the map is pointed at the result.
	        Object obj = super.instantiateItem(container, position);

	        if (obj != null) {
				PhotoViewerFragment pictureFragment = (PhotoViewerFragment) obj;

	    		//	Replace any previous reference kept for this position
	        	WeakReference<Fragment> weakRef =
					this.fragments.get(position);

	    		if (weakRef != null) {
	    			weakRef.clear();
	    			}

				weakRef = new WeakReference<Fragment>(pictureFragment);
	        	this.fragments.put(position, weakRef);
	        	}

	        return obj;
			}
		}

	/**
	 * Returns the base path plus the file name, or an empty string for an out-of-range index or
	 * blank entry; callers test isEmpty, not null.
	 */
	private String getPhotoAssetPath(int index) {
		String basePath = "Gallery53243/gallery_429968_279075_53243/";
		
		String[] photoFiles =
			getResources().getStringArray(R.array.Gallery53243_photo_files);

		if (index >= 0 && index < photoFiles.length) {
			if (!photoFiles[index].isEmpty()) {
				return (basePath + photoFiles[index]);
				}
			}

		return "";
		}

	/**
	 * Below Gingerbread, when WallpaperSupport reports no set-as intent, it streams the asset
	 * straight into WallpaperManager. Otherwise it copies the photo to Pictures, finds or inserts
	 * its MediaStore row to get a content URI and starts an ACTION_ATTACH_DATA chooser. If no
	 * activity handles the chooser, it uses the WallpaperSupport fallback or a direct
	 * WallpaperManager write.
	 */
	private void setAsWallpaper(int wallpaperIndex) {
		if (!this.wallpaperEnabled) {
			return;
			}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAsIntent()) {
			String action = "Set as wallpaper";
			String photoFile = getPhotoAssetPath(wallpaperIndex);

			if (!photoFile.isEmpty()) {
				try {
					// Raised before the write so the wallpaper-changed broadcast shows the success
					// toast; an IOException lowers it again.
					this.settingWallpaper = true;
					try (InputStream is = getResources().getAssets().open(photoFile)) {
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(is);
						}
					getActivityTitleForAnalytics();
					Analytics.logEvent("Photo", action, photoFile);
					Analytics.logAction("Photo", action);
					}
				catch (IOException e2) {
					this.settingWallpaper = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			return;
			}
		if (!this.wallpaperEnabled) {
			return;
	    	}
		String photoPath = getPhotoAssetPath(wallpaperIndex);
		if (!photoPath.isEmpty()) {
			// wallpaperEnabled is true here because of the checks above, so the copy is named
			// "wallpaper".
			Uri uri = copyPhotoToPictures(wallpaperIndex, this.wallpaperEnabled);
			File file = new File(uri.getPath());
			String filePath = file.getAbsolutePath();
			ContentResolver cr = getContentResolver();
			// Looks up an existing media row by the copy's absolute path.
			Cursor cursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			    	new String[] {MediaStore.Images.Media._ID},
			    	MediaStore.Images.ImageColumns.DATA + "=? ",
			    	new String[] {filePath}, null);

			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
				uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
				else if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				else {
					uri = null;
					}
			if (cursor != null) {
				cursor.close();
				}

			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("mimeType", "image/*");
				// Lets the chosen app read and write the media URI without holding storage
				// permission itself.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);         		
				Intent chooser =
					Intent.createChooser(intent,
						getString(R.string.set_as_chooser_title));
				// NEW_TASK starts the chooser in its own task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				getActivityTitleForAnalytics();
				Analytics.logEvent("Photo", "Set picture as", photoPath);
				Analytics.logAction("Photo", "Set picture as");

				try {
					startActivity(chooser);
					}
				catch (ActivityNotFoundException e) {
					// Reached when no app accepts ACTION_ATTACH_DATA.
					if (WallpaperSupport.hasFallback()) {
						WallpaperSupport.runFallback(
							this);
						}
			        else {
			        	// Same direct WallpaperManager write as the pre-Gingerbread path, with the
			        	// same flag and toast handling.
			        	try {
				    		String action = "Set as wallpaper";
							if (!photoPath.isEmpty()) {
								try {
									this.settingWallpaper = true;
									try (InputStream is = getResources().getAssets().open(photoPath)) {
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
										wallpaperManager.setStream(is);
										}
									getActivityTitleForAnalytics();
									Analytics.logEvent("Photo", action, photoPath);
									Analytics.logAction("Photo", action);
									}
								catch (IOException e2) {
									this.settingWallpaper = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
			        		}
			        	catch (NullPointerException e2) {
			        		// ignored, the wallpaper is left unchanged
			        		}
			        	}
		        	}
	        	}
			}
		}

	/**
	 * If permission is already granted, sets the wallpaper for the current page at once. Otherwise
	 * it asks for it, first showing a rationale dialog when the system calls for one; the result
	 * comes back through onRequestPermissionsResult with code STORAGE. Cancel in the dialog does
	 * nothing.
	 */
	private void requestStoragePermission() {
		this.permissionRequestCode = STORAGE;

		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		int permissionCheck =
			ContextCompat.checkSelfPermission(
				this, permission);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {					
				String message =
					getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener okListener =
				   	new DialogInterface.OnClickListener() {
				   		@Override
				   		public final void onClick(DialogInterface dialog,
				   				int which) {
				   			switch (which) {
			                	case DialogInterface.BUTTON_POSITIVE:
									// Uses permissionRequestCode, set to STORAGE above, so the
									// result lands in the STORAGE case.
									ActivityCompat.requestPermissions(
										Gallery53243_Content.this, 
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
			                		break;
			                	case DialogInterface.BUTTON_NEGATIVE:
			                		break;
					    		}
					    	}
				   		};

				 android.support.v7.app.AlertDialog.Builder builder =
					 new android.support.v7.app.AlertDialog.Builder(this);
				 
				 builder
			    	 .setMessage(
				 		message)
			    	.setPositiveButton(android.R.string.ok,
			    		okListener)
				 	.setNegativeButton(android.R.string.cancel,
			    		okListener);

				 builder
			    	.create().show();
	            }
	        else {
				 /* request the permission; the result arrives in
				 * onRequestPermissionsResult.
				 */
				ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					STORAGE);
	            }
	        }

		else {
			// permission already granted, call function directly
			setAsWallpaper(this.viewPager.getCurrentItem());
	    	}
		}

	/**
	 * Ignores out-of-range indexes, e.g. position + 1 on the last page. instantiateItem returns
	 * the live fragment for the index, building it through getItem if needed, and refreshes the
	 * adapter's weak reference.
	 */
	private void updateFragmentCaptions(int index, boolean visible, boolean animate) {
		if (index >= 0 && index < this.pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
			if (photoFragment != null) {
				photoFragment.setCaptionVisible(visible, animate);
				}
			}
		}
	


	// BroadcastReceiver
	//
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
	    @Override
	    public final void onReceive(final Context context, final Intent intent) {
	        // Wallpaper changes from anywhere arrive here, but only one following a direct write
	        // by this screen shows the toast; the flag is then cleared, so later changes made
	        // elsewhere stay silent.
	        if (settingWallpaper) {
	        	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	        	settingWallpaper = false;
	        	}
	    	}
		}
}
