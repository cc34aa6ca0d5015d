/*
 * Robolectric tests that work the setting screens the way a user does and then check what the rest
 * of the app reads: AppUtils getters, preference summaries, the cards on MainActivity, and the
 * pages shown by help and about. The helper open builds a screen and returns the
 * PreferenceFragment in R.id.container. The helper tap finds a preference's row in the fragment's
 * ListView and clicks it, choose picks an item in the newest AlertDialog, and summary reads a
 * preference's summary. Each step idles the main looper, so work the screens post runs before the
 * next assertion.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.solnolia.app.easyscreenshot.bean.NotificationToolbarFunction;
import com.solnolia.app.easyscreenshot.bean.NotificationType;
import com.solnolia.app.easyscreenshot.bean.ShakeFunction;
import com.solnolia.app.easyscreenshot.ui.AboutActivity;
import com.solnolia.app.easyscreenshot.ui.HelpActivity;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingCommonActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingCountDownActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingFloatwindowFunctionActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingNotificationToolbarFunctionActivity;
import com.solnolia.app.easyscreenshot.ui.setting.SettingShakeFunctionActivity;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.ShakeDetector;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The setting screens change what the app reads, the home cards and the
 * functions follow, and help and about show their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class SettingsTest {

    private static void idle() {
        // idleFor moves the main looper's clock 100 ms forward and runs every task due in that
        // time, so a step the app posts with a short delay runs as well; a task posted with a
        // longer delay would still be pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static PreferenceFragment open(Class<? extends Activity> screen) {
        // setup() takes the activity through create, start, resume and visible, so the fragment
        // has its view and list when open returns.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        // The cast throws ClassCastException if the container holds another kind of fragment, so
        // open only suits screens built on PreferenceFragment.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the row of the preference with this key, as a user does.
     */
    private static void tap(PreferenceFragment fragment, int keyRes) {
        // The key is the string resource resolved at run time; a key with no preference gives null
        // here, and the loop then ends in the "no row for null" error.
        Preference preference = fragment.findPreference(fragment.getString(keyRes));
        // android.R.id.list is the ListView that PreferenceFragment puts its rows into.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity against the adapter's items, so the position found is
            // the row's real index even when category headers take up rows before it.
            if (list.getAdapter().getItem(i) == preference) {
                // The click goes through the list's item-click listener, which is how a preference
                // screen sends a row tap to its preference; the null view and id 0 are not used in
                // that path.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Reached when the preference is not among the adapter's rows, for example when it sits on
        // another screen.
        throw new AssertionError("no row for " + preference);
    }

    private static void choose(int index) {
        // Takes whichever dialog opened last, so choose must follow the tap that opened the list;
        // the cast throws if that dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index is zero-based in the dialog's list.
        shadowOf(dialog.getListView()).performItemClick(index);
        idle();
    }

    private static String summary(PreferenceFragment fragment, int keyRes) {
        // String.valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(fragment.findPreference(fragment.getString(keyRes)).getSummary());
    }

    @Test
    public void commonSettingsChangeWhatTheCaptureReads() throws Exception {
        PreferenceFragment screen = open(SettingCommonActivity.class);
        Preference quality = screen.findPreference(screen.getString(R.string.key_save_jpeg_quality));
        // The first assertions check the defaults the test starts from: PNG output, with the JPEG
        // quality row disabled.
        assertEquals(Bitmap.CompressFormat.PNG, AppUtils.getImageFormat());
        assertFalse(quality.isEnabled());

        tap(screen, R.string.key_save_format);
        // Item 1 of the format list switches output to JPEG, which also enables the quality row.
        choose(1);
        assertEquals(Bitmap.CompressFormat.JPEG, AppUtils.getImageFormat());
        assertTrue(quality.isEnabled());

        tap(screen, R.string.key_save_jpeg_quality);
        choose(2);
        // Item 2 of the quality list stores 80, and the summary shows it with a percent sign.
        assertEquals(80, AppUtils.getJpegQuality());
        assertEquals("80%", summary(screen, R.string.key_save_jpeg_quality));

        tap(screen, R.string.key_notification_type);
        choose(2);
        assertEquals(NotificationType.SilentNotification, AppUtils.getNotificationType());
        assertEquals(screen.getString(R.string.notification_type_silent_summary), summary(screen, R.string.key_notification_type));

        tap(screen, R.string.key_save_scale_percent);
        AlertDialog scaleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) scaleDialog.findViewById(R.id.seekbar_resolution)).setProgress(7);
        // The seek bar value only counts once the positive button is clicked; the next lines show
        // 7 is stored as is, and the ratio read back is 7 / 10 = 0.7.
        scaleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, AppUtils.getScalePercent());
        assertEquals(0.7f, AppUtils.getScaleRatio(), 0.0001f);
        assertEquals(AppUtils.formatResolution(7), summary(screen, R.string.key_save_scale_percent));

        // the picker asks for storage first; a refusal toasts, a grant opens it
        Activity common = screen.getActivity();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        tap(screen, R.string.key_default_save_path);
        // Tapping the save-path row first asks for storage permission, with request code 112.
        assertEquals(112, shadowOf(common).getLastRequestedPermission().requestCode);
        // The result is delivered by hand because Robolectric shows no permission prompt; a
        // refusal must give this exact toast text.
        common.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission is Required for getting list of files", ShadowToast.getTextOfLatestToast());
        // The application is granted the permission before the granted result arrives, so the
        // shadow's permission state agrees with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        common.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the newest dialog is the file picker.
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        // The picker's selection listener is read through its static access$000 method, which
        // takes the dialog, and is then called with one path, as a choice made in the picker would
        // be.
        Method listener = FilePickerDialog.class.getDeclaredMethod("access$000", FilePickerDialog.class);
        listener.setAccessible(true);
        ((DialogSelectionListener) listener.invoke(null, picker)).onSelectedFilePaths(new String[]{picked.getPath()});
        // The chosen path becomes both the folder that captures are saved to and the row's
        // summary.
        assertEquals(picked, AppUtils.getSaveFolder());
        assertEquals(picked.getPath(), summary(screen, R.string.key_default_save_path));
    }

    @Test
    public void functionScreensTurnFunctionsOnAndTheHomeCardsFollow() {
        // Home is built first and left running, so its cards must follow changes made on the other
        // screens without being rebuilt.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        PreferenceFragment shake = open(SettingShakeFunctionActivity.class);
        // Tapping the shake switch row turns the shake function on right away.
        tap(shake, R.string.key_shake_mode);
        assertTrue(ShakeFunction.getInstance().isFunctionOpen());
        tap(shake, R.string.key_shake_threshold);
        // Item 2 of the sensitivity list maps to hard.
        choose(2);
        assertEquals(ShakeDetector.ShakeSensitivity.hard, AppUtils.getShakeSensitivity());

        PreferenceFragment toolbar = open(SettingNotificationToolbarFunctionActivity.class);
        tap(toolbar, R.string.key_enable_notification_toolbar);
        assertTrue(NotificationToolbarFunction.getInstance().isFunctionOpen());
        tap(toolbar, R.string.key_hide_statusbar_icon);
        assertTrue(AppUtils.isPrefFlagOne());

        PreferenceFragment countdown = open(SettingCountDownActivity.class);
        tap(countdown, R.string.key_time_count);
        choose(3);
        // Item 3 of the countdown list stores 5 seconds, read back through getQualityPref.
        assertEquals(5, AppUtils.getQualityPref());

        // One more idle lets home apply any updates that were posted to it before its cards are
        // read.
        idle();
        assertTrue(((Switch) home.findViewById(R.id.switch_shake_screenshot)).isChecked());
        assertTrue(((Switch) home.findViewById(R.id.switch_notification_toolbar)).isChecked());
        // The intro text is the plural string for seconds, filled in with 5.
        assertEquals(home.getResources().getQuantityString(R.plurals.number_of_seconds, 5, 5),
                ((TextView) home.findViewById(R.id.txtv_intro)).getText().toString());
    }

    @Test
    public void floatWindowSwitchGoesBackOffWhenOverlayIsRefused() throws Exception {
        PreferenceFragment screen = open(SettingFloatwindowFunctionActivity.class);
        // Turning on the float-window switch leads to an overlay permission request on
        // AndPermission's BridgeActivity.
        tap(screen, R.string.key_pref_flag_five);
        // the user refuses on AndPermission's own screen
        BridgeActivity asking = PermissionAsk.open();
        // The bridge started the overlay settings screen for a result; returning RESULT_CANCELED
        // from it stands for the user's refusal.
        Intent overlaySettings = shadowOf(asking).getNextStartedActivityForResult().intent;
        shadowOf(asking).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        idle();
        // On refusal, both the stored flag and the switch on screen go back to off.
        assertFalse(AppUtils.isPrefFlagFive());
        assertFalse(((android.preference.SwitchPreference) screen.findPreference(screen.getString(R.string.key_pref_flag_five))).isChecked());
    }

    @Test
    public void overviewShowsSummariesAndOpensTheOtherScreens() {
        // The controller is kept so the test can drive the overview's lifecycle later on.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        idle();
        PreferenceFragment overview = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.container);
        assertEquals(overview.getString(R.string.shake_function_off), summary(overview, R.string.preference_key_setting_about_shake_click_item));
        assertEquals(overview.getString(R.string.floatwindow_function_off), summary(overview, R.string.preference_key_setting_floatwindow_click_item));
        assertEquals(AppUtils.getSaveFolder().toString(), summary(overview, R.string.preference_key_output_folder));
        assertEquals(AppUtils.getJpegQuality() + "%", summary(overview, R.string.preference_key_output_img_quality));
        // Each summary is compared with what AppUtils returns now, so these lines check the
        // overview against stored values rather than against fixed text.
        assertEquals(AppUtils.getVersionLabel(), summary(overview, R.string.preference_key_about));

        // shake turned on in its own screen shows when the overview comes back
        controller.pause().stop();
        // The flag is written straight to preferences while the overview is stopped, as the shake
        // screen would write it.
        Preferences.putBoolean(overview.getString(R.string.key_pref_flag_eight), true);
        // The summary changes only after restart and resume, which shows the overview rereads
        // settings when it comes back.
        controller.restart().resume();
        assertEquals(overview.getString(R.string.shake_function_on), summary(overview, R.string.preference_key_setting_about_shake_click_item));

        tap(overview, R.string.preference_key_setting_about_notification_click_item);
        assertEquals(SettingNotificationToolbarFunctionActivity.class.getName(),
                shadowOf(overview.getActivity()).getNextStartedActivity().getComponent().getClassName());
        tap(overview, R.string.preference_key_help);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(overview.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsItsPageAndAboutTheVersion() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = help.findViewById(R.id.webview);
        // The help page is loaded as data from the raw_help string and not as a URL.
        assertEquals(help.getString(R.string.raw_help), shadowOf(page).getLastLoadData().data);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.version_txtv)).getText().toString());
    }
}
