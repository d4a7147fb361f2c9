/*
 * Holds a process-wide target size in two static fields and decodes streams into bitmaps reduced
 * by powers of two. decodeScaled reads the whole stream into memory, decodes only the bounds,
 * picks a sample size from them, then decodes the pixels from the same bytes.
 */
package com.fentanex.space.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than needed for the target size; 0 means no target yet.
 */
public final class BitmapUtils
{
	/**
	 * Both fields are public and static, so any code may set them; 0 in either one makes
	 * hasTargetSize false.
	 */
	public static int targetWidth = 0;
	public static int targetHeight = 0;

	private BitmapUtils()
	{
	}

	public static boolean hasTargetSize()
	{
		return targetWidth > 0 && targetHeight > 0;
	}

	public static int getTargetWidth()
	{
		return targetWidth;
	}

	public static int getTargetHeight()
	{
		return targetHeight;
	}

	/**
	 * Halves the size while both sides stay at least the target's; without a target the image is
	 * decoded whole. Returns null when the data is not an image.
	 */
	public static Bitmap decodeScaled(InputStream stream, int width, int height) throws IOException
	{
		// The bytes are buffered in full because they are decoded twice, once for bounds and once
		// for pixels, and an InputStream cannot in general be rewound.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int count;
		while ((count = stream.read(chunk)) != -1)
		{
			buffer.write(chunk, 0, count);
		}
		byte[] data = buffer.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// allocated; for data that is not an image they are -1, so the loop below stops at once.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int sampleSize = 1;
		if (width > 0 && height > 0)
		{
			// Example: a 4000x3000 image for a 1000x700 target. Both 2000x1500 and 1000x750 still
			// cover the target and 500x375 does not, so sampleSize ends at 4 and the bitmap is
			// 1000x750.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
			{
				sampleSize *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
