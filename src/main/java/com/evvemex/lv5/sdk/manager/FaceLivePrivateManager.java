/*
 * Entry point for starting a private-mode face liveness detection. It is a singleton that forwards
 * to one shared FaceLiveSession, taken from that session's holder when the class loads.
 * startDetect checks the listener, context and config, and reports bad input through the session
 * with code 1002. It lets a detection start only while DetectRunGuard.running is false. A valid
 * config is copied into the session and its settings, then either handed to LoadingActivity
 * through static fields or turned into a liveness config that initialises FaceLivenessLiveDetector
 * directly.
 */
package com.evvemex.lv5.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvemex.liveness.AudioTimeCalculator;
import com.evvemex.liveness.DetectRunGuard;
import com.evvemex.liveness.FaceLiveConfigFactory;
import com.evvemex.liveness.FaceLiveDetectCallback;
import com.evvemex.liveness.FaceLiveSession;
import com.evvemex.liveness.FaceLiveSettings;
import com.evvemex.liveness.InitFailedCallbackAdapter;
import com.evvemex.liveness.PreferenceStore;
import com.evvemex.liveness.RequestConfigCallbackAdapter;
import com.evvemex.lv5.sdk.listener.FaceliveGetConfigCallback;
import com.evvemex.lv5.sdk.loading.LoadingActivity;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.management.FaceLivenessLiveDetector;
import com.evvemex.lv5.sdk.result.FaceLiveLivenessFileResult;

public class FaceLivePrivateManager extends FaceLiveUnifyManager {
    /**
     * Shared session used by every method below, so values that one startDetect call assigns stay
     * on it for later calls until they are overwritten.
     */
    private static FaceLiveSession mManager;

    static {
        mManager = FaceLiveSession.SessionHolder.instance;
    }

    public static FaceLivePrivateManager getInstance() {
        return SingletonHolder.instance;
    }

    private FaceLivePrivateManager() {
    }

    public String getSDKLog() {
        // The discarded getClass() call works as a null check: it throws NullPointerException if
        // the shared session is null, before the detector's log is read.
        mManager.getClass();
        return  FaceLivenessLiveDetector.getInstance().getSDKLog();
    }

    public void startDetect(Context context, FaceLiveDetectPrivateConfig config, FaceliveGetConfigCallback configCallback, FaceLiveDetectPrivateListener listener) {
        FaceLiveSession session = mManager;
        session.getClass();
        // A null listener makes the whole call a silent no-op, and no error is reported anywhere.
        if (listener != null) {
            // The listener is stored before any check below, so each error path runs with this
            // listener already on the session.
            session.listener = listener;
            String errorMessage;
            if (context == null) {
                // For a null context the message is ILLEGAL_PARAMETER:{Context}, sent with code
                // 1002.
                errorMessage = String.format("ILLEGAL_PARAMETER:{%s}", "Context");
                session.notifyError(1002, errorMessage);
                return;
            } else {
                session.context = context;
                // only one detection may run at a time
                synchronized (session){
                    if (DetectRunGuard.running) {
                        return;
                    }
                    DetectRunGuard.running = true;
                }

                if (config != null) {

                    FaceLiveSettings.getInstance().showExitPopup = config.isShowExitPopup();

                    session.config = config;
                    // The package name is written only when it is non-null and non-empty;
                    // otherwise the stored preference is not touched.
                    if (!TextUtils.isEmpty(config.getPackageName())) {
                        PreferenceStore.putString(session.context, "app_package_name", session.config.getPackageName());
                    }
                    session.settings.setLanguage(session.config.getLanguage());
                    session.settings.setMediaSourcePath(session.config.getMediaResourcePath());
                    session.settings.setHiddenActionTime(session.config.isHiddenActionTime());
                    session.settings.setFontFollow(session.config.isFontFollow());
                    session.settings.setDistanceTipsDown(session.config.isDistanceTipsDown());
                    if (session.config.isEnterLoadingPage()) {
                        Context loadingContext = session.context;
                        FaceLiveDetectPrivateConfig privateConfig = session.config;
                        Intent intent = new Intent(loadingContext, LoadingActivity.class);
                        // Android requires a new task when an activity is started from a context
                        // that is not an Activity, and the caller's context may be of any kind.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Config, callback and private mode reach the loading screen through
                        // static fields, set before startActivity so they are in place when it
                        // launches.
                        LoadingActivity.privateConfig = privateConfig;
                        LoadingActivity.configCallback = configCallback;
                        LoadingActivity.privateMode = true;
                        loadingContext.startActivity(intent);
                    } else {
                        BaseFaceLivenessConfig livenessConfig = FaceLiveConfigFactory.create(session.config);
                        // Audio time is worked out from the context and the media resource path,
                        // and set on the generated config before init receives it.
                        livenessConfig.setAudioTime(AudioTimeCalculator.calculate(session.context, session.config.getMediaResourcePath()));
                        // With no config callback, null is passed in place of a
                        // RequestConfigCallbackAdapter.
                        FaceLivenessLiveDetector.getInstance().init(session.context, livenessConfig, new FaceLiveDetectCallback(session), new InitFailedCallbackAdapter(session), configCallback == null ? null : new RequestConfigCallbackAdapter(session, configCallback));
                    }
                } else {
                    // A null config is reported as ILLEGAL_PARAMETER:{FaceLiveDetectPrivateConfig}
                    // with code 1002.
                    errorMessage = String.format("ILLEGAL_PARAMETER:{%s}", "FaceLiveDetectPrivateConfig");
                    session.notifyError(1002, errorMessage);
                }
            }
        }
    }

    public FaceLiveLivenessFileResult getLivenessFiles(String id, String type) {
        return mManager.getFiles(id, type);
    }

    /**
     * The holder class is loaded only when getInstance first reads it, which gives one lazily
     * built instance without explicit locking.
     */
    public static final class SingletonHolder {
        public static final FaceLivePrivateManager instance = new FaceLivePrivateManager();
    }
}
