/*
 * Builds the app's main settings screen: an activity that hosts one preference fragment, which
 * shows the top-level settings list. The fragment sends clicks on certain rows to separate
 * settings, help and about activities. It also keeps each row's summary text in step with the
 * values read from AppUtils. Summaries are refreshed on creation, on every resume and on every
 * shared-preference change reported to the fragment, all through the same updateSummaries pass.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.AboutActivity;
import com.solnolia.app.easyscreenshot.ui.HelpActivity;
import com.solnolia.app.easyscreenshot.ui.base.BasePreferenceFragment;
import com.solnolia.app.easyscreenshot.ui.base.BaseToolbarActivity;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

/**
 * Only sets the layout and puts the settings fragment into its container; all settings behaviour
 * lives in the nested fragment.
 */
public class SettingActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // On recreation the fragment manager restores the existing fragment itself, so adding a
        // new one here only on a first start avoids stacking a second copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PrefSettingsFragment())
                    .commit();
    }

    /**
     * Static so the framework can re-create it through its no-argument constructor when the
     * activity is restored.
     */
    public static class PrefSettingsFragment extends BasePreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preference hierarchy must be loaded before updateSummaries runs; until then each
            // findPreference lookup finds nothing and no summary would be set.
            addPreferencesFromResource(R.xml.default_layout_preferences);

            updateSummaries();
        }

        /**
         * The screens opened from here change values while this one is paused and not listening.
         */
        @Override
        public void onResume() {
            super.onResume();
            updateSummaries();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            String key = preference.getKey();

            // The clicked key is compared with six string-resource keys, and each match opens its
            // own activity. Any other key opens nothing and only reaches the default handling
            // below.
            if (key.equals(getString(R.string.preference_key_setting_common_click_item))) {
                Intent i = new Intent(getContext(), SettingCommonActivity.class);
                getContext().startActivity(i);
            } else if (key.equals(getString(R.string.preference_key_setting_about_notification_click_item))) {
                Intent i = new Intent(getContext(), SettingNotificationToolbarFunctionActivity.class);
                getContext().startActivity(i);
            } else if (key.equals(getString(R.string.preference_key_setting_about_shake_click_item))) {
                Intent i = new Intent(getContext(), SettingShakeFunctionActivity.class);
                getContext().startActivity(i);
            } else if (key.equals(getString(R.string.preference_key_help))) {
                Intent i = new Intent(getContext(), HelpActivity.class);
                getContext().startActivity(i);
            } else if (key.equals(getString(R.string.preference_key_setting_floatwindow_click_item))) {
                Intent i = new Intent(getContext(), SettingFloatwindowFunctionActivity.class);
                getContext().startActivity(i);
            } else if (key.equals(getString(R.string.preference_key_about))) {
                Intent i = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(i);
            }

            // The superclass result is returned in every case, so opening an activity here does
            // not stop default handling of the click.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        /**
         * Rewrites every known row's summary from the current AppUtils values rather than from the
         * changed key alone. Each lookup is null-checked, so a row missing from the preference XML
         * is simply skipped.
         */
        private void updateSummaries() {
            //Shake
            Preference shakeEnable = findPreference(getString(R.string.preference_key_setting_about_shake_click_item));
            if (shakeEnable != null) {
                if (AppUtils.isPrefFlagEight()) {
                    shakeEnable.setSummary(getString(R.string.shake_function_on));
                } else {
                    shakeEnable.setSummary(getString(R.string.shake_function_off));
                }
            }
            //FW
            Preference fwEnable = findPreference(getString(R.string.preference_key_setting_floatwindow_click_item));
            if (fwEnable != null) {
                if (AppUtils.isPrefFlagFive()) {
                    fwEnable.setSummary(getString(R.string.floatwindow_function_on));
                } else {
                    fwEnable.setSummary(getString(R.string.floatwindow_function_off));
                }
            }

            //Output folder
            Preference outputFolder = findPreference(getString(R.string.preference_key_output_folder));
            if (outputFolder != null) {
                outputFolder.setSummary(AppUtils.getSaveFolder().toString());
                // The save folder is shown for reading only; the row is disabled so it cannot be
                // clicked.
                outputFolder.setEnabled(false);
            }
            //Resolution
            Preference resolution = findPreference(getString(R.string.preference_key_output_resolution));
            if (resolution != null) {
                resolution.setSummary(AppUtils.formatResolution(AppUtils.getScalePercent()));
            }
            //Img quality
            Preference imgQuality = findPreference(getString(R.string.preference_key_output_img_quality));
            if (imgQuality != null) {
                // The quality is shown as a percentage, so a value of 90 reads "90%". The row is
                // greyed out when the format is PNG, because Bitmap.compress ignores quality for
                // that lossless format.
                imgQuality.setSummary(AppUtils.getJpegQuality() + "%");
                if (AppUtils.getImageFormat() == Bitmap.CompressFormat.PNG) {
                    imgQuality.setEnabled(false);
                } else {
                    imgQuality.setEnabled(true);
                }
            }

            //About
            Preference aboutVersion = findPreference(getString(R.string.preference_key_about));
            if (aboutVersion != null) {
                // Filled in on every refresh, even though the version label does not depend on any
                // preference.
                aboutVersion.setSummary(AppUtils.getVersionLabel());
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            Logger.logInfo("key=" + key);
            updateSummaries();
        }
    }
}
