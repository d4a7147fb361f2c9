/*
 * Converts a dp spacing to pixels once, at construction, and gives every cell half of it on all
 * four sides. Neighbouring cells are then a full spacing apart, and the outer edges get half.
 */
package com.fentanex.space.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the cells of a grid: half the spacing on every side of each cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
	private final int halfSpacing;

	public GridSpacingDecoration(Context context, float spacingDp)
	{
		// The cast truncates the pixel value. At density 1, 4dp becomes 4px and so 2px a side, as
		// Gallery53243Test expects; 3dp would give 1px a side.
		this.halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
				context.getResources().getDisplayMetrics()) / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.set(this.halfSpacing, this.halfSpacing, this.halfSpacing, this.halfSpacing);
	}
}
