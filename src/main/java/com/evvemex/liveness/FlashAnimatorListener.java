/*
 * Animator update listener that drives the activity's mask growth from the animated value and,
 * when offsets are enabled, slides the preview from the configured offset back to zero.
 */
package com.evvemex.liveness;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;

public class FlashAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final DistanceFlashFaceLivenessDetectActivity activity;


    public FlashAnimatorListener(DistanceFlashFaceLivenessDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float ratio = (Float) animation.getAnimatedValue();
        this.activity.maskView.setGrowRatio(ratio);
        if (this.activity.offsetEnabled) {
            // Linear interpolation toward zero: with offsetX 20 and ratio 0.25 the X offset is 20
            // + (0 - 20) * 0.25 = 15, and at ratio 1 it reaches 0.
            this.activity.previewView.setOffset(this.activity.clientConfig.offsetX + (0.0f - this.activity.clientConfig.offsetX) * ratio, this.activity.clientConfig.offsetY + (0.0f - this.activity.clientConfig.offsetY) * ratio);
        }
    }
}
