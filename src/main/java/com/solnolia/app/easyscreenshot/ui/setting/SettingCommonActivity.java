/*
 * Hosts the general settings screen. On first creation it adds PrefSettingsCommonFragment to the
 * container; on re-creation the fragment manager restores the one already there. The fragment
 * loads pref_common_setting, fills summaries from AppUtils, opens Help and About, and opens a
 * directory picker to choose the save folder. Preference changes reach onSharedPreferenceChanged,
 * which refreshes only the affected summary. Permission results go to the activity, which passes
 * them to the fragment in the container so the picker can be shown again once storage access is
 * granted.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.NotificationType;
import com.solnolia.app.easyscreenshot.ui.AboutActivity;
import com.solnolia.app.easyscreenshot.ui.HelpActivity;
import com.solnolia.app.easyscreenshot.ui.base.BasePreferenceFragment;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

import java.io.File;

public class SettingCommonActivity extends BaseBackableToolbarSettingActivity {

    public SettingCommonActivity() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingCommonActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing again after re-creation would put a new fragment over the one the fragment
        // manager already restored.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), new PrefSettingsCommonFragment())
                    .commit();
        }
    }

    /**
     * FilePickerDialog asks for storage through this activity, so the answer goes on to the
     * fragment that opens the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The lookup expects a fragment in the container, which onCreate adds on first creation.
        getFragmentManager().findFragmentById(getContainerId()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static class PrefSettingsCommonFragment extends BasePreferenceFragment {
        /**
         * Kept so that onRequestPermissionsResult can show the same dialog again after a grant; a
         * new dialog replaces it on each click of the save-path item.
         */
        FilePickerDialog filePickerDialog;
        /**
         * Built on the first save-path click and reused by every later dialog.
         */
        DialogProperties filePickerProperties;

        public PrefSettingsCommonFragment() {
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_common_setting);
            refreshSummaries();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            final String key = preference.getKey();
            if (key.equals(getString(R.string.key_help))) {
                final Intent intent = new Intent(getContext(), HelpActivity.class);
                getContext().startActivity(intent);
            } else if (key.equals(getString(R.string.key_about))) {
                final Intent intent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(intent);
            } else if (key.equals(getString(R.string.key_default_save_path))) {
                if (filePickerProperties == null) {
                    filePickerProperties = new DialogProperties();
                    // One directory at a time, browsed from the external storage root, with
                    // DialogConfigs.DEFAULT_DIR used as both the error directory and the offset.
                    filePickerProperties.selection_mode = DialogConfigs.SINGLE_MODE;
                    filePickerProperties.selection_type = DialogConfigs.DIR_SELECT;
                    filePickerProperties.root = Environment.getExternalStorageDirectory();
                    filePickerProperties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
                    filePickerProperties.offset = new File(DialogConfigs.DEFAULT_DIR);
                    filePickerProperties.extensions = null;
                }
                filePickerDialog = new FilePickerDialog(getActivity(), filePickerProperties);
                filePickerDialog.setTitle("Select a File");
                filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // Only exactly one chosen path is used; a null or empty selection leaves
                        // the setting unchanged. The summary is set directly because
                        // onSharedPreferenceChanged has no branch for the save-path key.
                        if (files == null || files.length != 1) {
                            return;
                        }
                        String path = files[0];
                        Logger.logInfo("path=" + path);
                        AppUtils.setSavePath(path);
                        updateSavePathSummary(path);
                    }
                });
                filePickerDialog.show();
            }
            return true;
        }

        /**
         * Runs in onCreate after the preferences are loaded, since findPreference finds nothing
         * before that. Each update skips a preference that is not in the XML.
         */
        private void refreshSummaries() {
            updateNotificationSummary();
            String savePath = AppUtils.getSaveFolder().getAbsolutePath();
            updateSavePathSummary(savePath);
            updateScaleSummary();
            updateQualitySummary();
            Preference aboutPref = findPreference(getString(R.string.key_about));
            if (aboutPref != null) {
                aboutPref.setSummary(AppUtils.getVersionLabel());
            }
        }

        private void updateSavePathSummary(String savePath) {
            Preference pref = findPreference(getString(R.string.key_default_save_path));
            if (pref != null) {
                pref.setSummary(savePath);
            }
        }

        private void updateNotificationSummary() {
            Preference notificationTypePref = findPreference(getString(R.string.key_notification_type));
            if (notificationTypePref != null) {
                NotificationType notificationType = AppUtils.getNotificationType();
                Logger.logInfo("notificationType=" + notificationType);
                // The summary text comes from the string resource that the stored NotificationType
                // carries.
                notificationTypePref.setSummary(notificationType.showSummaryStringRes);
            }
        }

        private void updateScaleSummary() {
            Preference pref = findPreference(getString(R.string.key_save_scale_percent));
            if (pref != null) {
                pref.setSummary(
                        AppUtils.formatResolution(AppUtils.getScalePercent()));
            }
        }

        private void updateQualitySummary() {
            Preference pref = findPreference(getString(R.string.key_save_jpeg_quality));
            if (pref != null) {
                pref.setSummary(AppUtils.getJpegQuality() + "%%");
                // Bitmap.compress ignores quality for the lossless PNG format, so the quality item
                // is disabled while PNG is chosen.
                Bitmap.CompressFormat format = AppUtils.getImageFormat();
                if (format == Bitmap.CompressFormat.PNG) {
                    pref.setEnabled(false);
                } else {
                    pref.setEnabled(true);
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(getString(R.string.key_notification_type))) {
                updateNotificationSummary();
            } else if (key.equals(getString(R.string.key_save_scale_percent))) {
                updateScaleSummary();
            } else if (key.equals(getString(R.string.key_save_jpeg_quality))) {
                updateQualitySummary();
            } else if (key.equals(getString(R.string.key_save_format))) {
                updateQualitySummary();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The picker's own request code reopens the picker when the permission is granted. An empty result,
            // such as a cancelled request, counts as denied. Other codes are ignored.
            switch (requestCode) {
                case FilePickerDialog.EXTERNAL_READ_PERMISSION_GRANT:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (filePickerDialog != null) {
                            filePickerDialog.show();
                        }
                    } else {
                        Toast.makeText(
                                getContext(),
                                "Permission is Required for getting list of files", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

}
