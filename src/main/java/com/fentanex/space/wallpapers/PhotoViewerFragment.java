/*
 * Builds one pager page from its arguments. newInstance stores file, title, caption and caption
 * visibility in the Bundle and keeps the loader in a field; onCreateView inflates the page and
 * starts the photo load; setCaptionVisible changes the caption later. The arguments Bundle holds
 * the page's state: it outlives the view and the fragment manager restores it, so the caption
 * setting comes back after recreation. The photo arrives either directly as load's non-null return
 * value or later through AssetImageLoadCallback.
 */
package com.fentanex.space.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String ARG_FILE = "file";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "captionVisible";

	private AssetBitmapLoader loader;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String file, String title, String caption, boolean captionVisible,
			AssetBitmapLoader loader)
	{
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FILE, file);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
		fragment.setArguments(args);
		// The loader is kept outside the Bundle, so it is lost when the system recreates the
		// fragment; onCreateView then builds its own.
		fragment.loader = loader;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
		Bundle args = getArguments();

		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		this.captionView = (TextView) view.findViewById(R.id.caption);
		this.captionView.setText(args.getString(ARG_CAPTION));
		this.captionView.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

		final ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// Registering the photo lets a long press open the host activity's context menu, and the
		// host's onContextItemSelected handles the chosen item.
		registerForContextMenu(photo);
		// A page the system recreated was handed no loader.
		if (this.loader == null)
		{
			this.loader = AssetBitmapLoader.create(getActivity());
		}
		String file = args.getString(ARG_FILE);
		// The tag is set before load so that, if the drawable comes through the callback, the
		// callback finds its own path on the view and fills it.
		photo.setTag(file);
		BitmapDrawable image = this.loader.load(file, new AssetImageLoadCallback(photo, file));
		if (image != null)
		{
			// A non-null return is shown at once, without waiting for the callback.
			photo.setImageDrawable(image);
		}
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Dropping the reference lets setCaptionVisible tell that no view exists, and stops the
		// fragment from holding a destroyed view.
		this.captionView = null;
	}

	public void setCaptionVisible(boolean visible, boolean animate)
	{
		// The argument is written first, so a page whose view is gone, or is rebuilt later, still
		// comes back with the new caption state.
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
		if (this.captionView == null)
		{
			return;
		}
		this.captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (animate)
		{
			// A 200 ms fade from transparent to opaque when showing, and from opaque to
			// transparent when hiding.
			AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(200);
			this.captionView.startAnimation(fade);
		}
	}
}
