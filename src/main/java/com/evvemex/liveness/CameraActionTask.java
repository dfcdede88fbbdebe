/*
 * Runnable that passes one camera event to the controller's callback, but only while
 * CameraController still reports that callback as active. Action 1 reports that the camera opened,
 * 3 passes value as the error code, and 2 or any other code does nothing.
 */
package com.evvemex.liveness;

public class CameraActionTask implements Runnable {

    public final int action;
    public final CameraController camera;
    public final int value;

    public CameraActionTask(CameraController camera, int action, int value) {
        this.camera = camera;
        this.action = action;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            if (this.camera.isCallbackActive(this.camera.callback)) {
                switch (this.action) {
                    case 1:
                        ((LivenessStateHandler) this.camera.callback).onCameraOpened();
                        return;
                    case 2:
                        return;
                    case 3:
                        ((LivenessStateHandler) this.camera.callback).onCameraError(this.value);
                        return;
                    default:
                        return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
