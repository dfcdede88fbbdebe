/*
 * Public entry point of the liveness SDK, kept as one lazily created instance whose methods act on
 * the shared state in AppGlobals.Holder.INSTANCE and its LivenessStateHandler. Both init overloads
 * forward to initSdk, and the setters store the detect listener, render callback and data sync
 * callback on those globals. startDetect wires the preview surface and weak references to the
 * listener and render callback into the state handler, starts the camera preview, and launches
 * detection either on a posted runnable or on a dedicated thread. A detect listener must be set
 * before startDetect, which otherwise does nothing; stopDetect and pauseDetect stop the camera,
 * and the remaining methods return logs, fixed build strings and stored liveness files.
 */
package com.evvemex.lv5.sdk.manager.management;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Base64;

import com.evvemex.liveness.AppGlobals;
import com.evvemex.liveness.BaseController;
import com.evvemex.liveness.CameraAngle;
import com.evvemex.liveness.CameraController;
import com.evvemex.liveness.CameraSource;
import com.evvemex.liveness.DetectRunnable;
import com.evvemex.liveness.LivenessDetector;
import com.evvemex.liveness.LivenessRequestBuilder;
import com.evvemex.liveness.LivenessStateHandler;
import com.evvemex.liveness.PreferenceUtils;
import com.evvemex.liveness.ResultCode;
import com.evvemex.liveness.SdkKeys;
import com.evvemex.liveness.SdkLogStore;
import com.evvemex.liveness.SyncResultCallback;
import com.evvemex.liveness.UploadState;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessFileResult;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessStopDetectType;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDataSyncCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitFailedCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessInitSuccessCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRenderCallback;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessRequestConfigCallback;
import com.evvemex.lv5.lib.jni.Spring;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FaceLivenessLiveDetector {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, once, on the
     * first call to getInstance.
     */
    public static final class SingletonHolder {
        public static final FaceLivenessLiveDetector INSTANCE = new FaceLivenessLiveDetector();
    }

    public static FaceLivenessLiveDetector getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private FaceLivenessLiveDetector() {}

    /**
     * Same as the five-argument overload, with a null request config callback.
     */
    public void init(
            Context context,
            BaseFaceLivenessConfig liveConfig,
            FaceLivenessInitSuccessCallback initSuccessCallback,
            FaceLivenessInitFailedCallback initFailedCallback) {
        AppGlobals.Holder.INSTANCE.initSdk(context,liveConfig,initSuccessCallback,initFailedCallback,null);
    }

    public void init(
            Context context,
            BaseFaceLivenessConfig liveConfig,
            FaceLivenessInitSuccessCallback initSuccessCallback,
            FaceLivenessInitFailedCallback initFailedCallback,
            FaceLivenessRequestConfigCallback requestConfigCallback) {
        AppGlobals.Holder.INSTANCE.initSdk(context,liveConfig,initSuccessCallback,initFailedCallback,requestConfigCallback);
    }

    /**
     * Nothing happens while no detect listener is set. A null texture ends the session at once
     * through finishDetect with FACE_INIT_FAIL and an empty file map, before any camera work.
     */
    public void startDetect(SurfaceTexture surfaceTexture) {
        AppGlobals globals = AppGlobals.Holder.INSTANCE;
        if (globals.detectListener != null) {
            if (surfaceTexture == null) {
                globals.finishDetect(ResultCode.FACE_INIT_FAIL, null, null, new HashMap<String, byte[]>(), "surfaceTexture is null");
            } else {
                LivenessStateHandler stateHandler = globals.stateHandler;
                stateHandler.surfaceTexture = surfaceTexture;
                FaceLivenessDetectListener listener = globals.getDetectListener();
                // The listener and render callback are held weakly, so the state handler does not
                // keep them alive once the caller drops them. A render callback set after this
                // point is not picked up until the next start.
                stateHandler.detectListenerRef = new WeakReference<>(listener);
                FaceLivenessRenderCallback renderCallback;
                synchronized (globals) {
                    renderCallback = globals.renderCallback;
                }
                stateHandler.renderCallbackRef = new WeakReference<>(renderCallback);
                // The preview listener is attached before startPreview is called on the same
                // surface texture.
                stateHandler.cameraController.cameraSource.setPreviewListener(stateHandler);
                CameraController cameraController = stateHandler.cameraController;
                SurfaceTexture previewTexture = stateHandler.surfaceTexture;
                cameraController.cameraSource.startPreview(previewTexture);
                LivenessStateHandler handler = globals.stateHandler;
                try {
                    // a repeated start resets the state of the previous run
                    if (handler.detectCount > 0) {
                        handler.resetDetect();
                    }
                    // detectCount counts starts, so the first call skips resetDetect. The start
                    // time is taken after any reset.
                    handler.detectCount++;
                    handler.detectStartTime = System.currentTimeMillis();
                    handler.cameraController.cameraSource.setFrameListener(handler);
                    // The camera's image angle is stored both in the static CameraAngle.imageAngle
                    // and in the handler. Only the handler's copy is shifted for the front camera:
                    // for example, 270 becomes 90 while the static value stays 270.
                    handler.imageBufferAngle = CameraAngle.imageAngle = handler.cameraController.getImageAngle();
                    if (handler.cameraController.frontCamera) {
                        handler.imageBufferAngle -= 180;
                    }
                    if (handler.detectType == 2) {
                        handler.prepareDetectType();
                    }
                    // Under detectLock the detector is reset and one of two frame paths starts.
                    // For A_CAMERA, a DetectRunnable with the camera's native handle and the
                    // adjusted angle is posted to the detector's handler. Otherwise a
                    // DetectThread, created once and kept on the handler, is started after
                    // prepare, with running set first.
                    synchronized (handler.detectLock) {
                        handler.detector.reset();
                        if (handler.cameraController.cameraSource.getCameraType() == CameraSource.CameraType.A_CAMERA) {
                            handler.cameraFrameMode = true;
                            LivenessDetector detector = handler.detector;
                            long nativeHandle = handler.cameraController.cameraSource.getNativeHandle();
                            int angle = handler.imageBufferAngle;
                            detector.handler.post(new DetectRunnable(detector, nativeHandle, angle, handler));
                        } else {
                            if (handler.detectThread == null) {
                                handler.detectThread = handler.new DetectThread();
                            }
                            handler.detector.prepare();
                            LivenessStateHandler.DetectThread detectThread = handler.detectThread;
                            detectThread.running = true;
                            detectThread.start();
                        }
                    }
                } catch (Throwable e) {
                    // Any failure during setup is only printed; no result reaches the listener
                    // from here.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The camera and detector are shut down first. The stop type then picks the result code, and
     * any type not matched below, null included, stays USER_CANCEL.
     */
    public void stopDetect(FaceLivenessStopDetectType detectType) {
        AppGlobals globals = AppGlobals.Holder.INSTANCE;
        LivenessStateHandler stateHandler = globals.stateHandler;
        stateHandler.stopCamera();
        stateHandler.releaseDetector();
        ResultCode resultCode = ResultCode.USER_CANCEL;
        if (detectType == FaceLivenessStopDetectType.TYPE_GO_TO_BACKGROUND) {
            resultCode = ResultCode.GO_TO_BACKGROUND;
        } else if (detectType == FaceLivenessStopDetectType.TYPE_NO_AUDIO_RECORD_PERMISSION) {
            resultCode = ResultCode.NO_AUDIO_RECORD_PERMISSION;
        } else if (detectType == FaceLivenessStopDetectType.TYPE_SCREEN_RECORD_AUTHORIZATION_FAIL) {
            resultCode = ResultCode.SCRN_AUTHORIZATION_FAIL;
        } else if (detectType == FaceLivenessStopDetectType.TYPE_NOT_SUPPORT_SCREEN_RECORD) {
            resultCode = ResultCode.MOBILE_PHONE_NOT_SUPPORT_SCRN;
        } else if (detectType == FaceLivenessStopDetectType.DEVICE_NOT_SUPPORT) {
            resultCode = ResultCode.DEVICE_NOT_SUPPORT;
        } else if (detectType == FaceLivenessStopDetectType.TYPE_HALF_EXPAND) {
            resultCode = ResultCode.CAMERA_NOT_SUPPORT;
        }
        // report the cancellation either through the data sync callback or a direct upload
        if (!stateHandler.resultReported && stateHandler.clientConfig.cancelReportFlag == 1 && stateHandler.uploadState.type != 3) {
            // The cancel request is built from fixed arguments and packed by the native call
            // below, together with the collected SDK logs and the resultReported flag.
            String request = LivenessRequestBuilder.build(4, 3003, null, null, 0, 0.0F, null, 0);
            String logs = SdkLogStore.getLogs();
            byte[] data = Spring.C6(stateHandler.resultReported, logs, request, "");
            UploadState uploadState = stateHandler.uploadState;
            // With upload type 5, the payload is Base64-encoded with DEFAULT flags, so it has line
            // breaks, and handed to the data sync callback with the biz token; nothing is sent if
            // no callback is set. Any other type posts the raw bytes to uploadUrl.
            if (uploadState.type == 5) {
                if (stateHandler.dataSyncCallback != null) {
                    String encoded = Base64.encodeToString(data, Base64.DEFAULT);
                    stateHandler.dataSyncCallback.performDataSync(stateHandler.bizToken, 2, encoded, new SyncResultCallback(stateHandler));
                }
            } else {
                stateHandler.uploadData(uploadState.uploadUrl, 2, data, 4);
            }
        }
        // finishDetect runs whether or not the cancellation was reported, with an empty byte array
        // in the data slot.
        globals.finishDetect(resultCode, null, "".getBytes(), null, null);
    }

    /**
     * The camera source is paused first and any error there is only printed, so stopCamera below
     * still runs.
     */
    public void pauseDetect() {
        AppGlobals globals = AppGlobals.Holder.INSTANCE;
        BaseController controller = globals.stateHandler;
        try {
            CameraController cameraController = controller.cameraController;
            if (cameraController != null) {
                cameraController.cameraSource.pause();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        globals.stateHandler.stopCamera();
    }

    public String getBuildInfo() {
        return "2fd5d7123ad00c5037d728f969e003aaaa2d7c23,381,20251118140729";
    }

    public String getVersion() {
        return "FaceLiveStill 5.8.12A";
    }

    public void setDataSyncCallback(FaceLivenessDataSyncCallback faceLivenessDataSyncCallback) {
        AppGlobals.Holder.INSTANCE.dataSyncCallback = faceLivenessDataSyncCallback;
    }

    public void setRenderCallback(FaceLivenessRenderCallback renderCallback) {
        AppGlobals.Holder.INSTANCE.renderCallback = renderCallback;
    }

    /**
     * Written under the globals monitor, the same lock startDetect takes to read the render
     * callback.
     */
    public void setFaceliveDetectLisener(FaceLivenessDetectListener listener) {
        AppGlobals globals = AppGlobals.Holder.INSTANCE;
        synchronized (globals) {
            globals.detectListener = listener;
        }
    }

    /**
     * An empty log gives an empty string. The text is returned as is only when a context exists
     * and the config sets logPlaintext. Otherwise it is encrypted natively with SdkKeys.logKey and
     * Base64-encoded without line breaks, and a null or empty cipher result also gives an empty
     * string.
     */
    public String getSDKLog(){
        AppGlobals globals = AppGlobals.Holder.INSTANCE;
        String log = SdkLogStore.logText;
        if (!TextUtils.isEmpty(log)) {
            Context context = globals.context;
            // the configuration may allow the log to be returned unencrypted
            if (context != null && PreferenceUtils.getConfig(context).logPlaintext) {
                return log;
            }
            byte[] encrypted = Spring.C1(SdkKeys.logKey, log.getBytes());
            if (encrypted != null && encrypted.length != 0) {
                return Base64.encodeToString(encrypted, Base64.NO_WRAP);
            }
        }
        return "";
    }

    /**
     * The checks run in order, so an empty path yields 2100 even when the key is also empty. A
     * missing file also yields 2100 and an empty key yields 2000. Only an existing file with a key
     * is read, through readLivenessFiles.
     */
    public FaceLivenessFileResult getLivenessFiles(String filePath, String encryptKey) {
        FaceLivenessFileResult result;
        if (TextUtils.isEmpty(filePath)) {
            result = new FaceLivenessFileResult(2100);
        } else if (TextUtils.isEmpty(encryptKey)) {
            result = new FaceLivenessFileResult(2000);
        } else {
            File file = new File(filePath);
            result = file.exists() ? PreferenceUtils.readLivenessFiles(file, encryptKey) : new FaceLivenessFileResult(2100);
        }
        return result;
    }
}
