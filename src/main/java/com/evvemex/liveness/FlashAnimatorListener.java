package com.evvemex.liveness;

import android.animation.ValueAnimator;

import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;

public class FlashAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final DistanceFlashFaceLivenessDetectActivity activity;


    public FlashAnimatorListener(DistanceFlashFaceLivenessDetectActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value_f = ((Float) animation.getAnimatedValue()).floatValue();
        this.activity.maskView.setGrowRatio(value_f);
        if (this.activity.offsetEnabled) {
            this.activity.previewView.setOffset(this.activity.clientConfig.offsetX + (0.0f - this.activity.clientConfig.offsetX) * value_f, this.activity.clientConfig.offsetY + (0.0f - this.activity.clientConfig.offsetY) * value_f);
        }
    }
}
