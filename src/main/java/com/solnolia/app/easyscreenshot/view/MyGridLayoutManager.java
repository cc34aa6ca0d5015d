/*
 * Grid layout manager that turns off predictive item animations and catches any exception thrown
 * while laying out children, printing its stack trace instead of letting it propagate.
 */
package com.solnolia.app.easyscreenshot.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A caught exception ends that layout pass early, and nothing is retried here.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
