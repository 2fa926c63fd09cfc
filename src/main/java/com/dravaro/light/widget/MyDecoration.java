/*
 * Reserves room after each list row and paints a rectangle of the given colour into it. Only
 * orientation VERTICAL (1) selects the horizontal-line case; any other value is treated as a
 * horizontal list.
 */
package com.dravaro.light.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between list rows: a line of the given height and colour, starting leftInset pixels in
 * (vertical lists) or at the top (horizontal lists).
 */
public class MyDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 1;

    private final int orientation;
    private final int height;
    private final int leftInset;
    private final Paint paint = new Paint();

    public MyDecoration(Context context, int orientation, int height, int color, int leftInset) {
        this.orientation = orientation;
        this.height = height;
        this.leftInset = leftInset;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // The bottom offset leaves height pixels under every row, the last one included.
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                // With padding 0, leftInset 16, height 2 and a row ending at y 100, the line
                // covers x 16 to the list's width and y 100 to 102.
                c.drawRect(parent.getPaddingLeft() + leftInset, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            } else {
                // In a horizontal list the inset is counted from the top padding, and the bar sits
                // to the right of the row.
                c.drawRect(child.getRight(), parent.getPaddingTop() + leftInset,
                        child.getRight() + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
