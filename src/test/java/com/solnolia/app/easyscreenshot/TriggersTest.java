/*
 * Robolectric tests for each way of asking for a capture: the floating button, a shake, the
 * notification toolbar and the quick settings tile. Each test checks the action of the intent that
 * starts ScreenshotService. setUp clears the app's singletons and CaptureTest's capture state, and
 * the idle and window helpers come from CaptureTest. Each call to startedAction uses up one
 * recorded service start, so a check that expects null also shows that no extra start happened.
 */
package com.solnolia.app.easyscreenshot;

import static com.solnolia.app.easyscreenshot.CaptureTest.idle;
import static com.solnolia.app.easyscreenshot.CaptureTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.MyNotificationChannel;
import com.solnolia.app.easyscreenshot.service.QuickTileService;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.ScreenshotActivity;
import com.solnolia.app.easyscreenshot.ui.window.FloatingButton;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.ShakeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;

/**
 * Each trigger asks ScreenshotService for a capture with its own action.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must run before the test builds any activity or service, so the singletons are made
        // again with this test's Application.
        Singletons.reset();
        CaptureTest.resetCapture();
    }

    /** The action of the latest service start, or null when nothing was started. */
    private String startedAction() {
        // Each call removes the start it returns from the shadow's list, so calling again after a
        // single start gives null.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0; the event goes straight to the
        // view instead of through a window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void card(MainActivity home, int switchId) {
        home.findViewById(switchId).performClick();
        // The 100 ms idle lets the switch's posted work, such as adding or removing a window,
        // happen before the test looks for it.
        idle(100);
    }

    @Test
    public void floatWindowCardShowsTheButtonWhoseTapCapturesAndWhoseDragMoves() {
        // Reports overlay permission as granted, so turning on the card can add the floating
        // window.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        card(home, R.id.switch_floatwindow_screenshot);
        FloatingButton button = window(FloatingButton.class);
        assertNotNull(button);

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A 2 px by 1 px movement between down and up still counts as a tap and asks for a
        // capture.
        touch(button, MotionEvent.ACTION_UP, 12, 11);
        assertEquals("ACTION_BEGIN_SCREENSHOT_FROM_SMALL_FLOAT_WINDOW", startedAction());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The window position is saved before the drag, so the test can show that the move changed
        // both coordinates.
        int x = params.x, y = params.y;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, 200, 300);
        touch(button, MotionEvent.ACTION_UP, 200, 300);
        params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertNotEquals(x, params.x);
        assertNotEquals(y, params.y);
        // A drag must not ask for a capture; null also shows the earlier tap started the service
        // only once.
        assertNull(startedAction());

        card(home, R.id.switch_floatwindow_screenshot);
        // Turning the card off again removes the button window.
        assertNull(window(FloatingButton.class));
    }

    /**
     * Sensor timestamps in nanoseconds, kept across calls so each shake comes after the one before
     * it.
     */
    private long sensorTime;

    /**
     * Six accelerometer samples 50 ms apart, of this strength (m/s²), then 600 ms at rest, as a
     * sensor keeps reporting, so that the next shake starts from a window of rest.
     */
    private void shake(ShadowSensorManager sensors, Sensor accelerometer, float strength) {
        // Moves the clock 10 s forward, so a new shake never overlaps the samples of the last one.
        sensorTime += 10_000_000_000L;
        // 18 samples 50 ms apart: samples 0 to 5 (0 to 250 ms) carry the strength on the x axis
        // only, so their size equals the strength; samples 6 to 17 (300 to 850 ms) are zero, 12 ×
        // 50 = 600 ms at rest.
        for (int i = 0; i < 18; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{i < 6 ? strength : 0, 0, 0}).setTimestamp(sensorTime + i * 50_000_000L).build());
        }
    }

    @Test
    public void shakeAboveTheThresholdCapturesAndScreenOffPausesIt() {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow has no accelerometer until one is added, so without this the detector would
        // find no sensor to listen to.
        sensors.addSensor(accelerometer);
        // The service is created first, because the screen-off and screen-on steps later in this
        // test expect a running service.
        Robolectric.buildService(ScreenshotService.class).create();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        card(home, R.id.switch_shake_screenshot);
        // Turning on the shake card registers exactly one sensor listener.
        assertEquals(1, sensors.getListeners().size());

        shake(sensors, accelerometer, 12); // 12 < 13, the default threshold
        assertNull(startedAction());
        shake(sensors, accelerometer, 14);
        assertEquals("ACTION_BEGIN_SCREENSHOT_FROM_SHAKE", startedAction());

        // Hard (15) applies to the running detector at once
        Preferences.putString(app.getString(R.string.key_shake_threshold), "hard");
        // Writing the preference alone is not enough; the change is announced so the running
        // detector picks up the new threshold.
        AppUtils.postShakeThresholdChanged();
        shake(sensors, accelerometer, 14);
        // 14 no longer reaches Hard's 15, while 17 does.
        assertNull(startedAction());
        shake(sensors, accelerometer, 17);
        assertEquals("ACTION_BEGIN_SCREENSHOT_FROM_SHAKE", startedAction());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) runs only the tasks that are already due, so the broadcast's receivers have run
        // before the listener count is checked.
        idle(0);
        assertTrue(sensors.getListeners().isEmpty());

        // as in a new process, the detector that screen-on builds reads the stored Hard
        ShakeDetector.setDefaultSensitivity(ShakeDetector.ShakeSensitivity.getDefault());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(1, sensors.getListeners().size());
        shake(sensors, accelerometer, 14);
        // No capture at 14 shows the new detector reads Hard from the stored preference.
        assertNull(startedAction());
    }

    @Test
    public void toolbarButtonsCaptureAfterClosingDialogsExitAndOpenSettings() throws Exception {
        Preferences.putBoolean(FeatureType.notification_toolbar_screenshot.prefenceKey, true);
        // Both preferences are set before the service is created, because the foreground
        // notification is built when the service is created.
        Preferences.putBoolean(app.getString(R.string.key_hide_statusbar_icon), true);
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class).create();
        Notification toolbar = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(MyNotificationChannel.SILENT_TOOLBAR_CHANNEL.channelId, toolbar.getChannelId());
        assertEquals(Notification.PRIORITY_MIN, toolbar.priority);
        // The RemoteViews are inflated into real views, so their buttons can be clicked.
        View buttons = toolbar.contentView.apply(app, new FrameLayout(app));

        buttons.findViewById(R.id.notication_settings_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        buttons.findViewById(R.id.screenshot_button).performClick();
        // Robolectric does not deliver a started service's intent by itself, so the test hands the
        // recorded intent to startCommand, with start id 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The close-dialogs broadcast goes out first, and the capture page is not opened until the
        // delay has passed.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(AppUtils.getCloseSystemDialogsDelay());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), page.getComponent().getClassName());
        // After AppUtils' delay, ScreenshotActivity opens with the notification's action.
        assertEquals("ACTION_BEGIN_SCREENSHOT_FROM_NOTIFICATION", page.getAction());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(AppUtils.getPreviewNotificationId()));
        buttons.findViewById(R.id.notification_cancel_button).performClick();
        // The cancel button's intent is delivered as start id 2; it removes the preview
        // notification and makes the service stop itself.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertNull(shadowOf(notifications).getNotification(AppUtils.getPreviewNotificationId()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void quickTileAsksForACapture() {
        // onClick is called directly on a created tile service, since there is no system UI to
        // tap.
        Robolectric.buildService(QuickTileService.class).create().get().onClick();
        assertEquals("ACTION_BEGIN_SCREENSHOT_FROM_QUICKTILE", startedAction());
    }
}
