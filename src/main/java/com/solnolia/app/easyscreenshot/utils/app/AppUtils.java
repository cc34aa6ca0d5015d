/*
 * Static helpers shared across the app, all resolved through the application context from
 * App.getAppContext(). Each preference getter finds its key and its default in a string, bool or
 * integer resource and then reads Preferences, so a value never written falls back to the resource
 * default. The post methods announce setting changes on the default EventBus. The notification
 * helpers hand out ids and register channels. The file helpers derive the save folder and a
 * timestamped file name whose extension follows the stored image format.
 */
package com.solnolia.app.easyscreenshot.utils.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationManagerCompat;

import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.bean.BusEvents;
import com.solnolia.app.easyscreenshot.bean.MyNotificationChannel;
import com.solnolia.app.easyscreenshot.bean.NotificationType;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils {
    /**
     * Ids from nextNotificationId start at 101 and those from nextRequestId start at 10001, since
     * incrementAndGet returns the value after adding one. Both counters stay above the fixed ids
     * 50 and 51 used for the preview and toolbar notifications.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(100);
    private static final AtomicInteger requestIdCounter = new AtomicInteger(10000);
    /**
     * Shared by every call to buildScreenshotFileName. The pattern goes down to milliseconds, so
     * two names differ whenever their captures fall in different milliseconds.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");

    /**
     * Each post method sends a new SettingChangedEvent carrying one SettingEventType to the
     * default EventBus. The event holds only the type, not the new value.
     */
    public static void postShakeThresholdChanged() {
        EventBus.getDefault().post(new BusEvents.SettingChangedEvent(BusEvents.SettingEventType.ShakeSpeedThresholdChanged));
    }

    public static void postShakeFunctionSettingChanged() {
        EventBus.getDefault().post(new BusEvents.SettingChangedEvent(BusEvents.SettingEventType.ShakeFunctionSettingChanged));
    }

    public static void postFloatwindowSettingChanged() {
        EventBus.getDefault().post(new BusEvents.SettingChangedEvent(BusEvents.SettingEventType.FloatwindowSettingChanged));
    }

    public static void postHideToolbarIconSettingChanged() {
        EventBus.getDefault().post(new BusEvents.SettingChangedEvent(BusEvents.SettingEventType.HideToolbarStatusbarIconSetting));
    }

    public static void postCountDownSettingChanged() {

        EventBus.getDefault().post(new BusEvents.SettingChangedEvent(BusEvents.SettingEventType.CountDownSettingChanged));
    }


    public static void postNotificationBarSettingChanged() {
        EventBus.getDefault().post(new BusEvents.SettingChangedEvent(BusEvents.SettingEventType.NotificationBarSettingChanged));
    }

    /**
     * Prefixes the version name with V, so 1.2 becomes V1.2. When UiUtils returns null, the result
     * is the four-letter text null rather than a null reference.
     */
    public static String getVersionLabel() {
        String version = UiUtils.getVersionName(App.getAppContext());
        if (version != null) {
            return "V" + version;
        }
        return "null";
    }

    /**
     * Each isPrefFlag method reads one boolean preference whose key and default both come from
     * resources, so a flag that was never written returns its bool resource default.
     */
    public static boolean isPrefFlagOne() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_one);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_one));
    }

    public static boolean isPrefFlagTwo() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_two);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_two));
    }


    public static boolean isPrefFlagThree() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_three);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_three));
    }

    public static boolean isPrefFlagFour() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_four);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_four));
    }

    public static boolean isPrefFlagFive() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_five);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_five));
    }

    public static boolean isPrefFlagSix() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_six);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_six));
    }

    public static boolean isPrefFlagSeven() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_seven);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_seven));
    }

    public static boolean isPrefFlagEight() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_eight);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_eight));
    }

    public static boolean isPrefFlagNine() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_flag_nine);
        return Preferences.getBoolean(keyname, AppUtils.getBooleanRes(R.bool.default_key_pref_flag_nine));
    }

    /**
     * These three getters read through App.getAppContext(), so they can be used only once that
     * returns a context.
     */
    public static boolean getBooleanRes(int id) {
        return App.getAppContext().getResources().getBoolean(id);
    }

    public static int getIntegerRes(int id) {
        return App.getAppContext().getResources().getInteger(id);
    }

    public static String getStringRes(int id) {
        return App.getAppContext().getString(id);
    }

    /**
     * Stores the folder path exactly as given. getSaveFolder reads it back under the same key.
     */
    public static void setSavePath(String folderpath) {
        String keyname = AppUtils.getStringRes(R.string.key_pref_current_save_path);
        Preferences.putString(keyname, folderpath);
    }


    /**
     * Returns the stored path as a File, defaulting to the screenshot folder under Pictures.
     * getScreenshotDirectory runs on every call, so that default folder is created even when
     * another path is stored. The stored folder itself is neither created nor checked here.
     */
    public static File getSaveFolder() {//user might change the folder
        String keyname = AppUtils.getStringRes(R.string.key_pref_current_save_path);
        File defaultFolder = getScreenshotDirectory();
        String folderPath = Preferences.getString(keyname, defaultFolder.getAbsolutePath());
        File f = new File(folderPath);
        return f;
    }

    public static int getDefaultQualityRes() {
        return AppUtils.getIntegerRes(R.integer.saved_img_size);
    }


    /**
     * The stored value counts tenths of full size and defaults to the saved_img_size integer
     * resource. getScaleRatio divides it by ten, so a stored 8 gives 0.8.
     */
    public static int getScalePercent() {
        String keyname = AppUtils.getStringRes(R.string.key_pref_scale_percent_in_10);
        return Preferences.getInt(keyname, AppUtils.getDefaultQualityRes());
    }

    public static float getScaleRatio() {

        float r = getScalePercent() * 1.0f / 10.0f;
        return r;
    }

    public static boolean isOreoOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    /**
     * The resolution preference is stored as a string and parsed here. Text that isn't a decimal
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    public static int getStoredInt() {
        String resolution = Preferences.getString(getStringRes(R.string.key_pref_resolution), getStringRes(R.string.default_pref_resolution));
        return Integer.parseInt(resolution);

    }

    /**
     * Maps the stored name to a compress format: exactly png gives PNG and exactly jpg gives JPEG.
     * Null or any other text also gives JPEG.
     */
    public static Bitmap.CompressFormat getImageFormat() {
        String keyname = getStringRes(R.string.key_pref_image_format);
        String result = Preferences.getString(keyname, getStringRes(R.string.default_key_pref_image_format));
        if (result != null) {
            switch (result) {
                case "png": {
                    return Bitmap.CompressFormat.PNG;
                }
                case "jpg": {
                    return Bitmap.CompressFormat.JPEG;
                }
            }
        }
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * PNG compression is lossless and ignores the quality value, so 100 is returned without
     * reading the JPEG quality preference. Otherwise the stored percent string is parsed and
     * throws NumberFormatException if it isn't an integer.
     */
    public static int getJpegQuality() {
        if (getImageFormat() == Bitmap.CompressFormat.PNG) {
            return 100;
        }
        String key = getStringRes(R.string.key_pref_jpeg_quality_in_percent);
        String value = Preferences.getString(key, getStringRes(R.string.default_key_pref_image_quality));
        return Integer.parseInt(value);
    }

    /**
     * Stored as a string and parsed the same way as the JPEG quality.
     */
    public static int getQualityPref() {
        String key = getStringRes(R.string.key_pref_scale_quality);
        String value = Preferences.getString(key, getStringRes(R.string.default_key_pref_scale_quality));
        return Integer.parseInt(value);
    }

    public static String getScreenshotChannelId() {
        return MyNotificationChannel.SCREENSHOT_CHANNEL.channelId;
    }

    /**
     * Scales the screen size by value tenths. The first number comes from point.y and the second
     * from point.x. The multiply and divide run in int before the float assignment, so with
     * point.y 1920, point.x 1080 and value 7 the label is 1344 X 756.
     */
    public static String formatResolution(int value) {
        Point point = UiUtils.getScreenSize(App.getAppContext());
        float width = point.y * value / 10;
        float height = point.x * value / 10;
        String s = ((int) width) + " X " + ((int) height);
        return s;
    }

    /**
     * Missing or unknown names fall back to ShakeSensitivity.getDefault() inside parse.
     */
    public static ShakeDetector.ShakeSensitivity getShakeSensitivity() {
        String s = Preferences.getString(getStringRes(R.string.key_pref_shake_sensitivity), getStringRes(R.string.default_key_pref_shake_sensitivity));
        return ShakeDetector.ShakeSensitivity.parse(s);
    }

    /**
     * Tries the stored name first and then the resource default name, each through
     * NotificationType.valueOf, which throws for null or for text matching no constant. If both
     * fail, PreviewImgActivityNotification is used, so the result is never null. Failures are
     * printed, not rethrown.
     */
    public static NotificationType getNotificationType() {
        NotificationType t = null;
        String key = getStringRes(R.string.key_notification_type);
        String defaultname = getStringRes(R.string.key_notification_type_notification);
        String s = Preferences.getString(key, defaultname);
        Logger.logInfo("defaultValue=" + defaultname);
        Logger.logInfo("value=" + s);
        try {
            t = NotificationType.valueOf(s);
            Logger.logInfo("result1=" + t);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                t = NotificationType.valueOf(defaultname);
                Logger.logInfo("result2=" + t);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (t == null) {
            t = NotificationType.PreviewImgActivityNotification;
        }
        return t;
    }

    /**
     * Fixed ids, so posting again with the same id replaces the earlier preview or toolbar
     * notification instead of adding another.
     */
    public static int getPreviewNotificationId() {
        return 50;
    }

    public static int getToolbarNotificationId() {
        return 51;
    }

    /**
     * Each call returns one more than the previous call, even across threads. Since the counter is
     * private and only incremented here, no value repeats until int overflow.
     */
    public static synchronized int nextNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }

    public static synchronized int nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    /**
     * Notification channels exist only from Android O, so below it nothing happens. The two
     * toolbar channels differ only in importance, default versus low, and both are hidden on the
     * lock screen. The screenshot channel is shown in full there.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            {
                NotificationChannel mChannel = new NotificationChannel(MyNotificationChannel.TOOLBAR_CHANNEL.channelId, MyNotificationChannel.TOOLBAR_CHANNEL.channelName, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                manager.createNotificationChannel(mChannel);
            }

            {
                NotificationChannel mChannel = new NotificationChannel(MyNotificationChannel.SILENT_TOOLBAR_CHANNEL.channelId, MyNotificationChannel.SILENT_TOOLBAR_CHANNEL.channelName, NotificationManager.IMPORTANCE_LOW);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                manager.createNotificationChannel(mChannel);
            }

            {
                NotificationChannel screenshotChannel = new NotificationChannel(MyNotificationChannel.SCREENSHOT_CHANNEL.channelId, MyNotificationChannel.SCREENSHOT_CHANNEL.channelName, NotificationManager.IMPORTANCE_DEFAULT);
                screenshotChannel.setLightColor(Color.BLUE);
                screenshotChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(screenshotChannel);
            }
        }
    }

    /**
     * Builds the folder under the shared Pictures directory using the folder name from resources.
     * mkdirs runs when the path is missing or is not a directory, and it creates any missing
     * parents.
     */
    public static File getScreenshotDirectory() {
        String dirPath = AppUtils.getStringRes(R.string.screensshot_folder_name);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The extension follows getImageFormat. The name is the app name, a dash, then the current
     * time as year-month-day_hour-minute-second-millisecond.
     */
    public static String buildScreenshotFileName() {
        String format = getImageFormat() == Bitmap.CompressFormat.PNG ? "png" : "jpg";
        String timestamp = timestampFormat.format(System.currentTimeMillis());
        return AppUtils.getStringRes(R.string.app_name) + "-" + timestamp + "." + format;
    }

    /**
     * Captures started from the notification shade or the quick tile close the pulled-down panel
     * first, so it is not in the picture. ACTION_CLOSE_SYSTEM_DIALOGS is refused only to apps
     * targeting S or later; this app targets 29, and on S and later devices the broadcast still
     * works right after a tap on its notification (elsewhere it is silently dropped).
     */
    public static boolean shouldCloseSystemDialogs() {
        return true;
    }

    /**
     * Milliseconds between the close broadcast and the capture, time for the panel to collapse.
     */
    public static long getCloseSystemDialogsDelay() {
        return 500;
    }
}
