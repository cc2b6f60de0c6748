/*
 * Item animator that keeps the default add, remove and move animations but ends change events at
 * once.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class ChangeAnimatorAdapter extends DefaultItemAnimator {

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // no change animation: finish both holders right away
        if (oldHolder != null) dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) dispatchChangeFinished(newHolder, false);
        // False tells RecyclerView nothing is pending, so no runAnimations pass is needed.
        return false;
    }
}
