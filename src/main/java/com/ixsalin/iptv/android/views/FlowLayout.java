/*
 * Places its children in rows from left to right, wrapping to a new row when the next child would
 * pass the right edge. Each row is as tall as its tallest child. The LAYOUT_ constants are plain
 * ints that the layout code here does not read.
 */
package com.ixsalin.iptv.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** The multiscreen layout: its children in rows, left to right; LAYOUT_1..6 name the screen arrangements. */
public class FlowLayout extends ViewGroup {

    public static final int LAYOUT_1 = 1;
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_3 = 3;
    public static final int LAYOUT_4 = 4;
    public static final int LAYOUT_5 = 5;
    public static final int LAYOUT_6 = 6;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because onLayout reads their measured sizes. The group
        // itself takes the size super.onMeasure derives from the specs, not the total of the rows.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The x > 0 test keeps a child wider than the layout on its current row instead of
            // wrapping before it. For example, with width 1000 and children 600 and 500 wide, 600
            // + 500 > 1000, so the second child moves to x 0 and y equal to the first child's
            // height.
            if (x > 0 && x + child.getMeasuredWidth() > r - l) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
