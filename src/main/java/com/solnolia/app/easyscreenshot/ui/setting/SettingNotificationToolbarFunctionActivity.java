/*
 * Hosts the notification-toolbar settings. onCreate adds PrefNotificationbarFunctionFragment on
 * first creation only, and the fragment loads pref_notificationbar_function. The fragment turns
 * changes to two keys into two separate announcements through AppUtils: one for turning the
 * toolbar on or off and one for hiding the status bar icon.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BasePreferenceFragment;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public class SettingNotificationToolbarFunctionActivity extends BaseBackableToolbarSettingActivity {

    public SettingNotificationToolbarFunctionActivity() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingNotificationToolbarFunctionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), new PrefNotificationbarFunctionFragment())
                    .commit();
        }
    }

    public static class PrefNotificationbarFunctionFragment extends BasePreferenceFragment {

        public PrefNotificationbarFunctionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notificationbar_function);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each key goes to its own post method, so listeners can tell a toolbar toggle apart
            // from an icon change; changes to other keys are ignored.
            if (key.equals(getString(R.string.key_enable_notification_toolbar))) {
                AppUtils.postNotificationBarSettingChanged();
            } else if (key.equals(getString(R.string.key_hide_statusbar_icon))) {
                AppUtils.postHideToolbarIconSettingChanged();
            }
        }
    }
}
