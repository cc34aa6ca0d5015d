/*
 * Checks that the settings screens and the code that reads settings share one preference key per
 * setting, and that the readers fall back to fixed defaults. Each key pair must resolve to equal
 * strings, and FeatureType's keys and default values must match the corresponding resources. The
 * other tests store raw strings through Preferences and read them back through ShakeSensitivity
 * and AppUtils, showing which stored values are accepted and which fall back.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.NotificationType;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.ShakeDetector.ShakeSensitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules that the jobs rest on: one key for each setting, and the readers' fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class RulesTest {

    @Test
    public void eachSettingIsStoredAndReadUnderOneKey() {
        Context c = RuntimeEnvironment.getApplication();
        // Each pair names one setting twice; both must resolve to the same string so writer and
        // reader use one key.
        int[][] pairs = {
                {R.string.key_pref_flag_five, 2131755189},
                {R.string.key_pref_flag_eight, 2131755199},
                {R.string.key_pref_flag_eight, R.string.key_shake_mode},
                {R.string.key_pref_flag_six, 2131755193},
                {R.string.key_pref_flag_six, R.string.key_enable_notification_toolbar},
                {R.string.key_pref_flag_one, R.string.key_hide_statusbar_icon},
                {R.string.key_pref_scale_quality, R.string.key_time_count},
                {R.string.key_pref_shake_sensitivity, R.string.key_shake_threshold},
                {R.string.key_pref_scale_percent_in_10, R.string.key_save_scale_percent},
                {R.string.key_pref_image_format, R.string.key_save_format},
                {R.string.key_pref_jpeg_quality_in_percent, R.string.key_save_jpeg_quality},
        };
        for (int[] pair : pairs) {
            // Compares the resolved strings, since different ids may still hold the same key.
            assertEquals(c.getString(pair[0]), c.getString(pair[1]));
        }
        // The float-window feature must use the same key as its settings entry.
        assertEquals(c.getString(R.string.key_pref_flag_five), FeatureType.float_window_screenshot.prefenceKey);
        assertEquals(c.getString(2131755203), FeatureType.count_down_switch.prefenceKey);
        // the screens' defaults are what the readers fall back to
        assertEquals(c.getResources().getBoolean(R.bool.default_key_pref_flag_five), FeatureType.float_window_screenshot.defaultPreferenceValue);
        // Each feature's default must match the resource default its settings screen shows.
        assertEquals(c.getResources().getBoolean(R.bool.default_key_pref_flag_eight), FeatureType.shake_screenshot.defaultPreferenceValue);
        assertEquals(c.getResources().getBoolean(R.bool.default_key_pref_flag_six), FeatureType.notification_toolbar_screenshot.defaultPreferenceValue);
    }

    @Test
    public void shakeSensitivityParsesOnlyItsConstantNames() {
        // Null and "medium" both give the default mediaum, since parse accepts only constant names
        // and "medium" is not one.
        assertEquals(ShakeSensitivity.mediaum, ShakeSensitivity.parse(null));
        assertEquals(ShakeSensitivity.mediaum, ShakeSensitivity.parse("medium"));
        assertEquals(ShakeSensitivity.light, ShakeSensitivity.parse("light"));
        // With no value, the threshold is 13.
        assertEquals(13, ShakeSensitivity.getThreshold(null));
        // A stored constant name is read back through AppUtils under the shared threshold key.
        Preferences.putString(RuntimeEnvironment.getApplication().getString(R.string.key_shake_threshold), "hard");
        assertEquals(ShakeSensitivity.hard, AppUtils.getShakeSensitivity());
    }

    @Test
    public void notificationTypeFallsBackToTheDefault() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_notification_type);
        // With nothing stored, the default type is returned.
        assertEquals(NotificationType.PreviewImgActivityNotification, AppUtils.getNotificationType());
        // Matching is case-sensitive: a wrong-case name falls back to the default.
        Preferences.putString(key, "frontnotification");
        assertEquals(NotificationType.PreviewImgActivityNotification, AppUtils.getNotificationType());
        Preferences.putString(key, "FrontNotification");
        assertEquals(NotificationType.FrontNotification, AppUtils.getNotificationType());
    }

    @Test
    public void resolutionLabelAndQualityFollowTheScaleAndFormat() {
        // 800 x 1600 px screen: the label puts the long side first
        assertEquals("800 X 400", AppUtils.formatResolution(5));
        // 5 halves each side, and the stored default scale gives the full 1600 X 800.
        assertEquals("1600 X 800", AppUtils.formatResolution(AppUtils.getScalePercent()));
        Context c = RuntimeEnvironment.getApplication();
        // A stored quality of 60 is ignored while the format is not jpg, so 100 is returned.
        Preferences.putString(c.getString(R.string.key_save_jpeg_quality), "60");
        assertEquals(100, AppUtils.getJpegQuality());
        Preferences.putString(c.getString(R.string.key_save_format), "jpg");
        // Once the format is jpg, the stored 60 is used.
        assertEquals(60, AppUtils.getJpegQuality());
    }
}
