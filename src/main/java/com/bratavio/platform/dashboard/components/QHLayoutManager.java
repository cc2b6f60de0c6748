package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * This class is created to the Recycled view to be in manouverable state: a smooth scroll
 * also jumps straight to the target position.
 */
public class QHLayoutManager extends LinearLayoutManager {

    public QHLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
        // After the smooth scroll starts, this jumps at once so the target's top lines up with the
        // list top (offset 0).
        super.scrollToPositionWithOffset(position, 0);
    }
}
