package com.evvemex.liveness;

import com.evvemex.lv5.sdk.listener.FaceliveGetConfigCallback;
import com.evvemex.lv5.sdk.listener.FaceliveRequestFinishCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigFinishCallback;

/**
 * Passes the SDK's config request on to the FaceliveGetConfigCallback supplied by the app.
 */
public class RequestConfigCallbackAdapter implements FaceLivenessRequestConfigCallback {
    public final FaceliveGetConfigCallback configCallback;

    public RequestConfigCallbackAdapter(FaceLiveSession faceLiveSession, FaceliveGetConfigCallback faceliveGetConfigCallback) {
        this.configCallback = faceliveGetConfigCallback;
    }

    @Override // com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigCallback
    public void onRequest(String str, final FaceLivenessRequestConfigFinishCallback faceLivenessRequestConfigFinishCallback) {
        FaceliveGetConfigCallback faceliveGetConfigCallback = this.configCallback;
        // With no config callback, the request goes nowhere and the SDK's finish callback is never
        // called.
        if (faceliveGetConfigCallback != null) {
            // The string the app returns is passed to the SDK's finish callback unchanged.
            faceliveGetConfigCallback.onGetConfig(str, new FaceliveRequestFinishCallback() {
                @Override // com.evvemex.lv5.sdk.listener.FaceliveRequestFinishCallback
                public void onFinish(String str2) {
                    FaceLivenessRequestConfigFinishCallback faceLivenessRequestConfigFinishCallback2 = faceLivenessRequestConfigFinishCallback;
                    // A null finish callback turns onFinish into a no-op.
                    if (faceLivenessRequestConfigFinishCallback2 != null) {
                        faceLivenessRequestConfigFinishCallback2.onFinish(str2);
                    }
                }
            });
        }
    }
}
