/*
 * Gathers device, app and liveness settings and hands them to native NDKUtils routines that
 * assemble the request, delta, white-balance and upload-log payloads. The builders share
 * getPhoneInfo, getNetworkType, the static SafeConfigFilter.safeConfig and the screen and video
 * sizes in SettingsStore, all read as they stand at call time. A random UUID is saved through
 * PreferenceUtils on first use and reused afterwards, so request data and phone info report the
 * same identifier. Reflection into NativeBridgeLoader's bridge class is optional: when that class
 * is absent or a call fails, fixed fallbacks are used.
 */
package com.evvemex.liveness;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.evvemex.lv5.lib.jni.Spring;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.config.FaceLivenessPrivateConfig;
import com.evvemex.lv5.sdk.safe.SafeConfigBean;
import com.evvemex.lv5.sdk.utils.BatteryInfo;
import com.evvemex.lv5.sdk.utils.NDKUtils;
import com.evvemex.lv5.sdk.utils.PhoneInfo;
import com.evvemex.lv5.sdk.utils.ScreenVideoInfo;
import com.evvemex.lv5.sdk.utils.WhiteBalanceDeltaParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class LivenessRequestBuilder {
    /**
     * Builds the request string in three steps. The native call receives every field below, its
     * string result is turned into bytes with the platform charset and passed through Spring.C1
     * together with privateMode, and the bytes are Base64 encoded without line wraps. Fields that
     * do not apply to the chosen mode keep -1, null or false.
     */
    public static String buildRequestData(Context ctx, BaseFaceLivenessConfig baseConfig, FaceLivenessPrivateConfig livenessConfig, String bizToken, int width, String ver) {
        String deviceId;
        // deviceId comes from the base config's biz token, not from the bizToken argument; a null
        // or empty token becomes the fixed placeholder.
        if (TextUtils.isEmpty(baseConfig.getBizToken())) {
            deviceId = "default-token";
        } else {
            deviceId = baseConfig.getBizToken();
        }
        String packageName = ctx.getPackageName();
        String device_model = Build.MODEL;
        String os_version = Build.VERSION.RELEASE;
        boolean privateMode = SdkFlags.privateMode;
        int livenessTypeIndex = -1;
        int livenessTimeout = -1;
        int livenessActionCount = -1;
        int flashLivenessTimeout = -1;
        int flashColorCount = -1;
        int initiativeLivenessTimeout = -1;
        int initiativeLivenessActionCount = -1;
        int initiativeLivenessFlashTimeout = -1;
        int initiativeFlashColorCount = -1;
        int distanceStepTimeout = -1;
        int distanceFlashStepTimeout = -1;
        int distanceFlashColorCount = -1;
        int[] liveness_actions = null;
        int[] liveness_active_types = null;
        boolean enableFlash = false;
        boolean disableScreenCapture = false;
        boolean sdkLogUnencrypted = false;
        boolean landscape;
        boolean vdSet;
        boolean vAutoSet;
        boolean vLowSet;
        boolean muSet;
        boolean logoSet;
        int verticalDetection;
        int suggestVolume;
        boolean autoAdjustVolume;
        boolean mute;
        boolean showLogo;
        String locale;
        String system_info;
        // Private mode reads the liveness details from livenessConfig and sends an empty locale
        // and empty system info. The other branch reads only display and volume flags from
        // baseConfig, leaving every liveness field at its sentinel, but it does fill locale and
        // system info.
        if (privateMode) {
            livenessTypeIndex = livenessConfig.getLivenessType().getIndex();
            enableFlash = livenessConfig.getLivenessConfig().isFlashLight();
            disableScreenCapture = livenessConfig.isScreenCaptureDisable();
            sdkLogUnencrypted = livenessConfig.isSDKlogUnEncryped();
            liveness_active_types = livenessConfig.getLivenessConfig().getLivenessActiveTypes();
            landscape = livenessConfig.isLandscape();
            livenessTimeout = livenessConfig.getLivenessConfig().getLivenessTimeout();
            // The type's ordinal decides which group of timeouts and counts is filled: 0 fills the
            // action list, 1 flash, 2 initiative (which also copies flashColorCount), and 3
            // distance. Any other ordinal fills none of them.
            int ordinal = livenessConfig.getLivenessType().ordinal();
            if (ordinal == 0) {
                livenessActionCount = livenessConfig.getLivenessConfig().getLivenessActionCount();
                liveness_actions = livenessConfig.getLivenessConfig().getActionLiveTypeList();
            } else if (ordinal == 1) {
                flashLivenessTimeout = livenessConfig.getLivenessConfig().getFlashLivenessTimeout();
                flashColorCount = livenessConfig.getLivenessConfig().getFlashColorCount();
            } else if (ordinal == 2) {
                initiativeLivenessTimeout = livenessConfig.getLivenessConfig().getInitiativeLivenessTimeout();
                initiativeLivenessActionCount = livenessConfig.getLivenessConfig().getInitiativeLivenessActionCount();
                initiativeLivenessFlashTimeout = livenessConfig.getLivenessConfig().getInitiativeLivenessFlashTimeout();
                initiativeFlashColorCount = livenessConfig.getLivenessConfig().getInitiativeFlashColorCount();
                flashColorCount = livenessConfig.getLivenessConfig().getFlashColorCount();
            } else if (ordinal == 3) {
                distanceStepTimeout = livenessConfig.getLivenessConfig().getDistanceStepTimeout();
                distanceFlashStepTimeout = livenessConfig.getLivenessConfig().getDistanceFlashStepTimeout();
                distanceFlashColorCount = livenessConfig.getLivenessConfig().getDistanceFlashColorCount();
            }
            vdSet = livenessConfig.isVDSet();
            vAutoSet = livenessConfig.isVAutoSet();
            vLowSet = livenessConfig.isVLowSet();
            muSet = livenessConfig.isMuSet();
            logoSet = livenessConfig.isLogoSet();
            verticalDetection = livenessConfig.getVerticalDetection();
            suggestVolume = livenessConfig.getSuggestVolume();
            autoAdjustVolume = livenessConfig.isAutoAdjustVolume();
            mute = livenessConfig.isMute();
            showLogo = livenessConfig.isShowLogo();
            locale = "";
            system_info = "";
        } else {
            vdSet = baseConfig.isVDSet();
            vAutoSet = baseConfig.isVAutoSet();
            vLowSet = baseConfig.isVLowSet();
            muSet = baseConfig.isMuSet();
            logoSet = baseConfig.isLogoSet();
            locale = baseConfig.getLanguage();
            system_info = DeviceUtils.getSystemInfo(ctx);
            verticalDetection = baseConfig.getVerticalDetection();
            autoAdjustVolume = baseConfig.isAutoAdjustVolume();
            suggestVolume = baseConfig.getSuggestVolume();
            mute = baseConfig.isMute();
            showLogo = baseConfig.isShowLogo();
            landscape = baseConfig.isLandscape();
        }
        // Reuses the stored UUID; a new one is generated and saved only when none is stored.
        String uuid = PreferenceUtils.getUuid(ctx);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.saveUuid(ctx, uuid);
        }
        String sign_code = ctx.getPackageName();
        // Hex-encoded SHA-256 of the app's signing certificate, empty on failure.
        String sign_sha256 = "";
        try {
            // Only the first signature is hashed. An unknown package name lands in the catch below
            // and leaves the hash empty.
            byte[] sig_buf = ctx.getPackageManager().getPackageInfo(sign_code, PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            MessageDigest md = null;
            try {
                // If the digest lookup throws, md stays null and the hash stays empty instead of
                // failing the request.
                md = MessageDigest.getInstance("SHA256");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (md != null) {
                byte[] sha256_sign_buf = md.digest(sig_buf);
                StringBuffer sign_buf = new StringBuffer();
                for (byte b : sha256_sign_buf) {
                    // Masking gives the unsigned byte value, and values below 16 get a leading
                    // zero so every byte becomes two hex digits: byte -1 becomes ff, byte 10
                    // becomes 0a.
                    int d = 255 & b;
                    if (d < 16) {
                        sign_buf.append("0");
                    }
                    sign_buf.append(Integer.toHexString(d));
                }
                sign_sha256 = sign_buf.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(Spring.C1(privateMode, NDKUtils.generateRequestDataNative(deviceId, ver, "FaceLiveStill 5.8.12A", packageName, bizToken, width, "android", device_model, os_version, privateMode, landscape, locale, false, system_info, livenessTypeIndex, livenessTimeout, livenessActionCount, enableFlash, disableScreenCapture, sdkLogUnencrypted, liveness_actions, liveness_active_types, flashLivenessTimeout, flashColorCount, initiativeLivenessTimeout, initiativeLivenessActionCount, initiativeLivenessFlashTimeout, initiativeFlashColorCount, distanceStepTimeout, distanceFlashStepTimeout, distanceFlashColorCount, vdSet, vAutoSet, vLowSet, muSet, logoSet, verticalDetection, suggestVolume, autoAdjustVolume, mute, showLogo, sign_sha256, uuid).getBytes()), Base64.NO_WRAP);
    }

    /**
     * Returns 2 when Wi-Fi is connected, otherwise 3 for a mobile connection, otherwise 1; Wi-Fi
     * wins when both are up. The context comes from AppGlobals, so that holder must already be
     * filled.
     */
    public static int getNetworkType() {
        Context ctx = AppGlobals.holder.instance.context;
        boolean wifi = PreferenceUtils.isWifiConnected(ctx);
        boolean mobile = PreferenceUtils.isMobileConnected(ctx);
        return wifi ? 2 : mobile ? 3 : 1;
    }

    /**
     * Builds the white-balance payload from the same phone, battery, screen and safe-config
     * snapshots as the delta payloads, plus identifiers, the stored liveness config (empty string
     * by default) and level (0 by default). The time is sent in whole seconds.
     */
    public static String assembleWhiteBalanceInfo() {
        PhoneInfo phoneInfo = getPhoneInfo();
        ScreenVideoInfo screenVideoInfo = new ScreenVideoInfo(SettingsStore.screenWidth, SettingsStore.screenHeight, SettingsStore.screenDpi, SettingsStore.videoWidth, SettingsStore.videoHeight);
        Context ctx = AppGlobals.holder.instance.context;
        SafeConfigBean tmp_config = SafeConfigFilter.safeConfig;
        ClientConfig client_config = PreferenceUtils.getClientConfig(ctx);
        BatteryInfo battery_info = new BatteryInfo(NativeBridgeLoader.getInstance().getBatteryLevel(ctx), NativeBridgeLoader.getInstance().getChargingState(ctx), NativeBridgeLoader.getInstance().getScreenBrightness(ctx));
        WhiteBalanceDeltaParams delta_params = new WhiteBalanceDeltaParams(PreferenceUtils.getDeviceId(ctx), ctx.getPackageName(), client_config.appId, (String) SettingsStore.get(ctx, "face_liveness_config", ""), (Integer) SettingsStore.get(ctx, "liveness_level", 0), System.currentTimeMillis() / 1000, "FaceLiveStill 5.8.12A", getNetworkType(), SdkFlags.privateMode);
        return NDKUtils.nativeAssembleWhiteBalanceDeltaInfo(SdkFlags.privateMode, delta_params, phoneInfo, battery_info, screenVideoInfo, tmp_config);
    }

    /**
     * Assembles the result-report payload: the caller's detection values pass through unchanged
     * and are joined with identifiers, stored settings and device snapshots gathered here.
     */
    public static String assembleDeltaInfo(int success, int paras1, int[] gaze_array, List<Integer> phone_status, int paras4, float mcd_score, String[] debug_log_files, int all_times, List<String> detected_apps, boolean overlay_tough, int debug_policy, List<Point> max_interval, float cost_time, int v_min_height, int v_min_width, float v_min_radio, float v_max_radio) {
        Context ctx = AppGlobals.holder.instance.context;
        ClientConfig client_config = PreferenceUtils.getClientConfig(ctx);
        String device_id = PreferenceUtils.getDeviceId(ctx);
        int app_id = client_config.appId;
        String f_config = (String) SettingsStore.get(ctx, "face_liveness_config", "");
        // Only a success value of 0 selects 2000; any other value, including negatives, selects
        // 2001.
        int event_id = success == 0 ? 2000 : 2001;
        int level = (Integer) SettingsStore.get(ctx, "liveness_level", 0);
        long time = System.currentTimeMillis() / 1000;
        PhoneInfo phone_info = getPhoneInfo();
        SafeConfigBean tmp_config = SafeConfigFilter.safeConfig;
        // The boolean flag is sent to native code as 1 or 0.
        int report_enabled = PreferenceUtils.getClientConfig(ctx).reportEnabled ? 1 : 0;
        BatteryInfo battery_info = new BatteryInfo(NativeBridgeLoader.getInstance().getBatteryLevel(ctx), NativeBridgeLoader.getInstance().getChargingState(ctx), NativeBridgeLoader.getInstance().getScreenBrightness(ctx));
        ScreenVideoInfo screen_video_info = new ScreenVideoInfo(SettingsStore.screenWidth, SettingsStore.screenHeight, SettingsStore.screenDpi, SettingsStore.videoWidth, SettingsStore.videoHeight);
        String file_watch_v2_rules = PreferenceUtils.getClientConfig(ctx).fileWatchRules;
        String file_attributes = "[]";
        // File attributes are collected only when watch rules exist; a null or empty rule string,
        // or a missing bridge class, sends the string [] instead.
        if (file_watch_v2_rules != null && !file_watch_v2_rules.isEmpty()) {
            String upload_file = "[]";
            Class cls = NativeBridgeLoader.getInstance().bridgeClass;
            if (cls != null) {
                try {
                    upload_file = (String) cls.getMethod("collectFileAttributesByConfig", String.class).invoke(null, new Object[]{file_watch_v2_rules});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    // Each reflective failure falls back to []; an exception thrown inside the
                    // bridge method itself arrives as InvocationTargetException.
                    upload_file = file_attributes;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    upload_file = file_attributes;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    upload_file = file_attributes;
                }
            }
            file_attributes = upload_file;
        }
        boolean privateMode = SdkFlags.privateMode;
        String package_name = ctx.getPackageName();
        int sign_status = client_config.signStatus;
        int network_type;
        // Outside private mode the real connection type is sent only when settings.type is 3, and
        // any other type reports 1. Private mode always sends the real type.
        if (!SdkFlags.privateMode) {
            if (AppGlobals.holder.instance.settings.type != 3) {
                network_type = 1;
            } else {
                network_type = getNetworkType();
            }
        } else {
            network_type = getNetworkType();
        }
        return NDKUtils.nativeAssembleDeltaInfo(privateMode, paras1, gaze_array, phone_status, paras4, mcd_score, debug_log_files, all_times, detected_apps, device_id, package_name, app_id, f_config, event_id, level, time, "FaceLiveStill 5.8.12A", sign_status, report_enabled, phone_info, battery_info, screen_video_info, tmp_config, network_type, overlay_tough, debug_policy, max_interval, cost_time, v_min_height, v_min_width, v_min_radio, v_max_radio, file_attributes);
    }

    /**
     * Builds the upload-log payload for one log file path from the package name, the time in
     * seconds and the shared phone, battery, screen and safe-config snapshots.
     */
    public static String assembleUploadLogInfo(Context ctx, String log_file) {
        String package_name = ctx.getPackageName();
        long jTime = System.currentTimeMillis() / 1000;
        PhoneInfo mPhoneInfo = getPhoneInfo();
        SafeConfigBean mSafeConfig = SafeConfigFilter.safeConfig;
        BatteryInfo mBatteryInfo = new BatteryInfo(NativeBridgeLoader.getInstance().getBatteryLevel(ctx), NativeBridgeLoader.getInstance().getChargingState(ctx), NativeBridgeLoader.getInstance().getScreenBrightness(ctx));
        ScreenVideoInfo mScreenVideoInfo = new ScreenVideoInfo(SettingsStore.screenWidth, SettingsStore.screenHeight, SettingsStore.screenDpi, SettingsStore.videoWidth, SettingsStore.videoHeight);
        return NDKUtils.nativeAssembleDeltaInfoForUploadLog(SdkFlags.privateMode, log_file, package_name, jTime, "FaceLiveStill 5.8.12A", mPhoneInfo, mBatteryInfo, mScreenVideoInfo, mSafeConfig);
    }

    /**
     * Describes the device with the OS and build fields, a coarse CPU ABI, stored exposure limits
     * (defaults 12 and -12), system info, screen brightness and the saved UUID, which is also
     * created here if missing.
     */
    public static PhoneInfo getPhoneInfo() {
        // This default is kept when getprop reports armeabi-v7a or arm64-v8a, so 64-bit ARM
        // devices are also reported as armeabi-v7a.
        String cpu_abi = "armeabi-v7a";
        String os_version = Build.VERSION.RELEASE;
        String os_model = Build.MODEL;
        String os_manufactor = Build.BRAND;
        String sdk_version = Build.VERSION.SDK_INT + "";
        try {
            // Runs the getprop shell command and reads only the first line of its output.
            Process getprop = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader inputSteam = new BufferedReader(new InputStreamReader(getprop.getInputStream()));
            String cpu_type = inputSteam.readLine();
            inputSteam.close();
            getprop.destroy();
            // x86 is checked first, so an x86_64 value also maps to x86. A null first line throws
            // here, and the catch then reports armeabi.
            if (cpu_type.contains("x86")) {
                cpu_abi = "x86";
            } else if (!cpu_type.contains("armeabi-v7a") && !cpu_type.contains("arm64-v8a")) {
                cpu_abi = "armeabi";
            }
        } catch (Exception e) {
            cpu_abi = "armeabi";
        }
        Context ctx = AppGlobals.holder.instance.context;
        String exposure_h = "" + (Integer) SettingsStore.get(ctx, "exposure_high", 12);
        String exposure_l = "" + (Integer) SettingsStore.get(ctx, "exposure_low", -12);
        String cpu_info = DeviceUtils.getSystemInfo(ctx);
        int screen_brightness = NativeBridgeLoader.getInstance().getScreenBrightness(ctx);
        String device_id = PreferenceUtils.getUuid(ctx);
        if (TextUtils.isEmpty(device_id)) {
            device_id = UUID.randomUUID().toString();
            PreferenceUtils.saveUuid(ctx, device_id);
        }
        PhoneInfo phone_info = new PhoneInfo("Android", os_version, os_model, os_manufactor, sdk_version, cpu_abi, exposure_h, exposure_l, cpu_info, screen_brightness, device_id);
        return phone_info;
    }

    /**
     * Shorter form for callers without the extra detection fields. It passes null lists, false,
     * policy 0 and zeros for every timing and size value.
     */
    public static String assembleDeltaInfoSimple(int success, int paras1, int[] gaze_array, List<Integer> phone_status, int paras4, float mcd_score, String[] debug_log_files, int all_times) {
        return assembleDeltaInfo(success, paras1, gaze_array, phone_status, paras4, mcd_score, debug_log_files, all_times, null, false, 0, null, 0.0f, 0, 0, 0.0f, 0.0f);
    }
}
