/*
 * Item decoration for a vertical RecyclerView. getItemOffsets reserves room the height of the
 * divider above rows, and onDraw paints the drawable into that room across the list's padded
 * width. Both methods use the same first-row and last-row flags, so drawn dividers land in space
 * that was reserved for them. A null drawable turns the decoration off.
 */
package com.telranix.android.sealink.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws a divider drawable between the rows of a vertical list, and optionally above the first and below the last row. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every row except adapter position 0 gets top space; position 0 gets it only when
        // showFirstDivider is set. For example, a 2px divider gives rows 1 to n-1 a 2px gap above
        // them.
        if (divider != null && (position > 0 || showFirstDivider))
            outRect.top = divider.getIntrinsicHeight();
        // Bottom space goes only to the last adapter item, which is checked against the item count
        // in the state.
        if (divider != null && showLastDivider && position == state.getItemCount() - 1)
            outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null)
            return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // The divider fills the gap just above the child: its bounds run from the child's top
            // minus the intrinsic height down to the top.
            if (i > 0 || showFirstDivider) {
                int bottom = child.getTop();
                divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
                divider.draw(c);
            }
            // The trailing divider goes under the last attached child, starting at its bottom
            // edge.
            if (showLastDivider && i == count - 1) {
                int top = child.getBottom();
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }
}
