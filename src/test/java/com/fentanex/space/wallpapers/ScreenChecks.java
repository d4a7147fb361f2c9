/*
 * Helpers shared by the Robolectric screen tests: polling the main looper until work finished on
 * another thread shows its result, reading streams and assets fully, and unpacking the chooser
 * intent a screen started. assertSharesPhoto and assertSetAs both go through chosen, which takes
 * the next started activity off Robolectric's queue, so each call checks the next hand-off in the
 * order the screen made them. mediaStoreHolds installs a fake cursor on the shadow resolver, so a
 * query of the external images table answers with one row.
 */
package com.fentanex.space.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: waiting for the loader thread, reading what a screen started.
 */
final class ScreenChecks
{
	static final String PHOTOS = "Gallery53243/gallery_429968_279075_53243/";
	static final String PROVIDER = "content://com.fentanex.space.wallpapers.provider.FileAssetProvider/";

	private ScreenChecks()
	{
	}

	/** Runs the main looper until the condition holds; the loader decodes on its own thread. */
	static void await(Callable<Boolean> condition) throws Exception
	{
		// The deadline is ten seconds from the call and is checked only after the condition fails,
		// so the condition always gets at least one try.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			// Idling runs whatever the loader thread posted to the main looper, so its callbacks
			// have run before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
			{
				return;
			}
			// Past the deadline this fails the test instead of looping for ever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause gives the decoding thread time before the next poll.
			Thread.sleep(10);
		}
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1, then closes the stream; if a read throws,
	 * the stream is left open.
	 */
	static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	static byte[] asset(String path) throws IOException
	{
		return read(RuntimeEnvironment.getApplication().getAssets().open(path));
	}

	/** The intent inside the chooser that the activity started last. */
	static Intent chosen(Activity activity)
	{
		// getNextStartedActivity removes the intent from the queue and gives null when nothing was
		// started, which fails here with a NullPointerException rather than an assertion message.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Checks a share chooser: the photo's provider URI, which reads back the photo's bytes. */
	static void assertSharesPhoto(Activity activity, String file) throws IOException
	{
		Intent send = chosen(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(PROVIDER + PHOTOS + file, stream.toString());
		// The provider's bytes are compared with the asset itself, so the URI must resolve to
		// exactly that file.
		assertTrue(java.util.Arrays.equals(asset(PHOTOS + file),
				read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream))));
	}

	/** Checks a 'set as' chooser: the MediaStore row of the copy, with read and write grants. */
	static void assertSetAs(Activity activity, String expectedUri)
	{
		Intent attach = chosen(activity);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(expectedUri, attach.getData().toString());
		assertEquals("image/*", attach.getType());
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		// Masking lets other flags be set, but both grants must be present.
		assertEquals(grants, attach.getFlags() & grants);
	}

	/** A MediaStore answer holding one image row with the given id. */
	static void mediaStoreHolds(final int id)
	{
		// Every column index is 0 and getInt returns the id for any column, so whatever column the
		// code reads gives the id; close does nothing.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor()
				{
					@Override
					public boolean moveToFirst()
					{
						return true;
					}

					@Override
					public int getColumnIndex(String columnName)
					{
						return 0;
					}

					@Override
					public int getInt(int columnIndex)
					{
						return id;
					}

					@Override
					public void close()
					{
					}
				});
	}
}
