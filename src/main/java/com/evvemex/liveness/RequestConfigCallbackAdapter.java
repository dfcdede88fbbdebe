/*
 * Connects the SDK's config request to a FaceliveGetConfigCallback. onRequest passes the request
 * string on to onGetConfig, together with a wrapper that sends the returned config back to the
 * SDK's finish callback.
 */
package com.evvemex.liveness;

import com.evvemex.lv5.sdk.listener.FaceliveGetConfigCallback;
import com.evvemex.lv5.sdk.listener.FaceliveRequestFinishCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigFinishCallback;

public class RequestConfigCallbackAdapter implements FaceLivenessRequestConfigCallback {
    public final FaceliveGetConfigCallback configCallback;

    public RequestConfigCallbackAdapter(FaceLiveSession faceLiveSession, FaceliveGetConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void onRequest(String str, final FaceLivenessRequestConfigFinishCallback finishCallback) {
        // With no config callback, the request is dropped and the finish callback never runs.
        if (configCallback != null) {
            configCallback.onGetConfig(str, new FaceliveRequestFinishCallback() {
                @Override
                public void onFinish(String config) {
                    // A null finish callback means the config is fetched and then thrown away.
                    if (finishCallback != null) {
                        finishCallback.onFinish(config);
                    }
                }
            });
        }
    }
}
