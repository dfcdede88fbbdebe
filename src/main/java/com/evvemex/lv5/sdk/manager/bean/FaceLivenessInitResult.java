/*
 * Plain mutable holder for liveness detection settings: liveness type, vertical detect mode,
 * timeout, volume and brightness adjustment, face-position thresholds for near and far distance,
 * HD image options, screen recording, and the texts, URLs and flags for pages and dialogs. The
 * class has no constructor or field initialisers, so each field starts at Java's default of 0,
 * 0.0, false or null until its setter runs. Each field has one getter and one setter. The volume
 * setting has two setters with the same name, told apart only by argument type.
 */
package com.evvemex.lv5.sdk.manager.bean;

public class FaceLivenessInitResult {
    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes this
     * object's value. It is null until set.
     */
    public int[] getHdImageResolution() {
        return hdImageResolution;
    }

    /**
     * Keeps the caller's array reference as given; neither its length nor its element order is
     * checked here.
     */
    public void setHdImageResolution(int[] hdImageResolution) {
        this.hdImageResolution = hdImageResolution;
    }

    /**
     * No range is enforced on the quality value, and it reads 0.0 until set.
     */
    public float getHdImageCompression() {
        return hdImageCompression;
    }

    public void setHdImageCompression(float hdImageCompression) {
        this.hdImageCompression = hdImageCompression;
    }

    public void setLiveType(FaceLivenessTypeE liveType) {
        this.liveType = liveType;
    }

    public FaceLivenessTypeE getLiveType() {
        return liveType;
    }

    /**
     * A plain int with no unit or range enforced by this class, and 0 until set.
     */
    public int getDetectTimeout() {
        return detectTimeout;
    }

    public void setDetectTimeout(int detectTimeout) {
        this.detectTimeout = detectTimeout;
    }

    /**
     * Volume level only; the on/off switch is the separate boolean field, and nothing here links
     * the two, so setting one leaves the other unchanged.
     */
    public int getAdjustPhoneVolume() {
        return adjustPhoneVolume;
    }

    /**
     * Overloaded with the boolean setter below. Java picks the method by argument type:
     * setAdjustPhoneVolume(5) sets the level, and setAdjustPhoneVolume(true) sets the switch.
     */
    public void setAdjustPhoneVolume(int adjustPhoneVolume) {
        this.adjustPhoneVolume = adjustPhoneVolume;
    }

    public boolean isAdjustPhoneVolume() {
        return isAdjustPhoneVolume;
    }

    /**
     * Same name as the int setter, but it writes the switch field and not the volume level.
     */
    public void setAdjustPhoneVolume(boolean adjustPhoneVolume) {
        isAdjustPhoneVolume = adjustPhoneVolume;
    }

    /**
     * Brightness value and brightness switch are independent, as with volume: setting one leaves
     * the other as it was.
     */
    public int getMaximunBrightnessValue() {
        return maximunBrightnessValue;
    }

    public void setMaximunBrightnessValue(int maximunBrightnessValue) {
        this.maximunBrightnessValue = maximunBrightnessValue;
    }

    public boolean isAdjustMaxBrightness() {
        return isAdjustMaxBrightness;
    }

    public void setAdjustMaxBrightness(boolean adjustMaxBrightness) {
        isAdjustMaxBrightness = adjustMaxBrightness;
    }

    /**
     * Int code for the default screen; this class does not check the code against any set of valid
     * values.
     */
    public int getShowInterface() {
        return showInterface;
    }

    public void setShowInterface(int showInterface) {
        this.showInterface = showInterface;
    }

    public String getShowInterfaceText() {
        return showInterfaceText;
    }

    public void setShowInterfaceText(String showInterfaceText) {
        this.showInterfaceText = showInterfaceText;
    }

    public boolean isShowCreditPage() {
        return showCreditPage;
    }

    public void setShowCreditPage(boolean showCreditPage) {
        this.showCreditPage = showCreditPage;
    }

    /**
     * The URL is kept as a plain string with no format check, and it is null until set.
     */
    public String getCreditUrl() {
        return creditUrl;
    }

    public void setCreditUrl(String creditUrl) {
        this.creditUrl = creditUrl;
    }

    public boolean isShowProtocolPage() {
        return showProtocolPage;
    }

    public void setShowProtocolPage(boolean showProtocolPage) {
        this.showProtocolPage = showProtocolPage;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public void setShowActioningText(String showActioningText) {
        this.showActioningText = showActioningText;
    }

    public String getShowActioningText() {
        return showActioningText;
    }

    public String getShowFlashingText() {
        return showFlashingText;
    }

    public void setShowFlashingText(String showFlashingText) {
        this.showFlashingText = showFlashingText;
    }

    /**
     * The eye offset values for normal and far distance are separate fields; setting the normal
     * ones leaves the far ones at their own values.
     */
    public float getEyeOffsetY() {
        return eyeOffsetY;
    }

    public void setEyeOffsetY(float eyeOffsetY) {
        this.eyeOffsetY = eyeOffsetY;
    }

    public float getEyeOffsetX() {
        return eyeOffsetX;
    }

    public void setEyeOffsetX(float eyeOffsetX) {
        this.eyeOffsetX = eyeOffsetX;
    }

    public float getDistanceFarFaceSizeRatio() {
        return distanceFarFaceSizeRatio;
    }

    public void setDistanceFarFaceSizeRatio(float distanceFarFaceSizeRatio) {
        this.distanceFarFaceSizeRatio = distanceFarFaceSizeRatio;
    }

    public float getDisFarEyeOffsetY() {
        return disFarEyeOffsetY;
    }

    public void setDisFarEyeOffsetY(float disFarEyeOffsetY) {
        this.disFarEyeOffsetY = disFarEyeOffsetY;
    }

    public float getDisFarEyeOffsetX() {
        return disFarEyeOffsetX;
    }

    public void setDisFarEyeOffsetX(float disFarEyeOffsetX) {
        this.disFarEyeOffsetX = disFarEyeOffsetX;
    }

    public String getActionConfirmMessage() {
        return actionConfirmMessage;
    }

    public void setActionConfirmMessage(String actionConfirmMessage) {
        this.actionConfirmMessage = actionConfirmMessage;
    }

    /**
     * The field keeps its is prefix while the setter is named setHDPicture; both refer to the same
     * boolean.
     */
    public boolean isHDPicture() {
        return isHDPicture;
    }

    public void setHDPicture(boolean HDPicture) {
        isHDPicture = HDPicture;
    }

    /**
     * An int setting, separate from the boolean screen-record flag on FaceLivenessFile; this class
     * makes no mapping between them.
     */
    public int getScreenRecord() {
        return screenRecord;
    }

    public void setScreenRecord(int screenRecord) {
        this.screenRecord = screenRecord;
    }

    public float getEyeOffsetRatio() {
        return eyeOffsetRatio;
    }

    public void setEyeOffsetRatio(float eyeOffsetRatio) {
        this.eyeOffsetRatio = eyeOffsetRatio;
    }

    public float getEyeOffsetTolerateRatio() {
        return eyeOffsetTolerateRatio;
    }

    public void setEyeOffsetTolerateRatio(float eyeOffsetTolerateRatio) {
        this.eyeOffsetTolerateRatio = eyeOffsetTolerateRatio;
    }

    public float getDisFarEyeOffsetRatio() {
        return disFarEyeOffsetRatio;
    }

    public void setDisFarEyeOffsetRatio(float disFarEyeOffsetRatio) {
        this.disFarEyeOffsetRatio = disFarEyeOffsetRatio;
    }

    public float getDisFarEyeOffsetTolerateRatio() {
        return disFarEyeOffsetTolerateRatio;
    }

    public void setDisFarEyeOffsetTolerateRatio(float disFarEyeOffsetTolerateRatio) {
        this.disFarEyeOffsetTolerateRatio = disFarEyeOffsetTolerateRatio;
    }

    /**
     * The field and its accessors share the spelling Offest, so renaming one alone breaks callers
     * that use the public accessor names.
     */
    public boolean isEyeOffest() {
        return isEyeOffest;
    }

    public void setEyeOffest(boolean eyeOffest) {
        isEyeOffest = eyeOffest;
    }

    public boolean isDisFarEyeOffest() {
        return isDisFarEyeOffest;
    }

    public void setDisFarEyeOffest(boolean disFarEyeOffest) {
        isDisFarEyeOffest = disFarEyeOffest;
    }

    public int getActionLiveActionCount() {
        return actionLiveActionCount;
    }

    public void setActionLiveActionCount(int actionLiveActionCount) {
        this.actionLiveActionCount = actionLiveActionCount;
    }

    /**
     * May be null until set. FaceLiveUnifyManager defines int codes 1 to 3 for vertical detection,
     * and nothing in this class converts between those codes and this object.
     */
    public FaceLivenessVerticalDetectMode getPhoneVerticalMode() {
        return phoneVerticalMode;
    }

    public void setPhoneVerticalMode(FaceLivenessVerticalDetectMode phoneVerticalMode) {
        this.phoneVerticalMode = phoneVerticalMode;
    }

    /**
     * The near and far face size ratios are stored separately, and this class does not require
     * either one to be larger than the other.
     */
    public float getDistanceNearFaceSizeRatio() {
        return distanceNearFaceSizeRatio;
    }

    public void setDistanceNearFaceSizeRatio(float distanceNearFaceSizeRatio) {
        this.distanceNearFaceSizeRatio = distanceNearFaceSizeRatio;
    }

    public int getShowMultiInterFace() {
        return showMultiInterFace;
    }

    public void setShowMultiInterFace(int showMultiInterFace) {
        this.showMultiInterFace = showMultiInterFace;
    }

    /**
     * The false default of a boolean field matches the field's documented default of no close
     * button.
     */
    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isFlashDoLight() {
        return isFlashDoLight;
    }

    public void setFlashDoLight(boolean flashDoLight) {
        isFlashDoLight = flashDoLight;
    }

    public boolean isShowLogo() {
        return isShowLogo;
    }

    public void setShowLogo(boolean showLogo) {
        isShowLogo = showLogo;
    }

    /**
     * Null until set, so any reader must handle a missing type.
     */
    private FaceLivenessTypeE liveType;

    private FaceLivenessVerticalDetectMode phoneVerticalMode;
    /**
     * 是否显示上传的logo白变条
     */
    private boolean isShowLogo;

    /**
     * 调节距离正脸动作(距离远)阈值
     */
    private float disFarEyeOffsetRatio;
    /**
     * 调节距离正脸动作(距离远)容忍阈值
     */
    private float disFarEyeOffsetTolerateRatio;
    /**
     * 调节距离正脸动作(距离远)x偏移阈值
     */
    private float disFarEyeOffsetX;
    /**
     * 调节距离正脸动作(距离远)y偏移阈值
     */
    private float disFarEyeOffsetY;
    /**
     * 调节距离正脸动作阈值
     */
    private float eyeOffsetRatio;
    /**
     * 调节距离正脸动作容忍阈值
     */
    private float eyeOffsetTolerateRatio;
    /**
     * 调节距离正脸动作x偏移阈值
     */
    private float eyeOffsetX;
    /**
     * 调节距离正脸动作y偏移阈值
     */
    private float eyeOffsetY;

    /**
     * 动作活体进入抓拍状态,保持活动图片个数
     */
    private int actionLiveActionCount;

    /**
     * 拍照是否滑动压缩
     */
    private boolean isHDPicture;
    /**
     * 开启权重调节距离正脸动作
     */
    private boolean isEyeOffest;
    /**
     * 开启权重调节距离正脸动作(距离远)
     */
    private boolean isDisFarEyeOffest;
    /**
     * 行为确认弹框提示语
     */
    private String actionConfirmMessage;
    /**
     * 录屏设置
     */
    private int screenRecord;
    /**
     * 高清图片分辨率
     */
    private int[] hdImageResolution;
    /**
     * 高清图片质量
     */
    private float hdImageCompression;

    /**
     * Timeout held as an int; the unit is not fixed anywhere in this class.
     */
    private int detectTimeout;
    /**
     * 调节手机音量值
     */
    private int adjustPhoneVolume;
    /**
     * 是否调节手机音量
     */
    private boolean isAdjustPhoneVolume;
    /**
     * 最大亮度值
     */
    private int maximunBrightnessValue;
    /**
     * 是否调节最大亮度
     */
    private boolean isAdjustMaxBrightness;

    /**
     * 设置默认展示的界面
     */
    private int showInterface;
    /**
     * 是否显示界面切换文字
     */
    private int showMultiInterFace;
    /**
     * Text for the default screen set through showInterface; null until set.
     */
    private String showInterfaceText;
    /**
     * 活体检测成功和检测失败界面是否显示关闭按钮,默认不显示
     */
    private boolean showCloseButton;
    /**
     * 获取人脸动作音频时间
     */
    private double audioInterfaceTime;
    /**
     * 是否展示征信页面
     */
    private boolean showCreditPage;
    /**
     * 征信页面地址
     */
    private String creditUrl;

    /**
     * 是否是静音模式
     */
    private boolean isMute;

    /**
     * 是否是闪光灯模式
     */
    private boolean isFlashDoLight;

    /**
     * 是否展示协议页面
     */
    private boolean showProtocolPage;
    /**
     * 协议页面地址
     */
    private String protocolUrl;
    /**
     * 执行动作中，显示关闭二次确认弹框
     */
    private String showActioningText;
    /**
     * 执行动作闪光中，显示关闭二次确认弹框
     */
    private String showFlashingText;

    /**
     * Read back through getDistanceFarFaceSizeRatio and 0.0 until set, like its near-distance
     * counterpart below.
     */
    private float distanceFarFaceSizeRatio;

    private float distanceNearFaceSizeRatio;

    /**
     * The only double among these numeric settings (the rest are int or float), so a caller's
     * double keeps its full precision here.
     */
    public void setAudioInterfaceTime(double audioInterfaceTime) {
        this.audioInterfaceTime = audioInterfaceTime;
    }

    public double getAudioInterfaceTime() {
        return audioInterfaceTime;
    }
}
