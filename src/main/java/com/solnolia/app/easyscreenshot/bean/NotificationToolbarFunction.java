/*
 * Builds and manages two ongoing notifications: the toolbar, whose custom view has screenshot,
 * exit and settings buttons, and a minimal notice saying the screenshot service is running. The
 * toolbar is posted under AppUtils.getPreviewNotificationId and the running notice under
 * getToolbarNotificationId, so each cancel method targets exactly one of them. The singleton keeps
 * the application context it captured at creation, and its instance methods use that context when
 * cancelling. On Android O and later, toggleFunction leaves the work to
 * ScreenshotService.stopForegroundNotification instead of posting the toolbar itself.
 */
package com.solnolia.app.easyscreenshot.bean;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public class NotificationToolbarFunction implements BaseFunction {

    static NotificationToolbarFunction function;

    /**
     * Removes both notifications. Cancelling an id that is not currently shown has no effect, so
     * this can be called in any state.
     */
    public static void cancelAllNotification(Context context) {
        Logger.logInfo("");
        cancelRunningNotification(context);
        cancelNotificationTool(context);
    }

    /**
     * The toolbar is posted under the preview notification id, which is why that id is cancelled
     * here.
     */
    public static void cancelNotificationTool(Context context) {
        Logger.logInfo("");
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(AppUtils.getPreviewNotificationId());
    }

    /**
     * The service-running notice is posted under the toolbar notification id. See
     * showServiceRunningNotification.
     */
    public static void cancelRunningNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(AppUtils.getToolbarNotificationId());
    }

    /**
     * Created on the first call with App.getAppContext(). If this runs before App.onCreate,
     * mContext stays null for the whole life of the singleton.
     */
    public static BaseFunction getInstance() {
        if (function == null) {
            function = new NotificationToolbarFunction(App.getAppContext());
        }

        return function;
    }

    Context mContext;

    public Context getContext() {
        return mContext;
    }

    private NotificationToolbarFunction(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Builds the toolbar notification without posting it. Channels are created first so that the
     * channel id exists on Android O and later. The silent flag chooses both channel and priority:
     * when it is set, the result is SILENT_TOOLBAR_CHANNEL with PRIORITY_MIN; when it is clear,
     * the result is TOOLBAR_CHANNEL with PRIORITY_MAX.
     */
    public static Notification getNotificationBar(Context context) {
        Logger.logInfo("showNotificationBar");
        AppUtils.createNotificationChannels(context);
        NotificationCompat.Builder mBuilder;
        MyNotificationChannel channel = AppUtils.isPrefFlagOne() ? MyNotificationChannel.SILENT_TOOLBAR_CHANNEL : MyNotificationChannel.TOOLBAR_CHANNEL;
        mBuilder = new NotificationCompat.Builder(context, channel.channelId);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), 2131492952);
        Intent intent = new Intent(context, ScreenshotService.class);
        intent.setAction("ACTION_BEGIN_SCREENSHOT_FROM_NOTIFICATION");
        // Each button has its own request code, from 100 to 102, and FLAG_CANCEL_CURRENT replaces
        // any earlier PendingIntent with the same code. From Oreo on, the screenshot button starts
        // the service as a foreground service.
        PendingIntent pending = AppUtils.isOreoOrLater() ? PendingIntent.getForegroundService(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT) :
                PendingIntent.getService(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.screenshot_button, pending);
        Intent exitIntent = new Intent(context, ScreenshotService.class);
        exitIntent.setAction("ACTION_EXIT_SCREENSHOT_SERVICE");
        PendingIntent exitPending = PendingIntent.getService(context, 101, exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_cancel_button, exitPending);
        contentView.setOnClickPendingIntent(R.id.notication_settings_button,
                PendingIntent.getActivity(context, 102, new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));

        mBuilder.setSmallIcon(2131623942);
        mBuilder.setCustomContentView(contentView);
        // One RemoteViews serves as both the collapsed and the expanded layout, so the buttons are
        // the same in either state.
        mBuilder.setCustomBigContentView(contentView);
        // Because it is ongoing and not auto-cancelled, the user cannot swipe it away and a tap
        // does not dismiss it. It stays until it is cancelled by id.
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(false);
        if (AppUtils.isPrefFlagOne()) {
            mBuilder.setPriority(Notification.PRIORITY_MIN);
        } else {
            mBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        Notification notification = mBuilder.build();
        // FLAG_ONLY_ALERT_ONCE makes a re-post under the same id update the notification quietly
        // instead of alerting again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        return notification;
    }

    /**
     * Builds the minimal notice shown while the service runs. Tapping it opens MainActivity
     * (request code 104), and its single action sends the exit action to the service (request code
     * 103). Unlike the toolbar, it always uses the silent channel and PRIORITY_MIN.
     */
    public static Notification getServiceRunningNotification(Context context) {
        Logger.logInfo("service running ");
        AppUtils.createNotificationChannels(context);
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, MyNotificationChannel.SILENT_TOOLBAR_CHANNEL.channelId);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 104, new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
        Intent exitIntent = new Intent(context, ScreenshotService.class);
        exitIntent.setAction("ACTION_EXIT_SCREENSHOT_SERVICE");
        PendingIntent exitPending = PendingIntent.getService(context, 103, exitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(0, context.getString(2131755095), exitPending);
        mBuilder.addAction(action);

        mBuilder.setSmallIcon(2131623942);
        mBuilder.setContentTitle(context.getString(2131755232));
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(false);
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        return notification;
    }

    /**
     * Does the same as cancelRunningNotification, but with the context the singleton stored
     * instead of one passed in.
     */
    private void hideServiceRunningNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
        notificationManager.cancel(AppUtils.getToolbarNotificationId());
    }

    @Override
    public void initializeFunctionFromActivity(Activity context) {
        toggleFunction(context);
    }

    @Override
    public void initializeFunctionFromService(Service context) {
        toggleFunction(context);
    }

    @Override
    public boolean isFunctionOpen() {
        return AppUtils.isPrefFlagSix();
    }

    @Override
    public void pauseFunction() {
        stopFunction();
    }

    /**
     * Posting again under the same id replaces the current toolbar instead of adding a second one.
     */
    public static void showNotificationToolBar(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(AppUtils.getPreviewNotificationId(), getNotificationBar(context));
    }

    public static void showServiceRunningNotification(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(AppUtils.getToolbarNotificationId(), getServiceRunningNotification(context));
    }

    /**
     * Applies the current preference. Before Oreo, the running notice is cancelled first and then
     * the toolbar is posted; when the flag is off, only the toolbar is cancelled. On Oreo and
     * later, both branches call ScreenshotService.stopForegroundNotification: with the stored
     * context when the flag is on, and with the caller's context when it is off.
     */
    private void toggleFunction(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isFunctionOpen()) {
                ScreenshotService.stopForegroundNotification(getContext());
            } else {
                ScreenshotService.stopForegroundNotification(context);
            }
        } else {
            if (isFunctionOpen()) {
                hideServiceRunningNotification();
                showNotificationToolBar(context);
            } else {
                cancelNotificationTool(getContext());
            }
        }

    }

    /**
     * pauseFunction also ends up here. Both cancel only the toolbar, so the service-running notice
     * stays.
     */
    @Override
    public void stopFunction() {
        cancelNotificationTool(getContext());
    }
}
