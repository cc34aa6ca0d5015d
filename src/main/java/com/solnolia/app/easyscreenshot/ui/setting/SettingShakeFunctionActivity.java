/*
 * Hosts the shake settings. onCreate adds PrefShakeFunctionFragment on first creation only, and
 * the fragment loads pref_shake_function. A change to the shake mode and a change to the shake
 * threshold are each announced through their own AppUtils method.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BasePreferenceFragment;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public class SettingShakeFunctionActivity extends BaseBackableToolbarSettingActivity {

    public SettingShakeFunctionActivity() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingShakeFunctionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), new PrefShakeFunctionFragment())
                    .commit();
        }
    }

    public static class PrefShakeFunctionFragment extends BasePreferenceFragment {

        public PrefShakeFunctionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_shake_function);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only these two keys are posted; a change to any other key in this screen is stored
            // but not announced.
            if (key.equals(getString(R.string.key_shake_mode))) {
                AppUtils.postShakeFunctionSettingChanged();
            } else if (key.equals(getString(R.string.key_shake_threshold))) {
                AppUtils.postShakeThresholdChanged();
            }
        }
    }
}
