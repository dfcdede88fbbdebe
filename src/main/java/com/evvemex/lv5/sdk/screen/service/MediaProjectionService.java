/*
 * Bound service holding the screen-recording resources: a media recorder, a media projection with
 * its virtual display and callbacks, the output file, and a background handler thread created in
 * onCreate. stopMediaRecording shuts the recorder down. When a recording callback is attached, it
 * then checks and packs the recorded video for the owning LivenessStateHandler, and either reports
 * a failure code or marks the screen recording done. onDestroy clears the handler thread, stops
 * recording, and releases the display and projection in that order. Clients reach the service
 * through ServiceBinder, which holds it weakly.
 */
package com.evvemex.lv5.sdk.screen.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evvemex.liveness.EventReporter;
import com.evvemex.liveness.FileCleaner;
import com.evvemex.liveness.LivenessStateHandler;
import com.evvemex.liveness.LivenessStateHandler.RecordingListener;
import com.evvemex.liveness.PreferenceUtils;
import com.evvemex.liveness.RecordingCallback;
import com.evvemex.liveness.SdkLogStore;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessFile;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MediaProjectionService extends Service {

    public static final int DEFAULT_STATE = 0;
    public MediaRecorder mediaRecorder;
    public MediaProjectionManager projectionManager;

    public boolean mediaRecorderEnabled;
    /**
     * Gates stopMediaRecording: a recorder that exists but is not marked as recording is left
     * untouched.
     */
    public boolean mediaRecording;
    public RecordingCallback recordingCallback;

    // 多线程
    public HandlerThread handlerThread;
    public Handler handler;

    // 录屏
    public boolean projectionReleased = false;
    /** MediaProjection 是用来录制屏幕的*/
    public MediaProjection mediaProjection = null;
    /** VirtualDisplay 相当于抽象出一个虚拟屏幕*/
    public VirtualDisplay virtualDisplay;
    /** MediaProjection.Callback 监听回调接口*/
    public MediaProjection.Callback projectionCallback;
    public VirtualDisplay.Callback virtualDisplayCallback;
    /** 视频流输出文件*/
    public File outputFile;
    public DisplayMetrics displayMetrics;
    public WeakReference<Activity> activityRef;

    /**
     * Both early returns leave outputFile, the recording flag and the callback as they are.
     */
    public void stopMediaRecording() {
        MediaRecorder recorder = mediaRecorder;
        if (recorder == null) {
            return;
        }

        if (!mediaRecording) {
            return;
        }

        // Failures in stop, reset or release are only printed; a failed stop still resets and
        // releases, and the recorder reference is dropped either way.
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaRecorder.reset();
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping the recorder makes any later call return at the first check.
        mediaRecorder = null;
        if (recordingCallback != null) {
            File recordedFile = outputFile;
            // The callback must be a RecordingListener, whose owner is the state handler that
            // receives the results.
            RecordingListener recordingListener = (RecordingListener) recordingCallback;
            LivenessStateHandler stateHandler = recordingListener.owner;
            int currentStep = stateHandler.currentStep;
            // only the flashing (14), finish (16) and white balance (17) steps handle the recording
            if (currentStep != 14 && currentStep != 16 && currentStep != 17) {
                outputFile = null;
                mediaRecording = false;
                recordingCallback = null;
                return;
            }
            // Verification needs a detect listener and a non-empty encrypt key. Without them, a
            // required screen recording fails with result 8 in the branch below.
            FaceLivenessDetectListener listener = stateHandler.getDetectListener();
            if (listener != null && !TextUtils.isEmpty(stateHandler.uploadState.encryptKey)) {
                // The static event config is set before every event, so each event is built with
                // this handler's config.
                EventReporter.eventConfig = stateHandler.eventConfig;
                EventReporter reporter = EventReporter.Holder.INSTANCE;
                SdkLogStore.append(reporter.buildEvent("scrn_video_generate", stateHandler.bizToken, stateHandler.livenessType));
                // outputFile must be set whenever a callback is attached, since its path becomes
                // the screen video path.
                stateHandler.screenVideoPath = recordedFile.toString();
                if (!TextUtils.isEmpty(stateHandler.screenVideoPath)) {
                    EventReporter.eventConfig = stateHandler.eventConfig;
                    SdkLogStore.append(reporter.buildEvent("scrn_video_detect", stateHandler.bizToken, stateHandler.livenessType));
                    // A video that fails verification logs a fail event and sets result 5; one
                    // that passes is packed.
                    if (stateHandler.verifyScreenVideo(stateHandler.screenVideoPath)) {
                        EventReporter.eventConfig = stateHandler.eventConfig;
                        SdkLogStore.append(reporter.buildEvent("scrn_video_detect_pass", stateHandler.bizToken, stateHandler.livenessType));
                        File filesDir = stateHandler.context.getFilesDir();
                        File livenessDir = new File(filesDir, "livenessFile");
                        // Liveness types 1, 2 and 3 map to still, active and flash; any other
                        // value leaves the name empty.
                        String livenessTypeName = "";
                        int livenessType = stateHandler.livenessType;
                        if (livenessType == 1) {
                            livenessTypeName = "still";
                        } else if (livenessType == 2) {
                            livenessTypeName = "active";
                        } else if (livenessType == 3) {
                            livenessTypeName = "flash";
                        }
                        // The video joins the file list only when a screen recording is required.
                        // A non-empty list is packed with the encrypt key into screen_file.face
                        // under filesDir/livenessFile, the packed path goes to the result data,
                        // and the source video is cleaned and deleted.
                        if (stateHandler.isScreenRecordRequired()) {
                            stateHandler.livenessFiles.add(new FaceLivenessFile(stateHandler.screenVideoPath, "video", "", true));
                        }
                        List<FaceLivenessFile> livenessFiles = stateHandler.livenessFiles;
                        if (livenessFiles != null && livenessFiles.size() > 0) {
                            try {
                                String absolutePath = PreferenceUtils.packLivenessFiles(livenessTypeName, stateHandler.livenessFiles,
                                        livenessDir.getAbsolutePath(), "screen_file.face", stateHandler.uploadState.encryptKey).getAbsolutePath();
                                stateHandler.resultData.setScreenFilePath(absolutePath);
                                FileCleaner.clean(stateHandler.screenVideoPath);
                                new File(stateHandler.screenVideoPath).delete();
                            } catch (Throwable e) {
                                // A packing failure sets result 8 and logs a fail event, leaving
                                // the source video in place.
                                stateHandler.detectResult = 8;
                                EventReporter.eventConfig = stateHandler.eventConfig;
                                SdkLogStore.append(EventReporter.Holder.INSTANCE.buildEvent("scrn_video_detect_fail", stateHandler.bizToken, stateHandler.livenessType));
                            }
                        }
                    } else {
                        EventReporter.eventConfig = stateHandler.eventConfig;
                        SdkLogStore.append(reporter.buildEvent("scrn_video_detect_fail", stateHandler.bizToken, stateHandler.livenessType));
                        stateHandler.detectResult = 5;
                    }
                }
            } else if (stateHandler.isScreenRecordRequired()) {
                EventReporter.eventConfig = stateHandler.eventConfig;
                SdkLogStore.append(EventReporter.Holder.INSTANCE.buildEvent("scrn_video_detect_fail", stateHandler.bizToken, stateHandler.livenessType));
                stateHandler.detectResult = 8;
            }
            // A nonzero result is reported only if a listener is still attached. On success,
            // setting screenRecordDone and calling checkFinish both happen under resultLock, so
            // other code holding that lock cannot run between the two steps.
            if (stateHandler.detectResult != 0) {
                if (stateHandler.getDetectListener() != null) {
                    stateHandler.notifyFailed(stateHandler.detectResult);
                }
            } else {
                synchronized (stateHandler.resultLock) {
                    stateHandler.screenRecordDone.set(true);
                    stateHandler.checkFinish();
                }
            }
        }
        // Reset for the next recording; with the recorder already null, later calls return before
        // reaching here.
        outputFile = null;
        mediaRecording = false;
        recordingCallback = null;
    }

    /**
     * Pending handler messages are dropped and the thread is quit before teardown, so queued work
     * is discarded before the recorder and projection are released. The virtual display is
     * released only after the recorder has stopped.
     */
    @Override
    public void onDestroy() {
        int version = Build.VERSION.SDK_INT;
        // Handler断开连接
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }

        // 截屏停止
        stopMediaRecording();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (virtualDisplayCallback != null) {
            virtualDisplayCallback = null;
        }

        // The projection is unregistered and stopped only if projectionReleased is false, and both
        // calls are gated on API level 21. The reference is then cleared and the flag reset to
        // false.
        if (mediaProjection != null && !projectionReleased) {
            if (projectionCallback != null) {
                if (version >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaProjection.unregisterCallback(projectionCallback);
                }
                projectionCallback = null;
            }

            if (version >= Build.VERSION_CODES.LOLLIPOP) {
                mediaProjection.stop();
            }
            mediaProjection = null;
            projectionReleased = false;
        }

        if (projectionManager != null) {
            projectionManager = null;
        }

        // stopForeground(true) also removes the service's notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * The binder keeps only a weak reference, so a client holding it does not keep a destroyed
     * service alive.
     */
    public static class ServiceBinder extends Binder {
        public WeakReference<MediaProjectionService> serviceRef;

        public ServiceBinder(MediaProjectionService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    /**
     * The handler posts to its own background looper, which onDestroy quits.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // 线程handle
        handlerThread = new HandlerThread("MediaProjectionService");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

}
