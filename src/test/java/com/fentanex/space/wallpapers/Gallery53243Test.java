/*
 * Robolectric tests of the Gallery53243 grid screen in a 1080 by 1920 portrait configuration, with
 * one landscape case. They cover what the grid shows and how it is sized, where a tap leads, and
 * what the long-press entries do: share, the storage permission steps, and the two ways a
 * wallpaper gets set. The helpers lay the grid out at a fixed size to get real cell views and fill
 * context menus through the view, so no touch events are needed. Fixture paths and shared
 * assertions come from ScreenChecks.
 */
package com.fentanex.space.wallpapers;

import static com.fentanex.space.wallpapers.ScreenChecks.PHOTOS;
import static com.fentanex.space.wallpapers.ScreenChecks.assertSetAs;
import static com.fentanex.space.wallpapers.ScreenChecks.assertSharesPhoto;
import static com.fentanex.space.wallpapers.ScreenChecks.await;
import static org.junit.Assert.assertArrayEquals;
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/**
 * The configuration qualifiers fix the screen at 1080 by 1920 in portrait, which the column and
 * cell-width checks below compute from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class Gallery53243Test
{
	private final Application app = RuntimeEnvironment.getApplication();

	private static Gallery53243 start()
	{
		// setup runs create, start, postCreate, resume and visible, so the grid is attached and
		// has its adapter when the activity is returned.
		return Robolectric.buildActivity(Gallery53243.class).setup().get();
	}

	private static View cell(Gallery53243 gallery, int position)
	{
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
		// Exact specs fix the grid at 1080x1920 so layout creates holders for the visible cells;
		// without a layout pass, findViewHolderForAdapterPosition returns null.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		return grid.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The context menu a long press on the photo at that position opens. */
	private static ContextMenuBuilder contextMenu(Gallery53243 gallery, int position)
	{
		// createContextMenu fills the menu through the activity's onCreateContextMenu, the same
		// path a long press takes once the cell is registered for context menus.
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		cell(gallery, position).createContextMenu(menu);
		return menu;
	}

	private static void setAsWallpaper(Gallery53243 gallery, int position)
	{
		// Item 0 is the wallpaper entry, as longPressOffersWallpaperAndShare checks.
		gallery.onContextItemSelected(contextMenu(gallery, position).getItem(0));
	}

	@Test
	public void gridShowsEveryPhotoWithItsThumbnail() throws Exception
	{
		Gallery53243 gallery = start();
		assertEquals("Wallpapers", gallery.getTitle().toString());
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
		assertEquals(4, grid.getAdapter().getItemCount());
		for (int position = 0; position < 4; position++)
		{
			ImageView thumbnail = (ImageView) cell(gallery, position).findViewById(R.id.thumbnail);
			// Thumbnails may arrive after binding, so each one is awaited before its pixel is
			// read.
			await(() -> thumbnail.getDrawable() != null);
			// Position n must show the colour listed at COLOURS[n], so one sampled pixel tells
			// which photo the cell holds.
			assertEquals(COLOURS[position], colour(thumbnail));
		}
	}

	/** The colour of each photo, in the order of the photo arrays. */
	private static final int[] COLOURS = {0xff6a1b9a, 0xff1a237e, 0xffe65100, 0xff9e9e9e};

	private static int colour(ImageView view)
	{
		// Reads pixel (5,5); getPixel throws if the bitmap is less than six pixels wide or high.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void recycledCellShowsOnlyItsLatestPhoto() throws Exception
	{
		RecyclerView grid = (RecyclerView) start().findViewById(R.id.recycler);
		// A separate adapter, bound by hand, lets the test set the exact order of binds without
		// the grid rebinding the cell.
		Gallery53243.PhotoAdapter adapter = new Gallery53243.PhotoAdapter(grid.getContext(), 100, null);
		RecyclerView.ViewHolder cell = adapter.onCreateViewHolder(grid, 0);
		ImageView thumbnail = (ImageView) cell.itemView.findViewById(R.id.thumbnail);
		adapter.onBindViewHolder(cell, 1);
		// A null tag means the callback has filled the cell, so photo 1 has been delivered once
		// before the rebinding starts.
		await(() -> thumbnail.getTag() == null);

		// Bound to photo 0, then at once back to the cached photo 1: the late photo 0 stays out.
		adapter.onBindViewHolder(cell, 0);
		adapter.onBindViewHolder(cell, 1);
		// A second cell bound to photo 0 gives a load to wait on, so photo 0's bitmap is known to
		// have been delivered before the first cell is checked.
		RecyclerView.ViewHolder other = adapter.onCreateViewHolder(grid, 0);
		adapter.onBindViewHolder(other, 0);
		ImageView otherThumbnail = (ImageView) other.itemView.findViewById(R.id.thumbnail);
		await(() -> otherThumbnail.getDrawable() != null);
		// The pause and the always-true await leave time for any late delivery to the first cell
		// before the colours are read.
		Thread.sleep(100);
		await(() -> true);
		assertEquals(COLOURS[0], colour(otherThumbnail));
		// The first cell still shows photo 1, so the late photo 0 was refused because the cell's
		// tag named photo 1 by then.
		assertEquals(COLOURS[1], colour(thumbnail));
	}

	@Test
	public void columnCountFillsTheWidthRoundingUp()
	{
		// Portrait 1080x1920: 1080 / 360 is exactly three columns of 360.
		Gallery53243 gallery = start();
		RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
		assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		// Cell width is the grid width over the column count: 1080 / 3 = 360.
		assertEquals(360, cell(gallery, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
		// 4dp between cells: 2px on each side at this density.
		assertEquals(2, grid.getLayoutManager().getLeftDecorationWidth(cell(gallery, 0)));

		// Landscape 1920x1080: 5.33 columns become six of 320.
		RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-land");
		// A new activity is started so the landscape configuration is read at creation.
		gallery = start();
		grid = (RecyclerView) gallery.findViewById(R.id.recycler);
		// The 5.33 is 1920 / 360; rounding up to six makes each cell narrower than 360 instead of
		// leaving part of the width unfilled.
		assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(320, cell(gallery, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void tapOpensThePagerAtThatPhoto()
	{
		Gallery53243 gallery = start();
		cell(gallery, 2).performClick();
		// getNextStartedActivity pops the intent the click started; Robolectric records it without
		// opening the next screen.
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery53243_Content.class.getName(), intent.getComponent().getClassName());
		// The tapped position travels in the index_position extra; the default of -1 makes a
		// missing extra fail the check.
		assertEquals(2, intent.getIntExtra("index_position", -1));
		// FLAG_ACTIVITY_CLEAR_TOP must be among the flags, whatever else is set.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void longPressOffersWallpaperAndShare()
	{
		ContextMenuBuilder menu = contextMenu(start(), 1);
		assertEquals("Photo", menu.getHeaderTitle().toString());
		assertEquals(2, menu.size());
		assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals("Share", menu.getItem(1).getTitle().toString());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals(1, menu.getItem(1).getItemId());
	}

	@Test
	public void shareSendsThePhotoThroughTheProvider() throws Exception
	{
		Gallery53243 gallery = start();
		// Item 1 is the share entry, and onContextItemSelected must report it as handled.
		assertTrue(gallery.onContextItemSelected(contextMenu(gallery, 2).getItem(1)));
		// Position 2 in the photo arrays is planet.jpg, so the share must carry that file.
		assertSharesPhoto(gallery, "planet.jpg");
	}

	@Test
	public void setAsWallpaperAsksForStorageFirst()
	{
		Gallery53243 gallery = start();
		setAsWallpaper(gallery, 0);
		// Without a grant, the first attempt asks for WRITE_EXTERNAL_STORAGE with request code 2,
		// the code the later test passes to onRequestPermissionsResult.
		ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

		// With a rationale due, the dialog comes first and its positive button asks.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// A fresh activity is started, so getLastRequestedPermission begins empty for the
		// rationale case.
		gallery = start();
		setAsWallpaper(gallery, 0);
		assertNull(shadowOf(gallery).getLastRequestedPermission());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so anything the click posted runs before the request is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
	}

	@Test
	public void grantedWallpaperIsCopiedAndOfferedToSetAs() throws Exception
	{
		// With the permission already granted, choosing the entry goes straight to the copy
		// without a request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery53243 gallery = start();
		setAsWallpaper(gallery, 0);

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Space Wallpapers");
		File copy = new File(folder, "wallpaper.jpg");
		assertArrayEquals(ScreenChecks.asset(PHOTOS + "nebula.jpg"), ScreenChecks.read(new FileInputStream(copy)));
		// The first MediaStore insert records the copy's absolute path in the DATA column.
		assertEquals(copy.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertSetAs(gallery, MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		// The analytics log line ends with the action and the asset path of the chosen photo.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.endsWith("Set picture as / " + PHOTOS + "nebula.jpg"));

		// The next copy takes a new name; a MediaStore row already there is reused.
		ScreenChecks.mediaStoreHolds(7);
		// Calling the permission result directly, with code 2 and a grant, runs the wallpaper
		// steps again without a menu tap.
		gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// wallpaper.jpg already exists, so the second copy is named wallpaper1.jpg.
		assertTrue(new File(folder, "wallpaper1.jpg").exists());
		assertSetAs(gallery, MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
		// Still one insert in total: the row with id 7 is offered, and no second insert is made.
		assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void withoutSetAsAppTheWallpaperIsWrittenDirectly()
	{
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// checkActivities(true) makes startActivity fail for intents that no registered activity
		// takes, so no set-as app is found and the screen writes the bitmap through
		// WallpaperManager.
		shadowOf(app).checkActivities(true);
		Gallery53243 gallery = start();
		setAsWallpaper(gallery, 3);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// Only the change this screen started shows the toast, once.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Idling delivers both broadcasts; a count of 1 shows that the second one was ignored.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

		// The system wallpaper picker, where there is one, takes over instead.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new android.content.pm.ActivityInfo();
		picker.activityInfo.packageName = "system";
		picker.activityInfo.name = "Picker";
		// Registering an activity for ACTION_SET_WALLPAPER makes hasFallback true, so the next
		// attempt starts the picker instead of writing the wallpaper.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		setAsWallpaper(gallery, 3);
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
	}
}
