/*
 * ViewPager that also carries a package-visible reference to a page view; the two constructors let
 * it be built in code or inflated from a layout.
 */
package com.fentanex.space.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo screen's pager; activePage is the page being worked on, cleared when another is
 * selected.
 */
public class PhotoViewPager extends ViewPager
{
	/**
	 * Nothing in this class assigns it, so it stays null until code in the package sets it.
	 */
	View activePage;

	public PhotoViewPager(Context context)
	{
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
