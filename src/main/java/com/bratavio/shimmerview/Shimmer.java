package com.bratavio.shimmerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps the light band of a ShimmerTextView across its text, over and over, until cancelled.
 */
public class Shimmer {

    private static final long DURATION = 1500;

    private ObjectAnimator animator;
    private ShimmerTextView view;

    public void start(final ShimmerTextView shimmerView) {
        cancel();
        if (shimmerView == null) return;
        view = shimmerView;
        Runnable begin = new Runnable() {
            @Override
            public void run() {
                if (view != shimmerView) return;
                shimmerView.setShimmering(true);
                animator = ObjectAnimator.ofFloat(shimmerView, "gradientX", 0f, 2f * shimmerView.getWidth());
                animator.setDuration(DURATION);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        };
        // The band spans the view's width, which is known only once the view is laid out.
        if (shimmerView.getWidth() > 0) begin.run();
        else shimmerView.post(begin);
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (view != null) {
            view.setShimmering(false);
            view = null;
        }
    }
}
