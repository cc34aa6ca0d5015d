/*
 * A long-running service that takes action strings as start intents and turns each one into work.
 * The work is one of: initializing or stopping the features listed in FunctionsItem, launching
 * ScreenshotActivity for a capture, deleting a screenshot file, or leaving the foreground state.
 * The static helpers build an intent for this class carrying one action and start it, as a
 * foreground service on O and later; onStartCommand then dispatches on that action. While the
 * service lives, a screen on/off receiver pauses and restarts the shake feature.
 */
package com.solnolia.app.easyscreenshot.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.FunctionsItem;
import com.solnolia.app.easyscreenshot.bean.NotificationToolbarFunction;
import com.solnolia.app.easyscreenshot.bean.ShakeFunction;
import com.solnolia.app.easyscreenshot.bean.UmengEvent;
import com.solnolia.app.easyscreenshot.util.EventReporter;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.ui.ScreenshotActivity;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;

import java.io.File;

public class ScreenshotService extends Service {


    /**
     * Calls initializeFunctionFromService on each FunctionsItem entry whose function is not null;
     * entries with no function are skipped.
     */
    public static void initializeFunctions(Service service) {
        Logger.logInfo("");
        for (FunctionsItem item : FunctionsItem.values()) {
            if (item.function != null) {
                item.function.initializeFunctionFromService(service);
            }
        }
    }

    /**
     * Stops each non-null function in FunctionsItem; the exit action calls this just before
     * stopSelf.
     */
    public static void stopAllFunctions() {
        Logger.logInfo("");
        for (FunctionsItem item : FunctionsItem.values()) {
            if (item.function != null) {
                item.function.stopFunction();
            }
        }
    }

    /**
     * Counts entries whose function is non-null and reports itself open. For example, three
     * entries, one open, one closed and one with a null function, give 1.
     */
    public static int countOpenFunctions() {
        int result = 0;
        for (FunctionsItem item : FunctionsItem.values()) {
            if (item.function != null && item.function.isFunctionOpen()) {
                result++;
            }
        }
        return result;
    }


    public static void startFirstStartService(Context context) {
        sendServiceAction(context, "ACTION_FIRST_START_SERVICE");
    }

    public static void startShakeScreenshot(Context context) {
        sendServiceAction(context, "ACTION_BEGIN_SCREENSHOT_FROM_SHAKE");
    }

    public static void startFromSmallFloatWindow(Context context) {
        sendServiceAction(context, "ACTION_BEGIN_SCREENSHOT_FROM_SMALL_FLOAT_WINDOW");
    }

    public static void startQuickTileScreenshot(Context context) {
        sendServiceAction(context, "ACTION_BEGIN_SCREENSHOT_FROM_QUICKTILE");
    }

    public static void stopServiceOnly(Context context) {
        sendServiceAction(context, "ACTION_ONLY_EXIT_SCREENSHOT_SERVICE");
    }

    public static void stopForegroundNotification(Context context) {
        sendServiceAction(context, "ACTION_STOP_FOREGROUND_NOTIFICATION");
    }

    /**
     * All the static start helpers go through here. On O and later startForegroundService is used,
     * which obliges the service to call startForeground soon afterwards;
     * updateForegroundNotification in onCreate makes that call.
     */
    private static void sendServiceAction(Context context, String action) {
        Intent intent = new Intent(context, ScreenshotService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set in registerScreenReceiver and cleared in unregisterScreenReceiver; null means no
     * receiver is currently registered.
     */
    BroadcastReceiver screenStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo("");
        // Registering here ties the screen receiver to the service's lifetime; onDestroy undoes
        // it.
        registerScreenReceiver();
        // Has to run during onCreate, because on O and later every start request arrives through
        // startForegroundService.
        updateForegroundNotification();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("");
        unregisterScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo("intent==null?" + (intent == null) + ",flags=" + flags + ",startId=" + startId);
        // An intent that is null or has no action is handled exactly like
        // ACTION_FIRST_START_SERVICE, so all functions are initialized.
        if (intent == null || intent.getAction() == null) {
            handleFirstStart();

        } else {
            Logger.logInfo("action=" + intent.getAction());
            String action = intent.getAction();
            // The notification and quick-tile sources pass true, so system dialogs may be closed
            // before the capture. The shake and small float window sources pass false.
            switch (action) {
                case "ACTION_FIRST_START_SERVICE":
                    handleFirstStart();
                    break;
                case "ACTION_BEGIN_SCREENSHOT_FROM_SHAKE":
                    EventReporter.reportEvent(getContext(), UmengEvent.ss_screenshot_from_shake);
                    startScreenshotTask(action, false);
                    break;
                case "ACTION_BEGIN_SCREENSHOT_FROM_NOTIFICATION":
                    EventReporter.reportEvent(getContext(), UmengEvent.ss_screenshot_from_notification);
                    startScreenshotTask(action, true);
                    break;
                case "ACTION_BEGIN_SCREENSHOT_FROM_SMALL_FLOAT_WINDOW":
                    EventReporter.reportEvent(getContext(), UmengEvent.ss_screenshot_from_small_floatwindow);
                    startScreenshotTask(action, false);
                    break;
                case "ACTION_BEGIN_SCREENSHOT_FROM_QUICKTILE":
                    EventReporter.reportEvent(getContext(), UmengEvent.ss_screenshot_from_quicktile);
                    startScreenshotTask(action, true);
                    Logger.logInfo("111111");
                    break;
                case "ACTION_ONLY_EXIT_SCREENSHOT_SERVICE":
                    Logger.logInfo("only exit service");
                    // Ends the service but leaves the functions as they are, unlike the exit
                    // action below.
                    stopSelf();
                    break;
                case "ACTION_EXIT_SCREENSHOT_SERVICE":
                    Logger.logInfo("stop functions and exit service");
                    // Stops every function first, then the service itself.
                    stopAllFunctions();
                    stopSelf();
                    break;
                case "ACTION_STOP_FOREGROUND_NOTIFICATION":
                    // Below O, updateForegroundNotification never put the service in the
                    // foreground, so there is nothing to detach.
                    if (AppUtils.isOreoOrLater()) {
                        // DETACH takes the service out of the foreground but leaves its
                        // notification showing. Both notification ids are then cancelled, and
                        // updateForegroundNotification puts the service back in the foreground
                        // with the notification that matches the toolbar feature's current state.
                        stopForeground(Service.STOP_FOREGROUND_DETACH);
                        NotificationManagerCompat.from(this).cancel(AppUtils.getPreviewNotificationId());
                        NotificationManagerCompat.from(this).cancel(AppUtils.getToolbarNotificationId());
                        updateForegroundNotification();
                    }
                    break;
                case "ACTION_DELETE_FILE":
                    // The file arrives serialized in the intent; the notification id is 0 when the
                    // extra is missing.
                    File screenshotFile = (File) intent.getSerializableExtra("BUNDLE_KEY_FILE_TO_DELETE");
                    int notificationId = intent.getIntExtra("BUNDLE_KEY_NOTIFICATION_ID", 0);
                    // Nothing happens, not even a toast, when the file is null, missing or not a
                    // regular file. The notification is cancelled only after a successful delete.
                    if (screenshotFile != null && screenshotFile.isFile() && screenshotFile.exists()) {
                        if (screenshotFile.delete()) {
                            UiUtils.showToast(getContext(), R.string.common_delete_success);
                            NotificationManagerCompat.from(this).cancel(notificationId);
                        } else {
                            UiUtils.showToast(getContext(), R.string.common_delete_error);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // If the process is killed, the system does not recreate the service until a new start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.logInfo("");
    }

    /**
     * Does nothing below O. On O and later, the notification from getNotificationBar goes under
     * getPreviewNotificationId when the toolbar feature is open; otherwise the running
     * notification goes under getToolbarNotificationId. The stop-foreground action cancels both
     * ids.
     */
    void updateForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationToolbarFunction.getInstance().isFunctionOpen()) {
                Notification previewNotification = NotificationToolbarFunction.getNotificationBar(this);
                startForeground(AppUtils.getPreviewNotificationId(), previewNotification);
            } else {
                Notification runningNotification = NotificationToolbarFunction.getServiceRunningNotification(this);
                startForeground(AppUtils.getToolbarNotificationId(), runningNotification);
            }
        }
    }

    /**
     * Ignores the request entirely while PermissionHelper reports a capture in progress. When
     * closing is allowed and AppUtils says dialogs should close, it broadcasts the close request.
     * It then launches on the main handler after getCloseSystemDialogsDelay milliseconds rather
     * than at once, so the launch comes after that delay.
     */
    private void startScreenshotTask(final String action, boolean shouldConsiderHideSystemDialogs) {
        Logger.logInfo("shouldConsiderHideSystemDialogs=" + shouldConsiderHideSystemDialogs);
        if (!PermissionHelper.isCapturing()) {
                if (shouldConsiderHideSystemDialogs) {
                    if (AppUtils.shouldCloseSystemDialogs()) {
                        sendCloseSystemDialogs();
                        MainHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchScreenshotActivity(action);
                            }
                        }, AppUtils.getCloseSystemDialogsDelay());
                    } else {
                        launchScreenshotActivity(action);
                    }
                } else {
                    launchScreenshotActivity(action);
                }
        } else {
            Logger.logInfo("isAlreadyOneScreenshotTask =true");
        }
    }

    public Context getContext() {
        return this;
    }

    private void handleFirstStart() {
        Logger.logInfo("");
        initializeFunctions(this);
    }

    /**
     * The action string is passed on to ScreenshotActivity.start unchanged.
     */
    private void launchScreenshotActivity(String action) {
        Logger.logInfo("");
        // make sure that only one ScreenshotActivity will exist
        if (!ScreenshotActivity.isRunning()) {
            ScreenshotActivity.start(getContext(), action);
        } else {
            Logger.logInfo("isScreenshotActivityRunning=true.so do nothing");
        }
    }


    private void sendCloseSystemDialogs() {
        // close system dialogs
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(intent);
    }

    /**
     * One filter covers both screen on and screen off. The receiver is kept in screenStateReceiver
     * so onDestroy can unregister it.
     */
    private void registerScreenReceiver() {
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenReceiver();
        registerReceiver(screenStateReceiver, screenStateFilter);
    }

    /**
     * Pauses the shake function while the screen is off and starts it again when the screen is on.
     */
    class ScreenReceiver extends BroadcastReceiver {

        /**
         * Both branches act only when AppUtils.isPrefFlagEight() is true. Screen on restarts shake
         * by calling initializeFunctionFromService again, not through a separate resume call.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    Logger.logInfo("screen on");
                    if (AppUtils.isPrefFlagEight()) {
                        ShakeFunction.getInstance().initializeFunctionFromService(ScreenshotService.this);
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    Logger.logInfo("screen off");
                    if (AppUtils.isPrefFlagEight()) {
                        ShakeFunction.getInstance().pauseFunction();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Setting the field to null after unregistering prevents a second unregisterReceiver call,
     * which Android rejects with IllegalArgumentException.
     */
    private void unregisterScreenReceiver() {
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
    }

}
