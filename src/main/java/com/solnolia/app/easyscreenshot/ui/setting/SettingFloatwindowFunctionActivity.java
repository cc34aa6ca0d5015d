/*
 * Hosts the floating-window settings and ties the feature switch to a permission request. When the
 * feature's preference key changes and AppUtils.isPrefFlagFive() returns true,
 * PermissionHelper.requestPermission is called. Its Toggleable callback then either announces the
 * change or turns the switch back off. When the flag is false, the change is announced at once
 * with no request.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.SwitchPreference;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.ui.base.BasePreferenceFragment;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.util.Toggleable;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;

public class SettingFloatwindowFunctionActivity extends BaseBackableToolbarSettingActivity {

    public SettingFloatwindowFunctionActivity() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingFloatwindowFunctionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), new PrefFloatwindowFunctionFragment())
                    .commit();
        }
    }

    public static class PrefFloatwindowFunctionFragment extends BasePreferenceFragment {

        public PrefFloatwindowFunctionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_floatwindow_function);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The key comes from FeatureType.float_window_screenshot.prefenceKey rather than a
            // string resource, so it must match the key used in pref_floatwindow_function.
            if (key.equals(FeatureType.float_window_screenshot.prefenceKey)) {
                if (AppUtils.isPrefFlagFive()) {
                    Logger.logInfo("isFloatWindowFunctionOpen=true!!!");
                    PermissionHelper.requestPermission(getActivity(), new Toggleable() {
                        @Override
                        public void enable() {
                            Logger.logInfo("floatwindow onSuccess");
                            AppUtils.postFloatwindowSettingChanged();
                        }

                        @Override
                        public void disable() {
                            Logger.logInfo("floatwindow onfail");
                            // After a refusal both the stored value and the on-screen switch are
                            // set to false so they agree, and no change is announced.
                            Preferences.putBoolean(key, false);
                            // The lookup may find nothing, so the switch is only unchecked when it
                            // exists.
                            SwitchPreference pref = (SwitchPreference) findPreference(FeatureType.float_window_screenshot.prefenceKey);
                            if (pref != null) {
                                pref.setChecked(false);
                            }
                        }
                    });
                } else {
                    Logger.logInfo("isFloatWindowFunctionOpen=false!!!");
                    AppUtils.postFloatwindowSettingChanged();
                }
            }

        }
    }
}
