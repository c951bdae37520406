/*
 * Sizes a grid that never scrolls so it fits all its items. onMeasure gets each item's view from
 * the recycler through measureScrapChild, which measures the view, adds its margins into the
 * shared point and hands the view back. Items are packed left to right into rows no wider than the
 * width less padding. The span count becomes the number of rows, and the measured height becomes
 * the sum of the row heights.
 */
package com.galvotec.ztube.adapters;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    /**
     * Reused output buffer: measureScrapChild writes each item's width and height here, margins
     * included, and onMeasure reads it straight after.
     */
    private Point mMeasuredDimension = new Point();

    public MyStaggeredGridLayoutManager() {
        // Starts with two spans; onMeasure replaces the span count on every measure pass.
        super(2, StaggeredGridLayoutManager.HORIZONTAL);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int width = View.MeasureSpec.getSize(widthSpec) - getPaddingRight() - getPaddingLeft();
        int rowCount = 0;
        int currentWidth = 0;
        int currentHeight = 0;
        int rowHeight = 0;

        // Example with 300 px of width and items of 120x40, 120x50 and 100x30: the first two share
        // a row (width 240, height 50). The third overflows into a second row, giving two spans
        // and a height of 50 + 30 = 80. Items whose view can't be fetched are skipped.
        for (int i = 0; i < getItemCount(); i++) {
            final boolean scrap = measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            if (scrap) {
                //determine the number of rows
                if ((currentWidth + mMeasuredDimension.x) > width || mMeasuredDimension.x > width) { //Exceeds available width
                    rowCount++;
                    currentWidth = mMeasuredDimension.x;
                    currentHeight = currentHeight + rowHeight;
                    rowHeight = mMeasuredDimension.y;
                } else {
                    currentWidth = currentWidth + mMeasuredDimension.x;
                    // A row is as tall as its tallest item; the rows' heights are summed.
                    rowHeight = Math.max(rowHeight, mMeasuredDimension.y);
                }
            }
        }
        // Overflows start new rows, so the rows are one more than the overflows.
        setSpanCount(rowCount + 1);
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), currentHeight + rowHeight);
    }

    /**
     * Returns false and leaves the point untouched when the recycler throws or yields no view for
     * the position; a measured view is given back to the recycler.
     */
    private boolean measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, Point measuredDimension) {
        View view = null;
        try {
            view = recycler.getViewForPosition(position);
        } catch (Exception e){
            //do nothing
        }

        if (view != null) {
            final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

            view.measure(childWidthSpec, childHeightSpec);

            measuredDimension.set(view.getMeasuredWidth() + p.leftMargin + p.rightMargin, view.getMeasuredHeight() + p.bottomMargin + p.topMargin);
            recycler.recycleView(view);
            return true;
        }
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling is off both ways, so onMeasure must size the view to hold every item.
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
