/*
 * A LinearLayoutManager that turns off predictive item animations, with constructors that pass
 * straight through to the parent.
 */
package com.galvotec.ztube.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLayoutManager extends LinearLayoutManager {
    public MyLayoutManager(Context context) {
        super(context);
    }

    public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass, so item changes animate without
     * predicting off-screen items.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
