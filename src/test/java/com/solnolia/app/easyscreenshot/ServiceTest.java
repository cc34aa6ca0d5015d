/*
 * Starts ScreenshotService through Robolectric and sends it action intents, checking which
 * functions it sets up and how it leaves. setUp resets Singletons and adds an accelerometer, so
 * shake detection has a sensor and the test can count its listeners. The foreground notification's
 * id and channel depend on whether the toolbar function is on. The full exit removes the shake
 * listener and stops the service, while the only-exit action stops it but leaves the listener
 * registered.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.MyNotificationChannel;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The service sets up the functions that are on, and its exit and notification actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Shadow of the app's sensor manager, read to count registered listeners.
     */
    private ShadowSensorManager sensors;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so state held by Singletons starts over.
        Singletons.reset();
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // Without an accelerometer, the shake function would have no sensor to listen on.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private static ServiceController<ScreenshotService> send(ServiceController<ScreenshotService> controller, String action) {
        // Each call reuses the controller's service instance, delivering a new start command with
        // flags 0 and start id 1.
        return controller.withIntent(new Intent(action)).startCommand(0, 1);
    }

    @Test
    public void firstStartSetsUpWhatIsOnAndExitStopsItAll() {
        Preferences.putBoolean(FeatureType.shake_screenshot.prefenceKey, true);
        Preferences.putBoolean(FeatureType.notification_toolbar_screenshot.prefenceKey, true);
        ServiceController<ScreenshotService> service = send(Robolectric.buildService(ScreenshotService.class).create(), "ACTION_FIRST_START_SERVICE");

        // Shake detection adds exactly one listener.
        assertEquals(1, sensors.getListeners().size());
        Notification toolbar = shadowOf(service.get()).getLastForegroundNotification();
        // With the toolbar on, the foreground notification uses id 50 and the toolbar channel.
        assertEquals(50, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(2131492952, toolbar.contentView.getLayoutId());
        assertEquals(MyNotificationChannel.TOOLBAR_CHANNEL.channelId, toolbar.getChannelId());

        // The exit action unregisters the shake listener and stops the service.
        send(service, "ACTION_EXIT_SCREENSHOT_SERVICE");
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void foregroundFollowsTheToolbarSettingAndOnlyExitKeepsFunctions() {
        Preferences.putBoolean(FeatureType.shake_screenshot.prefenceKey, true);
        ServiceController<ScreenshotService> service = send(Robolectric.buildService(ScreenshotService.class).create(), "ACTION_FIRST_START_SERVICE");
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        // With only shake on, the service still runs in the foreground, under id 51 on the silent
        // channel.
        assertEquals(51, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(MyNotificationChannel.SILENT_TOOLBAR_CHANNEL.channelId, running.getChannelId());

        Preferences.putBoolean(FeatureType.notification_toolbar_screenshot.prefenceKey, true);
        // After the toolbar setting is turned on, this action moves the foreground notification to
        // id 50.
        send(service, "ACTION_STOP_FOREGROUND_NOTIFICATION");
        assertEquals(50, shadowOf(service.get()).getLastForegroundNotificationId());

        send(service, "ACTION_ONLY_EXIT_SCREENSHOT_SERVICE");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The only-exit action stops the service but leaves the shake listener registered.
        assertFalse(sensors.getListeners().isEmpty());
    }
}
