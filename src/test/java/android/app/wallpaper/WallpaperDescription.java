/*
 * Supplies this platform class from the test source tree with one method; getCropHints returns a
 * new empty SparseArray on each call, so callers see no crop hints.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
 * in its method signatures, and SDK 35's android-all lacks it, so WallpaperManager could not load.
 * No description is ever set at SDK 35; the class only has to exist.
 */
public final class WallpaperDescription
{
	public SparseArray<Rect> getCropHints()
	{
		return new SparseArray<Rect>();
	}
}
