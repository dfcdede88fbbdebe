/*
 * Forwards the SDK's init-failure callback to FaceLiveSession.handleInitFailed, passing only the
 * code and the message and dropping the first string argument.
 */
package com.evvemex.liveness;

import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback;

public class InitFailedCallbackAdapter implements FaceLivenessInitFailedCallback {
    public final FaceLiveSession listener;

    public InitFailedCallbackAdapter(FaceLiveSession faceLiveSession) {
        this.listener = faceLiveSession;
    }

    @Override
    public void onFailed(String str, int code, String errorMessage) {
        this.listener.handleInitFailed(code, errorMessage);
    }
}
