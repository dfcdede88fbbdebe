/*
 * Runnable that stops the owner's frame animation when run; animationDrawable is read at run time,
 * so if it is null then, nothing happens.
 */
package com.evvemex.liveness;

import android.graphics.drawable.AnimationDrawable;

public class AnimationStopRunnable implements Runnable {
    public final FrameAnimationHelper owner;

    public AnimationStopRunnable(FrameAnimationHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AnimationDrawable animation = this.owner.animationDrawable;
        if (animation != null) {
            animation.stop();
        }
    }
}
