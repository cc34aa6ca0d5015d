/*
 * Hosts the countdown settings. onCreate adds PrefCountDownFunctionFragment to the container on
 * first creation only, and the fragment loads pref_countdown_function. A change to the time-count
 * key is announced through AppUtils.postCountDownSettingChanged; changes to other keys are
 * ignored.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BasePreferenceFragment;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

/**
 * Countdown settings screen.
 */
public class SettingCountDownActivity extends BaseBackableToolbarSettingActivity {

    public SettingCountDownActivity() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingCountDownActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment already in the container, so
        // none is added again.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), new PrefCountDownFunctionFragment())
                    .commit();
        }
    }

    public static class PrefCountDownFunctionFragment extends BasePreferenceFragment {

        public PrefCountDownFunctionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_countdown_function);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the time-count key is announced; any other key in this screen changes storage
            // alone.
            if (key.equals(getString(R.string.key_time_count))) {
                AppUtils.postCountDownSettingChanged();
            }
        }
    }
}
