package com.pellaza.ixine;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Keeps the given number of dp between the items of a grid, half on each side of an item. */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    public ItemSpacingDecoration(Context context, float spacingDp)
    {
        // The spacing is halved before rounding: 4 dp at density 1.5 is 6 px, so 3 px per side.
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // The halves of two neighbours add up to the full spacing, while the grid's outer edges
        // get only one half.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
