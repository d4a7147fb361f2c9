/*
 * Base activity for every screen. In onCreate it applies a style overlay for detail screens, asks
 * the subclass for its layout and installs the layout's toolbar as the action bar. ParentHelper
 * turns the subclass's list of class names into a parent class, and onOptionsItemSelected uses
 * that class to handle the home button. Subclasses supply the layout, the parent names and the
 * on/off answers through the abstract methods; the base class only decides the order in which they
 * are used.
 */
package com.fentanex.space.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style, sets the layout through the subclass, and makes
 * the layout's toolbar the action bar, with an up arrow to the parent screen when one is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	/**
	 * Finds the parent screen named in getParentClassNamesArray.
	 */
	public static class ParentHelper
	{
		/**
		 * The first named class that exists and is not the activity's own, or null.
		 */
		Class<?> findParent(AndromoActivity activity)
		{
			// Names are tried in array order, and the first class that loads and differs from the
			// caller wins; an empty array gives null.
			for (String className : activity.getParentClassNamesArray())
			{
				try
				{
					Class<?> parentClass = Class.forName(className);
					// A screen that lists its own class skips that entry, so this method never
					// returns the caller's class as its parent.
					if (parentClass != activity.getClass())
					{
						return parentClass;
					}
				}
				catch (ClassNotFoundException e)
				{
					// not a screen of this app
				}
			}
			return null;
		}

		/**
		 * True exactly when findParent finds a class for this activity.
		 */
		public boolean isReachable(AndromoActivity activity, String navigationStyle)
		{
			return this.findParent(activity) != null;
		}
	}

	private final ParentHelper parentHelper = new ParentHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (this.isDetailActivity())
		{
			// The overlay goes into the theme before setContentView inflates the layout, so the
			// layout's views see the detail attributes; the true argument lets it replace values
			// the theme already sets.
			this.getTheme().applyStyle(this.getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		// The subclass's no-argument setContentView must supply a view with the id toolbar
		// whenever isToolbarEnabled is true, because the cast and getSupportActionBar below rely
		// on it.
		this.setContentView();

		if (this.isToolbarEnabled())
		{
			this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
			// Whether the arrow shows comes from isParentReachable; what a tap on it does comes
			// from ParentHelper in onOptionsItemSelected.
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(this.isParentReachable());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			Class<?> parentClass = this.parentHelper.findParent(this);
			if (parentClass != null)
			{
				Intent intent = new Intent(this, parentClass);
				// FLAG_ACTIVITY_CLEAR_TOP returns to a copy of the parent already in the task and
				// drops the screens above it, and finish removes this screen, so going up does not
				// leave it on the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				this.finish();
				return true;
			}
		}
		// With no loadable parent, or for any item other than home, the default handling runs.
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleResId)
	{
		this.setTitle(titleResId);
	}

	protected int getDetailOverridesResId()
	{
		// Used only when isDetailActivity is true; subclasses override it to choose another
		// overlay.
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Called when an ad that was held back may be loaded.
	 */
	public void onDelayedAdLoad()
	{
	}

	protected abstract void setContentView();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();
}
