/*
 * Stores the liveness settings in the app's default SharedPreferences behind static getters and
 * setters, with one key per setting. init must run first because every other method dereferences
 * the shared mPreferences field and throws NullPointerException while it is null. When a key is
 * absent, getters fall back to literal defaults equal to those in LivenessDetectionConfiguration.
 * The int sequence is stored as a single string: join combines the values with ';', and
 * splitWorker or splitStringWorker parses them back, so both directions depend on the same
 * SEPARATOR.
 */
package com.sensetime.liveness.motion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sensetime.sample.common.motion.R;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceUtil {

  private static final String KEY_DIFFICULTY = "key_difficulty";
  private static final String KEY_SEQUENCE = "key_sequence";
  private static final String KEY_QUALITY_DETECT_ENABLE = "key_quality_detect_enable";
  private static final String KEY_INTERACTIVE_LIVENESS_REBEGIN = "key_interactive_liveness_rebegin";
  private static final String KEY_LIVENESS_THRESHOLD = "key_liveness_threshold";
  private static final String KEY_ILLUMINATION_FILTER_ABILITY = "key_illumination_filter_ability";
  private static final String KEY_BLURRY_FILTER_ABILITY = "key_blurry_filter_ability";
  private static final String KEY_DETECT_TIMEOUT_LIMIT = "key_detect_timeout_limit";
  private static final String KEY_FACE_FAR_RATE = "key_face_far_rate";
  private static final String KEY_FACE_CLOSE_RATE = "key_face_close_rate";
  private static final String KEY_SAVE_INTERACTIVE_IMAGE = "key_save_interactive_image";
  private static final String KEY_BLURRY_FILTER_THRESHOLD = "key_blurry_filter_threshold";
  private static final String KEY_HIGH_LIGHT_THRESHOLD = "key_high_light_threshold";
  private static final String KEY_LOW_LIGHT_THRESHOLD = "key_low_light_threshold";
  private static final String KEY_BROWN_OCCLUSION = "key_brown_occlusion";
  private static final String KEY_EYE_OPEN_ABILITY = "key_eye_open_ability";
  private static final String KEY_EYE_OPEN_THRESHOLD = "key_eye_open_threshold";
  private static final String KEY_RANDOM_SEQUENCE = "key_random_sequence";
  private static final String KEY_SAVE_SILENT_IMAGE = "key_save_silent_image";
  private static final String KEY_INTERACTIVE_LIVENESS_VOICE = "key_interactive_liveness_voice";
  private static final String KEY_COMPARE_MODE_VOICE = "key_compare_mode_voice";

  /**
   * Separator between sequence entries in the stored string. If it changed, values saved with the
   * old separator would fail to parse as integers.
   */
  private static final char SEPARATOR = ';';

  /**
   * Evaluates to "0;1;3;2". String.valueOf(0) makes the expression a string concatenation, so the
   * char and the ints are appended as text instead of being added together as numbers.
   */
  private static final String DEFAULT_SEQUENCE = String.valueOf(0) + SEPARATOR + 1 + SEPARATOR + 3 + SEPARATOR + 2;

  /**
   * Assigned only by init and null until then. It is shared by every method in this class.
   */
  private static SharedPreferences mPreferences = null;

  public static float getBlurryFilterThreshold() {
    return mPreferences.getFloat(KEY_BLURRY_FILTER_THRESHOLD, 1.4f);
  }

  public static int getDetectTimeoutLimit() {
    return mPreferences.getInt(KEY_DETECT_TIMEOUT_LIMIT, 10);
  }

  public static int getDifficulty() {
    return mPreferences.getInt(KEY_DIFFICULTY, 2);
  }

  /**
   * Maps a stored difficulty of 1 to 4 to a label resource, and the default 2 gives
   * R.string.normal. Any other stored value returns -1, so callers must check for it before using
   * the result as a resource id.
   */
  public static int getDifficultyTextId() {
    int id = -1;
    switch (mPreferences.getInt(KEY_DIFFICULTY, 2)) {
      case 1:
        id = R.string.easy;
        break;
      case 2:
        id = R.string.normal;
        break;
      case 3:
        id = R.string.hard;
        break;
      case 4:
        id = R.string.hell;
        break;

      default:
        break;
    }
    return id;
  }

  public static float getEyeOpenThreshold() {
    return mPreferences.getFloat(KEY_EYE_OPEN_THRESHOLD, 0.47f);
  }

  public static float getFaceCloseRate() {
    return mPreferences.getFloat(KEY_FACE_CLOSE_RATE, 0.8f);
  }

  public static float getFaceFarRate() {
    return mPreferences.getFloat(KEY_FACE_FAR_RATE, 0.4f);
  }

  public static float getHighLightThreshold() {
    return mPreferences.getFloat(KEY_HIGH_LIGHT_THRESHOLD, 4.997f);
  }

  public static float getLivenessThreshold() {
    return mPreferences.getFloat(KEY_LIVENESS_THRESHOLD, 0.88f);
  }

  public static float getLowLightThreshold() {
    return mPreferences.getFloat(KEY_LOW_LIGHT_THRESHOLD, 1.899f);
  }

  /**
   * Parses the stored string into ints, so "0;1;3;2" becomes {0, 1, 3, 2}. A stored token that is
   * not an integer throws NumberFormatException.
   */
  public static int[] getSequence() {
    return splitWorker(mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE), SEPARATOR, false);
  }

  /**
   * Same parse as getSequence, but the result is boxed into a List.
   */
  public static List<Integer> getSequenceList() {
    return splitStringWorker(mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE), SEPARATOR, false);
  }

  /**
   * Must be called before any other method here. Each call rebinds the shared field to the default
   * preferences of the given context.
   */
  public static void init(Context context) {
    mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static boolean isBlurryFilterEnable() {
    return mPreferences.getBoolean(KEY_BLURRY_FILTER_ABILITY, false);
  }

  public static boolean isBrownOcclusionEnable() {
    return mPreferences.getBoolean(KEY_BROWN_OCCLUSION, false);
  }

  public static boolean isCompareModeVoiceOn() {
    return mPreferences.getBoolean(KEY_COMPARE_MODE_VOICE, true);
  }

  public static boolean isEyeOpenEnable() {
    return mPreferences.getBoolean(KEY_EYE_OPEN_ABILITY, false);
  }

  public static boolean isIlluminationFilter() {
    return mPreferences.getBoolean(KEY_ILLUMINATION_FILTER_ABILITY, false);
  }

  public static boolean isInteractiveLivenessRebeginEnable() {
    return mPreferences.getBoolean(KEY_INTERACTIVE_LIVENESS_REBEGIN, false);
  }

  public static boolean isInteractiveLivenessVoiceOn() {
    return mPreferences.getBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, true);
  }

  public static boolean isQualityDetectEnable() {
    return mPreferences.getBoolean(KEY_QUALITY_DETECT_ENABLE, false);
  }

  public static boolean isRandomSequenceOn() {
    return mPreferences.getBoolean(KEY_RANDOM_SEQUENCE, true);
  }

  public static boolean isSaveInteractiveImage() {
    return mPreferences.getBoolean(KEY_SAVE_INTERACTIVE_IMAGE, false);
  }

  public static boolean isSaveSilentImage() {
    return mPreferences.getBoolean(KEY_SAVE_SILENT_IMAGE, false);
  }

  /**
   * Joins array[startIndex, endIndex) with the separator, so {0, 1, 3, 2} over 0 to 4 gives
   * "0;1;3;2". A null array gives null and an empty or reversed range gives an empty string.
   */
  private static String join(int[] array, char separator, int startIndex, int endIndex) {
    if (array == null) {
      return null;
    }
    int arraySize = endIndex - startIndex;
    if (arraySize <= 0) {
      return "";
    }

    // The capacity is only an estimate, taken from the first element's digit count plus one per
    // entry, and the builder grows if later numbers are longer.
    StringBuilder sb = new StringBuilder(arraySize * (String.valueOf(array[startIndex]).length() + 1));
    for (int i = startIndex; i < endIndex; i++) {
      // The separator goes before each entry except the first, so the result has no trailing ';'.
      if (i > startIndex) {
        sb.append(separator);
      }
      sb.append(array[i]);
    }
    return sb.toString();
  }

  /**
   * Setters use apply, which updates the in-memory values at once and writes them to disk in the
   * background.
   */
  public static void setBlurryFilterEnable(boolean enable) {
    mPreferences.edit().putBoolean(KEY_BLURRY_FILTER_ABILITY, enable).apply();
  }

  public static void setBlurryFilterThreshold(float threshold) {
    mPreferences.edit().putFloat(KEY_BLURRY_FILTER_THRESHOLD, threshold).apply();
  }

  public static void setBrownOcclusionEnable(boolean enable) {
    mPreferences.edit().putBoolean(KEY_BROWN_OCCLUSION, enable).apply();
  }

  public static void setDetectTimeoutLimit(int limit) {
    mPreferences.edit().putInt(KEY_DETECT_TIMEOUT_LIMIT, limit).apply();
  }

  public static void setDifficulty(int difficulty) {
    mPreferences.edit().putInt(KEY_DIFFICULTY, difficulty).apply();
  }

  public static void setEyeOpenThreshold(float threshold) {
    mPreferences.edit().putFloat(KEY_EYE_OPEN_THRESHOLD, threshold).apply();
  }

  public static void setFaceCloseRate(float rate) {
    mPreferences.edit().putFloat(KEY_FACE_CLOSE_RATE, rate).apply();
  }

  public static void setFaceFarRate(float rate) {
    mPreferences.edit().putFloat(KEY_FACE_FAR_RATE, rate).apply();
  }

  public static void setHighLightThreshold(float threshold) {
    mPreferences.edit().putFloat(KEY_HIGH_LIGHT_THRESHOLD, threshold).apply();
  }

  public static void setIlluminationFilterEnable(boolean enable) {
    mPreferences.edit().putBoolean(KEY_ILLUMINATION_FILTER_ABILITY, enable).apply();
  }

  public static void setIsCompareModeVoiceOn(boolean enable) {
    mPreferences.edit().putBoolean(KEY_COMPARE_MODE_VOICE, enable).apply();
  }

  public static void setIsInteractiveLivenessVoiceOn(boolean enable) {
    mPreferences.edit().putBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, enable).apply();
  }

  public static void setIsRandomSequenceOn(boolean enable) {
    mPreferences.edit().putBoolean(KEY_RANDOM_SEQUENCE, enable).apply();
  }

  public static void setIsSaveInteractiveImageEnable(boolean enable) {
    mPreferences.edit().putBoolean(KEY_SAVE_INTERACTIVE_IMAGE, enable).apply();
  }

  public static void setIsSaveSilentImageEnable(boolean enable) {
    mPreferences.edit().putBoolean(KEY_SAVE_SILENT_IMAGE, enable).apply();
  }

  public static void setKeyEyeOpenAbility(boolean enable) {
    mPreferences.edit().putBoolean(KEY_EYE_OPEN_ABILITY, enable).apply();
  }

  public static void setKeyInteractiveLivenessRebegin(boolean enable) {
    // This setter uses commit instead of apply, so the write reaches disk before the method
    // returns. Its boolean result is ignored.
    mPreferences.edit().putBoolean(KEY_INTERACTIVE_LIVENESS_REBEGIN, enable).commit();
  }

  public static void setLivenessThreshold(float threshold) {
    mPreferences.edit().putFloat(KEY_LIVENESS_THRESHOLD, threshold).apply();
  }

  public static void setLowLightThreshold(float threshold) {
    mPreferences.edit().putFloat(KEY_LOW_LIGHT_THRESHOLD, threshold).apply();
  }

  public static void setQualityDetectEnable(boolean enable) {
    mPreferences.edit().putBoolean(KEY_QUALITY_DETECT_ENABLE, enable).apply();
  }

  public static void setSequence(int[] sequences) {
    // sequences must be non-null because its length is read for the end index before join runs, so
    // null throws NullPointerException here.
    mPreferences.edit().putString(KEY_SEQUENCE, join(sequences, SEPARATOR, 0, sequences.length)).apply();
  }

  public static void setSequenceList(List<Integer> sequenceList) {
    // The end index is taken from the list's size, not from the converted array, and a null list
    // throws when its size is read.
    mPreferences.edit()
        .putString(KEY_SEQUENCE, join(IntegerUtil.convertIntegerListToArray(sequenceList), SEPARATOR, 0,
            sequenceList.size())).apply();
  }

  // Splits the input on the separator and parses each token as an integer.
  private static List<Integer> splitStringWorker(String input, char separatorChar, boolean preserveAllTokens) {
    // Null input gives null, and an empty string gives an empty list.
    if (input == null) {
      return null;
    }
    int len = input.length();
    if (len == 0) {
      return new ArrayList<>();
    }
    List<Integer> list = new ArrayList<>();
    int i = 0, start = 0;
    boolean match = false;
    boolean lastMatch = false;

    // The loop scans the input once. match records that the current token has characters, and at
    // each separator a non-empty token is parsed before start moves past the separator. With
    // preserveAllTokens false, as every caller here passes, runs of separators are skipped, so
    // "0;;3;" yields [0, 3].
    while (i < len) {
      if (input.charAt(i) == separatorChar) {
        if (match || preserveAllTokens) {
          list.add(Integer.parseInt(input.substring(start, i)));
          match = false;
          lastMatch = true;
        }
        start = ++i;
        continue;
      }
      lastMatch = false;
      match = true;
      i++;
    }
    // Parses the last token, which has no separator after it, so for "0;1" this adds 1.
    if (match || preserveAllTokens && lastMatch) {
      list.add(Integer.parseInt(input.substring(start, i)));
    }
    return list;
  }

  // Splits the input on the separator and parses each token into an int array.
  private static int[] splitWorker(String input, char separatorChar, boolean preserveAllTokens) {
    // Null input gives null, and an empty string gives an empty array.
    if (input == null) {
      return null;
    }
    int len = input.length();
    if (len == 0) {
      return new int[0];
    }
    List<Integer> list = new ArrayList<>();
    int i = 0, start = 0;
    boolean match = false;
    boolean lastMatch = false;

    // Same single scan as splitStringWorker, so "0;;3;" also yields two values here.
    while (i < len) {
      if (input.charAt(i) == separatorChar) {
        if (match || preserveAllTokens) {
          list.add(Integer.parseInt(input.substring(start, i)));
          match = false;
          lastMatch = true;
        }
        start = ++i;
        continue;
      }
      lastMatch = false;
      match = true;
      i++;
    }
    if (match || preserveAllTokens && lastMatch) {
      list.add(Integer.parseInt(input.substring(start, i)));
    }
    // Unboxes each collected Integer into a primitive array sized to the token count.
    int[] out = new int[list.size()];
    for (int j = 0; j < list.size(); j++) {
      out[j] = list.get(j);
    }
    return out;
  }
}
