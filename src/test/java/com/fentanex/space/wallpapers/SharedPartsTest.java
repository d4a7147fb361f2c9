/*
 * Robolectric tests of pieces several screens share: the asset provider behind the
 * ContentResolver, AssetBitmapLoader's off-thread decoding and cache, SparseCache's mapping of
 * indexes to slots, the Glide decode format, and the gallery's self-detaching list. Each test
 * builds its own objects; the loader test relies on ScreenChecks.await to run the main looper
 * while the decode happens on the loader's thread.
 */
package com.fentanex.space.wallpapers;

import static com.fentanex.space.wallpapers.ScreenChecks.PHOTOS;
import static com.fentanex.space.wallpapers.ScreenChecks.PROVIDER;
import static com.fentanex.space.wallpapers.ScreenChecks.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest
{
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void providerServesPhotosThroughTheContentResolver() throws Exception
	{
		Uri photo = Uri.parse(PROVIDER + PHOTOS + "galaxy.jpg");
		assertEquals("image/jpeg", resolver.getType(photo));
		byte[] bytes = ScreenChecks.asset(PHOTOS + "galaxy.jpg");
		assertArrayEquals(bytes, ScreenChecks.read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));

		Cursor row = resolver.query(photo, null, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// The row has four columns in this order; _data is listed but its value is not checked.
		assertArrayEquals(new String[] {"_display_name", "_size", "mime_type", "_data"}, row.getColumnNames());
		assertEquals("galaxy.jpg", row.getString(0));
		assertEquals(bytes.length, row.getLong(1));
		assertEquals("image/jpeg", row.getString(2));
	}

	@Test
	public void providerReportsAMissingAsset() throws Exception
	{
		Uri missing = Uri.parse(PROVIDER + PHOTOS + "comet.jpg");
		Cursor row = resolver.query(missing, null, null, null, null);
		// For a missing asset the query still answers, but without the _size column.
		assertArrayEquals(new String[] {"_display_name", "mime_type", "_data"}, row.getColumnNames());
		try
		{
			resolver.openInputStream(missing);
			fail();
		}
		catch (FileNotFoundException e)
		{
			// The message carries the full URI, so a change to its wording breaks this test.
			assertEquals("Unable to open file: " + missing, e.getMessage());
		}
	}

	@Test
	public void loaderDecodesOffTheMainThreadThenServesFromItsCache() throws Exception
	{
		AssetBitmapLoader loader = AssetBitmapLoader.create(RuntimeEnvironment.getApplication());
		final List<Object> loaded = new ArrayList<>();
		// The listener asserts it runs on the main looper, so a callback from the loader's thread
		// fails the test.
		AssetBitmapLoader.LoadCallback listener = d -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			loaded.add(d);
		};
		// An unreadable path calls no listener; the requests after it still load.
		loader.load(PHOTOS + "comet.jpg", d -> loaded.add("unreadable"));
		// Nothing is cached yet, so load returns null and the drawable arrives later through the
		// listener.
		assertNull(loader.load(PHOTOS + "moon.jpg", listener));
		await(() -> !loaded.isEmpty());
		// One entry proves the comet request added nothing to the list.
		assertEquals(1, loaded.size());
		assertEquals(540, ((BitmapDrawable) loaded.get(0)).getBitmap().getWidth());

		// The second load returns the cached drawable at once, holding the same bitmap the
		// listener received.
		BitmapDrawable cached = loader.load(PHOTOS + "moon.jpg", listener);
		assertSame(((BitmapDrawable) loaded.get(0)).getBitmap(), cached.getBitmap());
		// Sleeping and idling give any stray callback a chance to run; the count staying at 1
		// shows a cache hit posts none.
		Thread.sleep(50);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, loaded.size());

		// A path whose bitmap was reclaimed is decoded again.
		loader.cache.put(PHOTOS + "moon.jpg", null);
		assertNull(loader.load(PHOTOS + "moon.jpg", listener));
		await(() -> loaded.size() == 2);
	}

	/** Counts what it creates and recycles. */
	private static final class Cells extends SparseCache<StringBuilder>
	{
		/**
		 * Holds the elements in the order recycle was called on them.
		 */
		final List<StringBuilder> recycled = new ArrayList<>();

		@Override
		protected StringBuilder create()
		{
			// Each call makes a new builder, so identity checks tell a reused element from a new
			// one.
			return new StringBuilder("new");
		}

		@Override
		protected StringBuilder[] newArray(int size)
		{
			return new StringBuilder[size];
		}

		@Override
		protected void recycle(StringBuilder element)
		{
			recycled.add(element);
		}
	}

	@Test
	public void sparseCacheHandsBackTheElementOfEachIndex()
	{
		Cells dense = new Cells();
		// Four slots for four indexes, so every index keeps its own element.
		dense.ensureCapacity(4, 4);
		StringBuilder third = dense.get(2);
		assertNotNull(third);
		assertSame(third, dense.get(2));
		assertTrue(dense.get(3) != third);
		// Grown past its array, it keeps what it holds.
		dense.ensureCapacity(6, 6);
		assertSame(third, dense.get(2));
		assertNotNull(dense.get(5));

		// Sparse: 10 indexes share 2 slots; index 3 takes the slot of index 5 and recycles it.
		Cells sparse = new Cells();
		// Two slots for ten indexes; the test expects index 3 to get the very builder index 5 had,
		// after recycling it once, while index 4 gets another.
		sparse.ensureCapacity(2, 10);
		StringBuilder fifth = sparse.get(5);
		assertNotNull(fifth);
		assertSame(fifth, sparse.get(5));
		assertSame(fifth, sparse.get(3));
		assertEquals(Arrays.asList(fifth), sparse.recycled);
		assertTrue(sparse.get(4) != fifth);
		// Grown to more slots than indexes, it still records each slot's index, so a later growth
		// keeps the element.
		sparse.ensureCapacity(12, 10);
		StringBuilder sixth = sparse.get(6);
		sparse.ensureCapacity(14, 10);
		assertSame(sixth, sparse.get(6));
	}

	@Test
	public void glideSetUpForThisAppDecodesArgb8888() throws Exception
	{
		// getDecodeFormat is not public, so it is read through reflection with access forced.
		Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		decodeFormat.setAccessible(true);
		// Glide.get builds the application's Glide instance, so the format reflects the app's own
		// Glide setup.
		assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void galleryListDropsItsAdapterWhenItLeavesTheWindow()
	{
		Gallery53243 gallery = Robolectric.buildActivity(Gallery53243.class).setup().get();
		RecyclerView list = (RecyclerView) gallery.findViewById(R.id.recycler);
		assertTrue(list instanceof DetachingRecyclerView);
		assertNotNull(list.getAdapter());
		((ViewGroup) list.getParent()).removeView(list);
		assertNull(list.getAdapter());
	}
}
