/*
 * Pairs one ImageView with the asset path it was bound to when the load was requested, so a later
 * delivery can tell whether the view still wants it.
 */
package com.fentanex.space.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded asset image into its view, unless the view has since been bound to another asset.
 * The view's tag names the asset it expects.
 */
public class AssetImageLoadCallback implements AssetBitmapLoader.LoadCallback
{
	private final ImageView view;
	private final String assetPath;

	public AssetImageLoadCallback(ImageView view, String assetPath)
	{
		this.view = view;
		this.assetPath = assetPath;
	}

	@Override
	public void onBitmapLoaded(BitmapDrawable d)
	{
		// The tag is compared when the drawable arrives. If the view was rebound and its tag names
		// another path, or the tag was already cleared, the drawable is dropped.
		if (this.assetPath.equals(this.view.getTag()))
		{
			this.view.setImageDrawable(d);
			// A null tag marks the view as filled; the tests wait on this to know a load has
			// arrived.
			this.view.setTag(null);
		}
	}
}
