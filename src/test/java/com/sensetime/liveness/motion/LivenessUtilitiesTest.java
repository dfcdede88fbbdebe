/*
 * Tests, under Robolectric, the liveness sample's settings store, its difficulty-to-text mapping,
 * the messages for cloud error codes and a parcel round trip of the detection configuration. setUp
 * hands each test the Robolectric application and initialises PreferenceUtil with it. The sequence
 * tests then reach the same default SharedPreferences directly, under key_sequence, to check the
 * stored form. The first test asserts the stored defaults, so it depends on each test starting
 * with empty preferences, which Robolectric's fresh application per test gives.
 */
package com.sensetime.liveness.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.sensetime.liveness.motion.type.LivenessDetectionConfiguration;
import com.sensetime.liveness.motion.util.CloudInternalCodeHelper;
import com.sensetime.liveness.motion.util.PreferenceUtil;
import com.sensetime.sample.common.motion.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivenessUtilitiesTest {
    /**
     * The Robolectric application: it initialises PreferenceUtil, reads the default
     * SharedPreferences directly and resolves string resources to their text.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, so the static PreferenceUtil calls below always have the
        // application's context.
        PreferenceUtil.init(context);
    }

    /**
     * Reads every default first, then writes a value different from each default, so the second
     * block proves each write took effect and is not a default coming back. The float checks use
     * delta 0, so a stored value must equal its literal exactly.
     */
    @Test
    public void preferenceUtilGivesDefaultsThenKeepsEachSetting() {
        assertEquals(2, PreferenceUtil.getDifficulty());
        assertEquals(10, PreferenceUtil.getDetectTimeoutLimit());
        assertEquals(0.88f, PreferenceUtil.getLivenessThreshold(), 0f);
        assertEquals(1.4f, PreferenceUtil.getBlurryFilterThreshold(), 0f);
        assertEquals(1.899f, PreferenceUtil.getLowLightThreshold(), 0f);
        assertEquals(4.997f, PreferenceUtil.getHighLightThreshold(), 0f);
        assertEquals(0.4f, PreferenceUtil.getFaceFarRate(), 0f);
        assertEquals(0.8f, PreferenceUtil.getFaceCloseRate(), 0f);
        assertEquals(0.47f, PreferenceUtil.getEyeOpenThreshold(), 0f);
        // Three switches default on and the eight below default off. Because each group is one
        // combined assertion, a failure does not say which switch broke.
        assertTrue(PreferenceUtil.isInteractiveLivenessVoiceOn() && PreferenceUtil.isCompareModeVoiceOn()
                && PreferenceUtil.isRandomSequenceOn());
        assertFalse(PreferenceUtil.isBlurryFilterEnable() || PreferenceUtil.isBrownOcclusionEnable()
                || PreferenceUtil.isEyeOpenEnable() || PreferenceUtil.isIlluminationFilter()
                || PreferenceUtil.isInteractiveLivenessRebeginEnable() || PreferenceUtil.isQualityDetectEnable()
                || PreferenceUtil.isSaveInteractiveImage() || PreferenceUtil.isSaveSilentImage());
        // The default order is 0, 1, 3, 2; the sequence test writes this same order back to check
        // the joined form.
        assertArrayEquals(new int[] {0, 1, 3, 2}, PreferenceUtil.getSequence());

        PreferenceUtil.setDifficulty(4);
        PreferenceUtil.setDetectTimeoutLimit(20);
        PreferenceUtil.setLivenessThreshold(0.5f);
        PreferenceUtil.setBlurryFilterThreshold(2f);
        PreferenceUtil.setLowLightThreshold(1f);
        PreferenceUtil.setHighLightThreshold(6f);
        PreferenceUtil.setFaceFarRate(0.3f);
        PreferenceUtil.setFaceCloseRate(0.9f);
        PreferenceUtil.setEyeOpenThreshold(0.6f);
        PreferenceUtil.setIsInteractiveLivenessVoiceOn(false);
        PreferenceUtil.setIsCompareModeVoiceOn(false);
        PreferenceUtil.setIsRandomSequenceOn(false);
        PreferenceUtil.setBlurryFilterEnable(true);
        PreferenceUtil.setBrownOcclusionEnable(true);
        // The setter and getter names differ for this pair: setKeyEyeOpenAbility is read back
        // through isEyeOpenEnable, and setKeyInteractiveLivenessRebegin through
        // isInteractiveLivenessRebeginEnable.
        PreferenceUtil.setKeyEyeOpenAbility(true);
        PreferenceUtil.setIlluminationFilterEnable(true);
        PreferenceUtil.setKeyInteractiveLivenessRebegin(true);
        PreferenceUtil.setQualityDetectEnable(true);
        PreferenceUtil.setIsSaveInteractiveImageEnable(true);
        PreferenceUtil.setIsSaveSilentImageEnable(true);

        assertEquals(4, PreferenceUtil.getDifficulty());
        assertEquals(20, PreferenceUtil.getDetectTimeoutLimit());
        assertEquals(0.5f, PreferenceUtil.getLivenessThreshold(), 0f);
        assertEquals(2f, PreferenceUtil.getBlurryFilterThreshold(), 0f);
        assertEquals(1f, PreferenceUtil.getLowLightThreshold(), 0f);
        assertEquals(6f, PreferenceUtil.getHighLightThreshold(), 0f);
        assertEquals(0.3f, PreferenceUtil.getFaceFarRate(), 0f);
        assertEquals(0.9f, PreferenceUtil.getFaceCloseRate(), 0f);
        assertEquals(0.6f, PreferenceUtil.getEyeOpenThreshold(), 0f);
        assertFalse(PreferenceUtil.isInteractiveLivenessVoiceOn() || PreferenceUtil.isCompareModeVoiceOn()
                || PreferenceUtil.isRandomSequenceOn());
        assertTrue(PreferenceUtil.isBlurryFilterEnable() && PreferenceUtil.isBrownOcclusionEnable()
                && PreferenceUtil.isEyeOpenEnable() && PreferenceUtil.isIlluminationFilter()
                && PreferenceUtil.isInteractiveLivenessRebeginEnable() && PreferenceUtil.isQualityDetectEnable()
                && PreferenceUtil.isSaveInteractiveImage() && PreferenceUtil.isSaveSilentImage());
    }

    /**
     * The list setter and the array setter must store the same form, and both getters must read it
     * back in order.
     */
    @Test
    public void sequenceIsStoredJoinedAndReadBackAsArrayAndList() {
        PreferenceUtil.setSequenceList(Arrays.asList(2, 0, 3, 1));
        assertArrayEquals(new int[] {2, 0, 3, 1}, PreferenceUtil.getSequence());

        PreferenceUtil.setSequence(new int[] {0, 1, 3, 2});
        // The stored form is the values joined by ';', so {0, 1, 3, 2} becomes "0;1;3;2". This
        // line reads it straight from the default preferences to pin that format.
        assertEquals("0;1;3;2", PreferenceManager.getDefaultSharedPreferences(context).getString("key_sequence", null));
        assertArrayEquals(new int[] {0, 1, 3, 2}, PreferenceUtil.getSequence());
        assertEquals(Arrays.asList(0, 1, 3, 2), PreferenceUtil.getSequenceList());
    }

    @Test
    public void sequenceReadingSkipsEmptyTokens() {
        // A raw value with leading, doubled and trailing separators. Splitting it on ';' gives
        // empty tokens around "1" and "3", and the readers must skip them instead of failing to
        // parse them, leaving [1, 3].
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_sequence", ";1;;3;").commit();
        assertArrayEquals(new int[] {1, 3}, PreferenceUtil.getSequence());
        assertEquals(Arrays.asList(1, 3), PreferenceUtil.getSequenceList());
    }

    /**
     * texts[difficulty - 1] pairs each difficulty with its resource, so 3 gives texts[2], the hard
     * text. Values outside 1 to 4, here 0 and 5, must give -1 rather than a resource id.
     */
    @Test
    public void difficultyMapsToItsTextOrMinusOne() {
        int[] texts = {R.string.easy, R.string.normal, R.string.hard, R.string.hell};
        for (int difficulty = 1; difficulty <= 4; difficulty++) {
            PreferenceUtil.setDifficulty(difficulty);
            assertEquals(texts[difficulty - 1], PreferenceUtil.getDifficultyTextId());
        }
        // The loop left difficulty at 4, so this checks the resolved text of the hell resource
        // itself, not only its id.
        assertEquals("地狱", context.getString(PreferenceUtil.getDifficultyTextId()));
        PreferenceUtil.setDifficulty(5);
        assertEquals(-1, PreferenceUtil.getDifficultyTextId());
        PreferenceUtil.setDifficulty(0);
        assertEquals(-1, PreferenceUtil.getDifficultyTextId());
    }

    /**
     * codes and messages are parallel arrays: codes[i] must pair with messages[i], so 9004 pairs
     * with error_api_key_expired and 9100 with error_other_internal_error. A new code needs an
     * entry in both arrays at the same index.
     */
    @Test
    public void cloudCodesGiveTheirMessagesAndUnknownOrNoContextGivesNull() {
        int[] codes = {9001, 9002, 9003, 9004, 9005, 9006, 9007, 9008, 9009, 9010, 9011, 9012, 9100};
        int[] messages = {R.string.error_api_key_missing, R.string.error_api_key_invalid,
                R.string.error_api_key_disabled, R.string.error_api_key_expired, R.string.error_permission_denied,
                R.string.error_bundle_id_missing, R.string.error_bundle_id_disabled,
                R.string.error_daily_rate_limit_exceeded, R.string.error_app_sign_missing,
                R.string.error_app_sign_invalid, R.string.error_signature_invalid, R.string.error_bundle_id_invalid,
                R.string.error_other_internal_error};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(context.getString(messages[i]), CloudInternalCodeHelper.getCloudInternalCodeMessage(context, codes[i]));
        }
        // This compares against a literal, so a change to the text of the 9004 resource fails here
        // even when the mapping is right.
        assertEquals("API Key 已过期", CloudInternalCodeHelper.getCloudInternalCodeMessage(context, 9004));
        // 9013 lies just past the run 9001 to 9012 and gives null. A null context gives null even
        // for a known code.
        assertNull(CloudInternalCodeHelper.getCloudInternalCodeMessage(context, 9013));
        assertNull(CloudInternalCodeHelper.getCloudInternalCodeMessage(null, 9001));
    }

    /**
     * Every setter returns the configuration, which lets one chained expression fill every field
     * before it is written.
     */
    @Test
    public void configurationComesBackFromAParcelAsWritten() {
        LivenessDetectionConfiguration written = new LivenessDetectionConfiguration()
                .setDifficulty(3).setVoiceEnable(false).setSequences(new int[] {3, 2, 1})
                .setFailToRebeginEnable(true).setLivenessThreshold(0.7f).setBrownEnable(true)
                .setQualityEnable(true).setBlurryEnable(true).setBlurryThreshold(1.1f)
                .setIlluminationEnable(true).setLowLightThreshold(1.2f).setHighLightThreshold(5.5f)
                .setDetectTimeout(15).setFaceFarRate(0.35f).setFaceCloseRate(0.85f)
                .setEyeOpenEnable(true).setEyeOpenThreshold(0.5f);
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start. Without this, createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        LivenessDetectionConfiguration read = LivenessDetectionConfiguration.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Comparing toString covers every field toString prints. It holds only if CREATOR reads
        // the fields in the order writeToParcel wrote them.
        assertEquals(written.toString(), read.toString());
        // Checks the array, one int and the last float directly, apart from toString.
        assertArrayEquals(new int[] {3, 2, 1}, read.getSequences());
        assertEquals(15, read.getDetectTimeout());
        assertEquals(0.5f, read.getEyeOpenThreshold(), 0f);
        // A null sequence is refused with IllegalArgumentException rather than stored.
        assertThrows(IllegalArgumentException.class, () -> read.setSequences(null));
    }
}
