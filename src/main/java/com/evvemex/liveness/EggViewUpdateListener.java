/*
 * Copies each Integer animator value into the EggView's animatedValue and invalidates it so the
 * next draw uses it; a non-Integer value would fail the cast.
 */
package com.evvemex.liveness;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.view.EggView;

public class EggViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EggView view;

    public EggViewUpdateListener(EggView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.view.animatedValue = (Integer) valueAnimator.getAnimatedValue();
        this.view.invalidate();
    }
}
