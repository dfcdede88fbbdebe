/*
 * Camera2 capture callback that runs once a capture finishes. It cancels the auto-focus trigger,
 * resets CameraController's focusState and restarts the repeating preview, using the session,
 * request builder and background handler that the controller holds.
 */
package com.evvemex.liveness;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

public class AutoFocusCaptureCallback extends CameraCaptureSession.CaptureCallback {

    public final CameraController camera;

    public AutoFocusCaptureCallback(CameraController camera) {
        this.camera = camera;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        try {
            // A null session means there is no session to send to, so the reset is skipped.
            if (camera.captureSession != null) {
                // Cancel the pending auto-focus trigger, then resume the repeating preview with the
                // trigger idle again.
                camera.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                camera.captureSession.capture(camera.requestBuilder.build(), camera.captureCallback, camera.backgroundHandler);
                camera.focusState = 0;
                // This is set only after the cancel request has been built, so the repeating
                // request never carries the cancel trigger.
                camera.requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                camera.captureSession.setRepeatingRequest(camera.requestBuilder.build(), null, camera.backgroundHandler);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
