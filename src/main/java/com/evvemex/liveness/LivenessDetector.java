/*
 * Wraps one native liveness session, identified by handle, behind synchronized calls to the Summer
 * singleton. init opens the session once; startDetect, detect for each camera frame, the setters
 * and the getters then work on that handle, and they return null, empty data or nothing while it
 * is zero. detect writes into one shared result object and returns it, so each call overwrites
 * what the previous one reported. Every method except setQualityThresholds locks
 * LivenessDetector.class, so calls from all instances are serialized against each other.
 */
package com.evvemex.liveness;

import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.evvemex.lv5.lib.jni.Summer;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessDetectMethod;

import java.util.List;

public class LivenessDetector {
    /**
     * Zero means no session. No method here sets it back to zero, so once init has produced a
     * nonzero value, a second init on the same instance returns false.
     */
    public long handle = 0;

    /**
     * Created by init and reused by every detect call. Fields that belong to steps not taken in a
     * call keep whatever an earlier call stored.
     */
    public LivenessDetectResult result;
    public Handler mainHandler;
    public HandlerThread workThread;
    public Handler workHandler;
    public int[] stateFlags = new int[]{0, 0, 0, 0};
    /**
     * Instance lock used only by setQualityThresholds; the other methods lock on the class
     * instead.
     */
    public Object lock = new Object();

    /**
     * getLooper needs the thread to be started first, or it returns null, which is why start comes
     * before the worker handler is built.
     */
    public LivenessDetector() {
        synchronized (LivenessDetector.class) {
            mainHandler = new Handler(Looper.getMainLooper());
            workThread = new HandlerThread("async-thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
    }

    /**
     * Returns null before init. Otherwise it passes the frame and flags to Summer, then on every
     * call stores the step code, ready flag, failure type, session id and token in result. Further
     * fields depend on the step: for example step 7 fills both state-flag fields, while step 16
     * fills detectResult. Step codes with no branch, such as 0 or 11, add nothing more.
     */
    public LivenessDetectResult detect(byte[] nv21Data, int camWidth, int camHeight, int deviceOrientation, boolean needLook, float previewRatio, boolean needFilterErrorPixels, boolean needDetectMirror) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return null;
            Summer.getInstance().D8(handle, nv21Data, camWidth, camHeight, deviceOrientation, needLook, previewRatio, needFilterErrorPixels, needDetectMirror);
            int currentStepFromSdk = Summer.getInstance().D12(handle);
            result.currentStep = currentStepFromSdk;
            result.ready = Summer.getInstance().D31(handle);
            result.actionFailType = Summer.getInstance().D14(handle);
            result.sessionId = Summer.getInstance().D34(handle);
            result.token = Summer.getInstance().D45(handle);

            // Step codes of FaceLivenessDetectStepConfig; step 0 (DetectStepDeviceVertical) reads nothing.
            if (currentStepFromSdk == 1) { // DetectStepFarLookMirror
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 2) { // DetectStepDistanceMove
                // For step 2 the call's return value is not stored, so qualityResult keeps the
                // value from an earlier step.
                Summer.getInstance().D17(handle);
            } else if (currentStepFromSdk == 3) { // DetectStepFaceAlign
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 4) { // DetectStepLookMirror
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 6) { // DetectStepLookAudioPlayer
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 7) { // DetectStepAction
                result.stateFlagsA = Summer.getInstance().D18(handle);
                result.stateFlagsB = Summer.getInstance().D19(handle);
            } else if (currentStepFromSdk == 5) { // DetectStepOnlyAction
                result.stateFlagsA = Summer.getInstance().D18(handle);
                result.stateFlagsB = Summer.getInstance().D19(handle);
            } else if (currentStepFromSdk == 19) { // DetectStepActionTopspeed
                // Steps 19 and 14 read progress rather than a quality result.
                result.progress = Summer.getInstance().D16(handle);
            } else if (currentStepFromSdk == 10) { // DetectStepActionWaiting
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 12) { // DetectStepLightEV
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 14) { // DetectStepFlashing
                result.progress = Summer.getInstance().D16(handle);
            } else if (currentStepFromSdk == 15) { // DetectStepFlashWaiting
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 16) { // DetectStepFinish
                result.detectResult = Summer.getInstance().D13(handle);
            } else if (currentStepFromSdk == 13) { // DetectStepTooBright
                result.qualityResult = Summer.getInstance().D15(handle);
            } else if (currentStepFromSdk == 17) { // DetectStepWhiteBalance
                result.detectResult = Summer.getInstance().D13(handle);
                //白平衡
            }
            return result;
        }
    }

    /**
     * Returns false without touching the session if one already exists. Otherwise it creates a
     * fresh result and opens a session from the scalar settings. Only when that yields a nonzero
     * handle does it pass the three byte arrays and the image and feature flags in a second call,
     * whose result is returned.
     */
    public boolean init(
            InitMode videoInit,
            final double silentDetAcceptedScoreThr,
            final double silentDetRejectedScoreThr,
            int outputVideoFrameHeight,
            int outputFaceDetImageHeight,
            int deviceOrientation,
            int[] actionSequence,
            boolean needLook,
            byte[] faceInfo,
            byte[] wrapperParams,
            byte[] silentTimesModel,
            String uid,
            String faceDetMode,
            final int initSilentImageSideLength,
            long appId,
            long accId,
            long altpay,
            long peerId,
            final float detectableOffsetRatio,
            String customSecretKey,
            float livenessThr,
            float livenessDetThr,
            String customActionSequence,
            int saveFaceImages,
            boolean storeVideoData,
            boolean storeImageData,
            boolean returnFeatureData,
            boolean needCompress,
            int keepImageFlag,
            float imageCompressWidth,
            int imageCompressQuality,
            int maxActionVideoFps,
            boolean needEncrypt,
            int uploadResumeDelay,
            double keepFrameRate,
            int keepImageMinNum,
            int keepImageMaxNum,
            String detectAction,
            int serverChecktimeout) {
        synchronized (LivenessDetector.class) {
            if (handle != 0) return false;
            // When SdkFlags.useDefaultApiKey is set, the caller's uid is replaced before the
            // native call.
            if (SdkFlags.useDefaultApiKey) {
                uid = "apiKey";
            }
            result = new LivenessDetectResult();
            // videoInit is sent by ordinal, so reordering the InitMode constants changes the value
            // sent. The fifth argument is always false.
            handle = Summer.getInstance().D1(
                    videoInit.ordinal(),
                    silentDetAcceptedScoreThr,
                    silentDetRejectedScoreThr,
                    outputVideoFrameHeight,
                    false,
                    outputFaceDetImageHeight,
                    deviceOrientation,
                    actionSequence,
                    needLook,
                    uid,
                    faceDetMode,
                    initSilentImageSideLength,
                    appId,
                    accId,
                    altpay,
                    peerId,
                    detectableOffsetRatio,
                    customSecretKey,
                    livenessThr,
                    livenessDetThr,
                    customActionSequence,
                    saveFaceImages,
                    storeVideoData,
                    needCompress,
                    keepImageFlag,
                    imageCompressWidth,
                    imageCompressQuality,
                    maxActionVideoFps,
                    needEncrypt,
                    uploadResumeDelay,
                    keepFrameRate,
                    keepImageMinNum,
                    keepImageMaxNum,
                    detectAction,
                    serverChecktimeout);
            // If the second call returns false, handle stays set, so later init calls still return
            // false while the other methods accept the handle.
            if (handle != 0) {
                return Summer.getInstance().D3(handle, faceInfo, wrapperParams, silentTimesModel, storeImageData, returnFeatureData);
            }
            return false;
        }
    }

    /**
     * Returns the text from the first '{' to the end. It returns "" when the input is null or
     * empty, has no '{', or is at most three characters long. For example, "ok:{a:1}" gives
     * "{a:1}", while "{}" gives "" because its length is 2.
     */
    public final String getImageQualitySubString(String result) {
        synchronized (LivenessDetector.class) {
            if (TextUtils.isEmpty(result)) {
                return "";
            }
            int openIndex = result.indexOf("{");
            int closeIndex = result.length();
            return (openIndex < 0 || closeIndex <= 3) ? "" : result.substring(openIndex, closeIndex);
        }
    }

    /**
     * Forwards the 23 values and fills the five later ones with false, 0, 0, 0.57 and 0.3.
     */
    public void setLiveConfig(float conf1, float conf2, float conf3, float conf4, float conf5, float conf6, float conf7, float conf8, float conf9, float conf10, float conf11, float conf12, float conf13, float conf14, float conf15, float conf16, float conf17, float conf18, float conf19, int conf20, int conf21, boolean conf22, float conf23) {
        setLiveConfig(conf1, conf2, conf3, conf4, conf5, conf6, conf7, conf8, conf9, conf10, conf11, conf12, conf13, conf14, conf15, conf16, conf17, conf18, conf19, conf20, conf21, conf22, conf23, false, 0.0F, 0.0F, 0.57F, 0.3F);
    }


    /**
     * Does nothing before init. conf26 is passed negated: the default 0 stays 0, while a caller
     * value of 0.2 reaches Summer as -0.2.
     */
    public void setLiveConfig(float conf1, float conf2, float conf3, float conf4, float conf5, float conf6, float conf7, float conf8, float conf9, float conf10, float conf11, float conf12, float conf13, float conf14, float conf15, float conf16, float conf17, float conf18, float conf19, int conf20, int conf21, boolean conf22, float conf23, boolean conf24, float conf25, float conf26, float conf27, float conf28){
        synchronized (LivenessDetector.class) {
            if (this.handle == 0) return;
            Summer.getInstance().D9(this.handle, conf1, conf2, conf3, conf4, conf5, conf6, conf7, conf8, conf9, conf10, conf11, conf12, conf13, conf14, conf15, conf16, conf17, conf18, conf19, conf20, conf21, conf22, conf23, conf24, conf25, -conf26, conf27, conf28);
        }
    }

    /**
     * Does nothing before init; the interval is passed through unchecked.
     */
    public void setDetectFrameInterval(int interval) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D25(handle, interval);
        }

    }

    public void setDetectMethod(FaceLivenessDetectMethod detectMethod) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            // Only Tracker is told apart; any other value, including null, sends false.
            Summer.getInstance().D24(handle, detectMethod == FaceLivenessDetectMethod.Tracker);
        }
    }

    public void enableWhiteBalance(boolean isEnable) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D26(handle, isEnable);
        }
    }

    /**
     * Takes no handle, so it can run before init. It locks the instance's own lock object, not the
     * class, so it is not serialized with the other methods.
     */
    public void setQualityThresholds(boolean qualityCheckEnable, boolean isSilent, float minFaceRatio, float maxFaceRatio, float blur, float illumination, boolean isNet,
                                     float mirrorAccThr, int mirrorConfirmedNum, int mirrorHighConfidenceDurationMs) {
        synchronized (lock) {
            Summer.getInstance().D42(qualityCheckEnable, isSilent, minFaceRatio, maxFaceRatio, blur, illumination, isNet, mirrorAccThr, mirrorConfirmedNum, mirrorHighConfidenceDurationMs);
        }
    }

    public void setActionBestImage(byte[] imageArgbOut, int width, int height, int actionId, int bestImageRotation) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D28(handle, imageArgbOut, width, height, actionId, bestImageRotation);
        }
    }

    public void resetAction(int[] actions) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D7(handle, actions);
        }
    }

    /**
     * Returns an empty array before init. Null processor, best-image and video-key arrays are
     * replaced by empty byte arrays before the call; the other arrays and the strings pass through
     * as given.
     */
    public byte[] getDelta(boolean isCheckMirror, String bizToken, boolean returnModel4, boolean returnModel4Base64Image, String model4Version, String model4CfgVersion, byte[] mirrorVideo, byte[] videoGearProcessor, byte[] bestImageArgb, byte[] mirrorVideoEncryptKey, byte[] videoEncryptKey, byte[] bestImageRGBByteDisturb, int bestImageDisturbWidth, int bestImageDisturbHeight) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return "".getBytes();
            // mirrorVideo is kept only when returnModel4 and returnModel4Base64Image are both
            // true; otherwise it becomes an empty array.
            mirrorVideo = (returnModel4Base64Image && returnModel4) ? mirrorVideo : null;
            if (mirrorVideo == null) mirrorVideo = "".getBytes();
            videoGearProcessor = videoGearProcessor == null ? "".getBytes() : videoGearProcessor;
            bestImageArgb = bestImageArgb == null ? "".getBytes() : bestImageArgb;
            videoEncryptKey = videoEncryptKey == null ? "".getBytes() : videoEncryptKey;
            return Summer.getInstance().D20(handle, isCheckMirror, bizToken, returnModel4, returnModel4Base64Image, model4Version, model4CfgVersion, mirrorVideo, videoGearProcessor, bestImageArgb, mirrorVideoEncryptKey, videoEncryptKey, bestImageRGBByteDisturb, bestImageDisturbWidth, bestImageDisturbHeight);
        }
    }

    public byte[][] getActionTopspeedFrameImages() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return null;
            return Summer.getInstance().D36(handle);
        }
    }

    public List<Point> getFacePoints(){
        synchronized (LivenessDetector.class) {
            if (handle == 0) return null;
            return Summer.getInstance().D40(handle);
        }
    }

    public void setAttrCheckStop(boolean checkStop) {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D10(handle, checkStop);
        }
    }

    public byte[] getFarMirrorImage() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return null;
            return Summer.getInstance().D22(handle);
        }
    }

    public byte[] getImageBest() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return null;
            return Summer.getInstance().D21(handle);
        }
    }

    public String getPassLivenessQualityInfoJson() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return "";
            // The class monitor is already held here, and Java monitors are reentrant, so calling
            // the synchronized helper does not block.
            return getImageQualitySubString(Summer.getInstance().D30(handle));
        }
    }

    public String getPassMirrorQualityInfoJson() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return "";
            return getImageQualitySubString(Summer.getInstance().D29(handle));
        }
    }

    /**
     * reset and startDetect both do nothing before init.
     */
    public void reset() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D6(handle);
        }
    }

    public void startDetect() {
        synchronized (LivenessDetector.class) {
            if (handle == 0) return;
            Summer.getInstance().D4(handle);
        }
    }
}
