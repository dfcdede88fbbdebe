/*
 * Handles a successful liveness init. It reports the success to LoadingActivity, closes that
 * activity and posts event 1000 through the notifier singleton. It then starts detection with the
 * caller's context, the result's live type index and the static launch config.
 */
package com.evvemex.liveness;

import com.evvemex.lv5.sdk.loading.LoadingActivity;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessInitResult;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitSuccessCallback;

public class LivenessInitCallback implements FaceLivenessInitSuccessCallback {
    public final LoadingActivity activity;

    public LivenessInitCallback(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String msg, FaceLivenessInitResult result) {
        LoadingActivity.onInitSuccess(this.activity);
        this.activity.finish();
        LivenessEventNotifier.Holder.INSTANCE.notifyEvent(1000, "LIVENESS_FINISH");
        DetectRunGuard.startDetect(this.activity.callerContext, result.getLiveType().getIndex(), LoadingActivity.launchConfig, null);
    }
}
