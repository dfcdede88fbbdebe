package com.evvemex.liveness;

public class CameraActionTask implements Runnable {

    public final int action;
    public final CameraController camera;
    public final int value;

    public CameraActionTask(CameraController camera2, int action2, int value2) {
        this.camera = camera2;
        this.action = action2;
        this.value = value2;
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
