/*
 * On each animator frame, copies the Float value into the cover view's progress, marks it
 * PROGRESSING and requests a redraw with postInvalidate, which also works off the UI thread.
 */
package com.evvemex.liveness;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.view.LoadingCoverView;

public class LoadingCoverAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final LoadingCoverView view;

    public LoadingCoverAnimatorListener(LoadingCoverView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.progress = (Float) valueAnimator.getAnimatedValue();
        this.view.state = LoadingCoverView.State.PROGRESSING;
        this.view.postInvalidate();
    }
}
