/*
 * Holds the settings for one interactive liveness detection run and carries them between Android
 * components as a Parcelable. The settings are difficulty, a sequence array, voice, rebegin,
 * quality, blurry, illumination and eye-open switches, their thresholds, a timeout and the face
 * far/close rates. Every field starts at its matching DEFAULT_ constant, so a new instance already
 * holds the defaults. Callers chain the fluent setters, each returning this, and read values back
 * through the getters. writeToParcel and the Parcel constructor form one wire format: they write
 * and read the same seventeen values in the same order, and CREATOR is how the platform rebuilds
 * an instance from that stream.
 */
package com.sensetime.liveness.motion.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class LivenessDetectionConfiguration implements Parcelable {

  /**
   * Required by the Parcelable contract: the platform finds this static field to rebuild
   * instances, and it delegates to the Parcel constructor, while newArray only allocates an empty
   * typed array of the requested size.
   */
  public static final Creator<LivenessDetectionConfiguration> CREATOR =
      new Creator<LivenessDetectionConfiguration>() {
        @Override
        public LivenessDetectionConfiguration createFromParcel(Parcel in) {
          return new LivenessDetectionConfiguration(in);
        }

        @Override
        public LivenessDetectionConfiguration[] newArray(int size) {
          return new LivenessDetectionConfiguration[size];
        }
      };

  /**
   * Public defaults. PreferenceUtil falls back to the same values as separate literals when a key
   * has never been stored, so changing a constant here does not change what PreferenceUtil
   * returns.
   */
  public static final int DEFAULT_DIFFICULTY = 2;

  public static final boolean DEFAULT_VOICE_ABILITY = true;

  public static final boolean DEFAULT_REBEGIN_ABILITY = false;

  public static final float DEFAULT_LIVENESS_THRESHOLD = 0.88f;

  public static final boolean DEFAULT_BROWN_ABILITY = false;

  public static final boolean DEFAULT_WHOLE_QUALITY_ABILITY = false;

  public static final boolean DEFAULT_BLURRY_ABILITY = false;

  public static final float DEFAULT_BLURRY_THRESHOLD = 1.4f;

  public static final boolean DEFAULT_ILLUMINATION_ABILITY = false;

  public static final float DEFAULT_LOW_LIGHT_THRESHOLD = 1.899f;

  public static final float DEFAULT_HIGH_LIGHT_THRESHOLD = 4.997f;

  public static final int DEFAULT_TIME_OUT_LIMIT = 10;

  public static final float DEFAULT_FACE_FAR_RATE = 0.4f;

  public static final float DEFAULT_FAR_CLOSE_RATE = 0.8f;

  public static final boolean DEFAULT_EYE_OPEN_ABILITY = false;

  public static final float DEFAULT_EYE_OPEN_THRESHOLD = 0.47f;

  /**
   * Private default order for the sequence. Every instance that never calls setSequences, and
   * never arrives through a Parcel, holds this same array object.
   */
  private static final int[] DEFAULT_SEQUENCE = new int[] {0, 1, 3, 2};

  private int mDifficulty = DEFAULT_DIFFICULTY;

  private boolean mVoiceEnable = DEFAULT_VOICE_ABILITY;

  private int[] mSequences = DEFAULT_SEQUENCE;

  private boolean mFailToRebeginEnable = DEFAULT_REBEGIN_ABILITY;

  private float mLivenessThreshold = DEFAULT_LIVENESS_THRESHOLD;

  private boolean mBrownEnable = DEFAULT_BROWN_ABILITY;

  private boolean mQualityEnable = DEFAULT_WHOLE_QUALITY_ABILITY;

  private boolean mBlurryEnable = DEFAULT_BLURRY_ABILITY;

  private float mBlurryThreshold = DEFAULT_BLURRY_THRESHOLD;

  private boolean mIlluminationEnable = DEFAULT_ILLUMINATION_ABILITY;

  private float mLowLightThreshold = DEFAULT_LOW_LIGHT_THRESHOLD;

  private float mHighLightThreshold = DEFAULT_HIGH_LIGHT_THRESHOLD;

  private int mDetectTimeout = DEFAULT_TIME_OUT_LIMIT;

  private float mFaceFarRate = DEFAULT_FACE_FAR_RATE;

  private float mFaceCloseRate = DEFAULT_FAR_CLOSE_RATE;

  private boolean mEyeOpenEnable = DEFAULT_EYE_OPEN_ABILITY;

  private float mEyeOpenThreshold = DEFAULT_EYE_OPEN_THRESHOLD;

  public LivenessDetectionConfiguration() {}

  /**
   * Reads the fields in exactly the order writeToParcel writes them. A Parcel is a plain stream
   * with no field names, so reordering, adding or removing a value on one side only shifts every
   * later value. Booleans arrive as bytes, and any nonzero byte counts as true.
   */
  protected LivenessDetectionConfiguration(Parcel in) {
    mDifficulty = in.readInt();
    mVoiceEnable = in.readByte() != 0;
    mSequences = in.createIntArray();
    mFailToRebeginEnable = in.readByte() != 0;
    mLivenessThreshold = in.readFloat();
    mBrownEnable = in.readByte() != 0;
    mQualityEnable = in.readByte() != 0;
    mBlurryEnable = in.readByte() != 0;
    mBlurryThreshold = in.readFloat();
    mIlluminationEnable = in.readByte() != 0;
    mLowLightThreshold = in.readFloat();
    mHighLightThreshold = in.readFloat();
    mDetectTimeout = in.readInt();
    mFaceFarRate = in.readFloat();
    mFaceCloseRate = in.readFloat();
    mEyeOpenEnable = in.readByte() != 0;
    mEyeOpenThreshold = in.readFloat();
  }

  public float getBlurryThreshold() {
    return mBlurryThreshold;
  }

  public int getDetectTimeout() {
    return mDetectTimeout;
  }

  public int getDifficulty() {
    return mDifficulty;
  }

  public float getEyeOpenThreshold() {
    return mEyeOpenThreshold;
  }

  public float getFaceCloseRate() {
    return mFaceCloseRate;
  }

  public float getFaceFarRate() {
    return mFaceFarRate;
  }

  public float getHighLightThreshold() {
    return mHighLightThreshold;
  }

  public float getLivenessThreshold() {
    return mLivenessThreshold;
  }

  public float getLowLightThreshold() {
    return mLowLightThreshold;
  }

  /**
   * Returns the stored array itself, not a copy, so writing into it changes this configuration. If
   * setSequences was never called, the array is the DEFAULT_SEQUENCE object shared by all such
   * instances.
   */
  public int[] getSequences() {
    return mSequences;
  }

  public boolean isBlurryEnable() {
    return mBlurryEnable;
  }

  public boolean isBrownEnable() {
    return mBrownEnable;
  }

  public boolean isEyeOpenEnable() {
    return mEyeOpenEnable;
  }

  public boolean isFailToRebeginEnable() {
    return mFailToRebeginEnable;
  }

  public boolean isIlluminationEnable() {
    return mIlluminationEnable;
  }

  public boolean isQualityEnable() {
    return mQualityEnable;
  }

  public boolean isVoiceEnable() {
    return mVoiceEnable;
  }

  /**
   * Like every setter here, this stores the value with no range check and returns this so calls
   * can be chained, for example new
   * LivenessDetectionConfiguration().setBlurryEnable(true).setBlurryThreshold(1.4f).
   */
  public LivenessDetectionConfiguration setBlurryEnable(boolean enable) {
    mBlurryEnable = enable;
    return this;
  }

  public LivenessDetectionConfiguration setBlurryThreshold(float threshold) {
    mBlurryThreshold = threshold;
    return this;
  }

  public LivenessDetectionConfiguration setBrownEnable(boolean enable) {
    mBrownEnable = enable;
    return this;
  }

  public LivenessDetectionConfiguration setDetectTimeout(int timeout) {
    mDetectTimeout = timeout;
    return this;
  }

  public LivenessDetectionConfiguration setDifficulty(int difficulty) {
    mDifficulty = difficulty;
    return this;
  }

  public LivenessDetectionConfiguration setEyeOpenEnable(boolean enable) {
    mEyeOpenEnable = enable;
    return this;
  }

  public LivenessDetectionConfiguration setEyeOpenThreshold(float threshold) {
    mEyeOpenThreshold = threshold;
    return this;
  }

  public LivenessDetectionConfiguration setFaceCloseRate(float rate) {
    mFaceCloseRate = rate;
    return this;
  }

  public LivenessDetectionConfiguration setFaceFarRate(float rate) {
    mFaceFarRate = rate;
    return this;
  }

  public LivenessDetectionConfiguration setFailToRebeginEnable(boolean enable) {
    mFailToRebeginEnable = enable;
    return this;
  }

  public LivenessDetectionConfiguration setHighLightThreshold(float threshold) {
    mHighLightThreshold = threshold;
    return this;
  }

  public LivenessDetectionConfiguration setIlluminationEnable(boolean enable) {
    mIlluminationEnable = enable;
    return this;
  }

  public LivenessDetectionConfiguration setLivenessThreshold(float threshold) {
    mLivenessThreshold = threshold;
    return this;
  }

  public LivenessDetectionConfiguration setLowLightThreshold(float threshold) {
    mLowLightThreshold = threshold;
    return this;
  }

  public LivenessDetectionConfiguration setQualityEnable(boolean enable) {
    mQualityEnable = enable;
    return this;
  }

  /**
   * This is the only setter that checks its input. Rejecting null means a setter call cannot leave
   * the field null for getSequences, toString or writeToParcel. The array is kept by reference and
   * its contents are not checked, so an empty array is accepted.
   */
  public LivenessDetectionConfiguration setSequences(int[] sequences) {
    if (sequences == null) {
      throw new IllegalArgumentException("Sequences can not be null.");
    }
    mSequences = sequences;
    return this;
  }

  public LivenessDetectionConfiguration setVoiceEnable(boolean enable) {
    mVoiceEnable = enable;
    return this;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the sequence contents, giving [0, 1, 3, 2] for the default, instead
    // of the array's identity hash.
    return "LivenessDetectionConfiguration{"
        + "mDifficulty="
        + mDifficulty
        + ", mVoiceEnable="
        + mVoiceEnable
        + ", mSequences="
        + Arrays.toString(mSequences)
        + ", mFailToRebeginEnable="
        + mFailToRebeginEnable
        + ", mLivenessThreshold="
        + mLivenessThreshold
        + ", mBrownEnable="
        + mBrownEnable
        + ", mQualityEnable="
        + mQualityEnable
        + ", mBlurryEnable="
        + mBlurryEnable
        + ", mBlurryThreshold="
        + mBlurryThreshold
        + ", mIlluminationEnable="
        + mIlluminationEnable
        + ", mLowLightThreshold="
        + mLowLightThreshold
        + ", mHighLightThreshold="
        + mHighLightThreshold
        + ", mDetectTimeout="
        + mDetectTimeout
        + ", mFaceFarRate="
        + mFaceFarRate
        + ", mFaceCloseRate="
        + mFaceCloseRate
        + ", mEyeOpenEnable="
        + mEyeOpenEnable
        + ", mEyeOpenThreshold="
        + mEyeOpenThreshold
        + '}';
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the wire format that the Parcel constructor reads back. Booleans go out as a
    // single byte, 1 or 0, through writeByte.
    dest.writeInt(mDifficulty);
    dest.writeByte((byte) (mVoiceEnable ? 1 : 0));
    dest.writeIntArray(mSequences);
    dest.writeByte((byte) (mFailToRebeginEnable ? 1 : 0));
    dest.writeFloat(mLivenessThreshold);
    dest.writeByte((byte) (mBrownEnable ? 1 : 0));
    dest.writeByte((byte) (mQualityEnable ? 1 : 0));
    dest.writeByte((byte) (mBlurryEnable ? 1 : 0));
    dest.writeFloat(mBlurryThreshold);
    dest.writeByte((byte) (mIlluminationEnable ? 1 : 0));
    dest.writeFloat(mLowLightThreshold);
    dest.writeFloat(mHighLightThreshold);
    dest.writeInt(mDetectTimeout);
    dest.writeFloat(mFaceFarRate);
    dest.writeFloat(mFaceCloseRate);
    dest.writeByte((byte) (mEyeOpenEnable ? 1 : 0));
    dest.writeFloat(mEyeOpenThreshold);
  }
}
