package com.evvemex.liveness;

import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback;

/**
 * Passes the SDK's init-failure callback on to FaceLiveSession.
 */
public class InitFailedCallbackAdapter implements FaceLivenessInitFailedCallback {
    public final FaceLiveSession listener;

    public InitFailedCallbackAdapter(FaceLiveSession faceLiveSession) {
        this.listener = faceLiveSession;
    }

    @Override // com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback
    public void onFailed(String str, int i, String str2) {
        String str3 = "onFailed: code = " + i + ",  errormessage = " + str2;
        // Only the code and message reach the session. The first string argument is dropped.
        this.listener.handleInitFailed(i, str2);
    }
}
