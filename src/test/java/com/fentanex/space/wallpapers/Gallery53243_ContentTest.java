/*
 * Robolectric tests of Gallery53243_Content, the paging photo screen, opened at a chosen page
 * through the index_position extra. They check what the first page shows and that caption state
 * holds across recreation and page changes. They also run share and wallpaper from the toolbar and
 * from the long-press menu, including the rationale dialog. The last tests cover the
 * AndromoActivity parts: the up button back to Gallery53243 and the detail style overlay. The
 * helpers reach the current page through the pager's adapter, and the screen's menu through its
 * Toolbar.
 */
package com.fentanex.space.wallpapers;

import static com.fentanex.space.wallpapers.ScreenChecks.assertSetAs;
import static com.fentanex.space.wallpapers.ScreenChecks.assertSharesPhoto;
import static com.fentanex.space.wallpapers.ScreenChecks.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class Gallery53243_ContentTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private static ActivityController<Gallery53243_Content> open(int index)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery53243_Content.class);
		// -1 leaves the extra out, to test the default page.
		if (index != -1)
		{
			intent.putExtra("index_position", index);
		}
		// setup runs the whole lifecycle so the pager and toolbar menu exist; the controller
		// itself is returned so a test can recreate the activity.
		return Robolectric.buildActivity(Gallery53243_Content.class, intent).setup();
	}

	/** The page the pager shows. */
	private static View page(Gallery53243_Content content)
	{
		PhotoViewPager pager = (PhotoViewPager) content.findViewById(R.id.pager);
		// instantiateItem is called for the current position to reach the page's fragment, and
		// getView returns that page's root view.
		return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private static Menu toolbarMenu(Gallery53243_Content content)
	{
		// The screen's menu items are on the Toolbar view, so they are read from there.
		return ((Toolbar) content.findViewById(R.id.toolbar)).getMenu();
	}

	/** The context menu a long press on the photo opens. */
	private static ContextMenuBuilder contextMenu(Gallery53243_Content content)
	{
		ContextMenuBuilder menu = new ContextMenuBuilder(content);
		page(content).findViewById(R.id.photo).createContextMenu(menu);
		return menu;
	}

	@Test
	public void opensAtTheTappedPhotoWithItsTitleAndHiddenCaption() throws Exception
	{
		Gallery53243_Content content = open(2).get();
		assertEquals(2, ((PhotoViewPager) content.findViewById(R.id.pager)).getCurrentItem());
		View page = page(content);
		assertEquals("Planet", ((TextView) page.findViewById(R.id.title)).getText().toString());
		TextView caption = (TextView) page.findViewById(R.id.caption);
		assertEquals("A world lit by its sun", caption.getText().toString());
		// The caption starts as GONE, not INVISIBLE, so it takes no space on the page.
		assertEquals(View.GONE, caption.getVisibility());
		final ImageView photo = (ImageView) page.findViewById(R.id.photo);
		await(() -> photo.getDrawable() != null);

		Menu menu = toolbarMenu(content);
		assertNull(menu.findItem(R.id.captions));
		assertNotNull(menu.findItem(R.id.set_as_wallpaper));
		assertNotNull(menu.findItem(R.id.share));

		// Without the extra, the pager opens at page 0.
		assertEquals(0, ((PhotoViewPager) open(-1).get().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void captionStateSurvivesRecreationAndSwipes()
	{
		ActivityController<Gallery53243_Content> controller = open(1);
		// recreate destroys and rebuilds the activity as a configuration change would, so the
		// caption state must come back from saved state.
		controller.recreate();
		Gallery53243_Content content = controller.get();
		PhotoViewPager pager = (PhotoViewPager) content.findViewById(R.id.pager);
		assertEquals(View.GONE, page(content).findViewById(R.id.caption).getVisibility());
		// Jumping to page 3 without smooth scrolling builds a page that was not shown before, and
		// its caption must start hidden too.
		pager.setCurrentItem(3, false);
		// Idling lets the pager finish creating the new page before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, page(content).findViewById(R.id.caption).getVisibility());
	}

	@Test
	public void shareActionSendsTheCurrentPhoto() throws Exception
	{
		Gallery53243_Content content = open(3).get();
		// performIdentifierAction returns true only when the item was handled.
		assertTrue(toolbarMenu(content).performIdentifierAction(R.id.share, 0));
		// Page 3 in the photo arrays is moon.jpg.
		assertSharesPhoto(content, "moon.jpg");
	}

	@Test
	public void setAsWallpaperFromTheMenuOffersTheCopy()
	{
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery53243_Content content = open(1).get();
		toolbarMenu(content).performIdentifierAction(R.id.set_as_wallpaper, 0);
		// The copy's content Uri goes to the set-as chooser, as in the grid screen's test.
		assertSetAs(content, MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
	}

	@Test
	public void longPressOnThePhotoOffersWallpaperAndShare() throws Exception
	{
		Gallery53243_Content content = open(0).get();
		// The menu is filled through the photo view, which PhotoViewerFragment registered for
		// context menus.
		ContextMenuBuilder menu = contextMenu(content);
		assertEquals("Photo", menu.getHeaderTitle().toString());
		assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
		assertEquals("Share", menu.getItem(1).getTitle().toString());

		// Page 0 is nebula.jpg, so the share must carry that file.
		assertTrue(content.onContextItemSelected(menu.getItem(1)));
		assertSharesPhoto(content, "nebula.jpg");

		// Without the storage permission, wallpaper asks for it.
		content.onContextItemSelected(menu.getItem(0));
		assertEquals(2, shadowOf(content).getLastRequestedPermission().requestCode);
	}

	@Test
	public void rationaleDialogAsksOnlyFromItsPositiveButton()
	{
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Gallery53243_Content content = open(0).get();
		toolbarMenu(content).performIdentifierAction(R.id.set_as_wallpaper, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button must close the dialog without asking; the idle runs anything the
		// click posted before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(content).getLastRequestedPermission());

		// The rationale flag is still set, so a second menu tap shows the dialog again.
		toolbarMenu(content).performIdentifierAction(R.id.set_as_wallpaper, 0);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(content).getLastRequestedPermission().requestCode);
	}

	@Test
	public void withoutSetAsAppTheWallpaperIsWrittenAndToastedOnce()
	{
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Unresolved intents fail, so no set-as app is found and the wallpaper is written through
		// WallpaperManager.
		shadowOf(app).checkActivities(true);
		Gallery53243_Content content = open(2).get();
		toolbarMenu(content).performIdentifierAction(R.id.set_as_wallpaper, 0);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upGoesToTheGallery()
	{
		Gallery53243_Content content = open(0).get();
		int up = android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP;
		// DISPLAY_HOME_AS_UP in the options means AndromoActivity passed true to
		// setDisplayHomeAsUpEnabled.
		assertEquals(up, content.getSupportActionBar().getDisplayOptions() & up);
		// clickMenuItem with android.R.id.home reaches onOptionsItemSelected, which starts the
		// class ParentHelper finds and then finishes.
		assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
		Intent gallery = shadowOf(content).getNextStartedActivity();
		assertEquals(Gallery53243.class.getName(), gallery.getComponent().getClassName());
		assertTrue(content.isFinishing());

		// The gallery is its own parent's screen, so it has no up arrow.
		Gallery53243 top = Robolectric.buildActivity(Gallery53243.class).setup().get();
		// The bit is clear for the gallery, so isParentReachable returned false there.
		assertEquals(0, top.getSupportActionBar().getDisplayOptions() & up);
	}

	@Test
	public void detailScreenAppliesItsPinnedStyle() throws Exception
	{
		// Theme.getTheme() is hidden: it lists the styles applied to the theme, the last applied first.
		Method appliedStyles = Resources.Theme.class.getDeclaredMethod("getTheme");
		// setAccessible is needed because the method is hidden from the public API.
		appliedStyles.setAccessible(true);
		String[] styles = (String[]) appliedStyles.invoke(open(0).get().getTheme());
		// Index 0 is the most recently applied style, so the PinnedNoImage overlay, not the base
		// class's UnpinnedNoImage default, went in last, in AndromoActivity.onCreate.
		assertEquals("com.fentanex.space.wallpapers:style/DetailOverrides_PinnedNoImage", styles[0]);
	}
}
