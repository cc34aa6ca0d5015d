/*
 * Robolectric tests that run the screenshot flow from consent to result. consent opens the capture
 * page and answers its projection request, with a proxy token when the answer is OK. pushFrame
 * then renders a solid colour into the page's ImageReader and fires its listener. savedFile and
 * decode check the written image, and other assertions check the preview, toast or notification
 * that follows. The reader stays null until consent has started a capture, so pushFrame only works
 * after consent. Tests also share static state: a capture counter and a running flag, both cleared
 * before each test, and a main looper that only moves when idle is called.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.HardwareRenderer;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.MyNotificationChannel;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.ui.ScreenshotActivity;
import com.solnolia.app.easyscreenshot.ui.edit.ScreenshotPreviewActivity;
import com.solnolia.app.easyscreenshot.ui.window.CountdownView;
import com.solnolia.app.easyscreenshot.ui.window.FloatingButton;
import com.solnolia.app.easyscreenshot.ui.window.FloatingWindowManager;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A capture with faked consent and one frame pushed into the app's ImageReader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w120dp-h200dp-mdpi")
public class CaptureTest {
    /**
     * Used to resolve preference keys from string resources and to read activities started through
     * the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so a capture counter or running flag left set by an earlier test
     * cannot stop the next capture or skew the one-at-a-time check.
     */
    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        resetCapture();
    }

    /** The capture flag and the running page are static; a test may leave them set. */
    static void resetCapture() throws Exception {
        ((AtomicInteger) field(PermissionHelper.class, "captureState").get(null)).set(0);
        // Static fields are written with a null receiver; a page still marked running here would
        // carry into the next test.
        field(ScreenshotActivity.class, "running").set(null, false);
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, not inherited ones, and throws
     * NoSuchFieldException if the name no longer exists; setAccessible opens private members to
     * the tests.
     */
    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then;
     * idle(0) runs only what is already due, such as work posted by a callback.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Scans every view the shadow window manager holds and returns the first of the given type, or
     * null when none is attached; tests read null as that window having been removed.
     */
    static <T extends View> T window(Class<T> type) {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The user's "allow" in the system consent dialog: a token the real MediaProjectionManager accepts. */
    private static Intent fakeGrant() {
        // The binder is made first so the proxy's asBinder can return it, and attachInterface
        // links it back so queryLocalInterface on it yields the proxy itself rather than a remote
        // stub.
        Binder binder = new Binder();
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> {
                    // isValid and canProjectVideo answer true so the token passes as a usable
                    // projection; equals is identity and hashCode a constant so the proxy can be
                    // compared and hashed.
                    switch (m.getName()) {
                        case "asBinder": return binder;
                        case "isValid": case "canProjectVideo": return true;
                        case "hashCode": return 1;
                        case "equals": return proxy == args[0];
                    }
                    // Any other call gets a default of false for boolean, 0 for int and null for
                    // the rest.
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? (Object) 0 : null;
                });
        binder.attachInterface(token, "android.media.projection.IMediaProjection");
        // The grant travels as the binder under EXTRA_MEDIA_PROJECTION, the extra
        // MediaProjectionManager reads from a consent result.
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
    }

    /** Opens the capture page as the service does and answers its consent request. */
    private static ScreenshotActivity consent(int result) {
        // setup drives create, start and resume, during which the page is expected to request
        // consent for a result; that request is taken and answered, and only an OK carries the
        // fake grant.
        ScreenshotActivity page = Robolectric.buildActivity(ScreenshotActivity.class).setup().get();
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(ask, result, result == Activity.RESULT_OK ? fakeGrant() : null);
        idle(0);
        return page;
    }

    /** The page's ImageReader (package-private in ui), null until the capture starts. */
    private static ImageReader reader(ScreenshotActivity page) throws Exception {
        // Read reflectively so tests can tell whether a capture has started: a null here means no
        // reader was made.
        return (ImageReader) field(ScreenshotActivity.class, "imageReader").get(page);
    }

    /** Draws one frame of a solid colour into the page's ImageReader, as the screen would. */
    private static void pushFrame(ScreenshotActivity page, int color) throws Exception {
        // The node is sized to the reader so the colour fills the whole frame; drawing into the
        // reader's surface this way relies on the class's NATIVE graphics mode.
        ImageReader reader = reader(page);
        RenderNode node = new RenderNode("frame");
        node.setPosition(0, 0, reader.getWidth(), reader.getHeight());
        RecordingCanvas canvas = node.beginRecording();
        canvas.drawColor(color);
        node.endRecording();
        HardwareRenderer renderer = new HardwareRenderer();
        renderer.setContentRoot(node);
        renderer.setSurface(reader.getSurface());
        // setWaitForPresent(true) blocks until the frame reaches the surface, so an image is
        // queued before the listener is fired below.
        renderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
        // The shadow's trigger method is private and static, so it is looked up reflectively and
        // invoked with a null receiver to deliver the image-available callback.
        Method trigger = ShadowNativeImageReader.class.getDeclaredMethod("triggerOnImageAvailableCallbacks", ImageReader.class);
        trigger.setAccessible(true);
        trigger.invoke(null, reader);
        // The renderer is released after the callback, and idle(0) then runs whatever saving and
        // result handling the app posted to the main thread.
        renderer.destroy();
        idle(0);
    }

    /**
     * Asserts exactly one file in the save folder, so a test that captures twice must delete the
     * first file before the second capture.
     */
    private static File savedFile() {
        File[] files = AppUtils.getSaveFolder().listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /**
     * Reads the whole file and lets BitmapFactory detect PNG or JPEG from its bytes.
     */
    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Preference keys are string resources, so the key id is resolved before storing.
     */
    private void setString(int key, String value) {
        Preferences.putString(app.getString(key), value);
    }

    /**
     * The first capture runs on defaults: a PNG at the reader's full size, the preview page opened
     * on that file, the page finishing and the capture counter cleared.
     */
    @Test
    public void captureSavesTheFrameScaledInTheChosenFormatAndShowsTheChosenResult() throws Exception {
        ScreenshotActivity page = consent(Activity.RESULT_OK);
        int width = reader(page).getWidth();
        int height = reader(page).getHeight();
        pushFrame(page, Color.RED);
        File png = savedFile();
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = decode(png);
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(width / 2, height / 2));
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(png, preview.getSerializableExtra("BUNDLE_KEY_FILE"));
        assertTrue(page.isFinishing());
        assertFalse(PermissionHelper.isCapturing());

        // The first file is deleted so savedFile finds only the second capture.
        png.delete();
        setString(R.string.key_save_format, "jpg");
        // The scale percent is stored as an int straight into the shared preferences file, unlike
        // the string settings; the test expects half the width and height for this stored value.
        app.getSharedPreferences(Preferences.getPreferenceName(), 0).edit().putInt(app.getString(R.string.key_save_scale_percent), 5).commit();
        setString(R.string.key_notification_type, "SilentNotification");
        pushFrame(consent(Activity.RESULT_OK), Color.BLUE);
        File jpg = savedFile();
        assertTrue(jpg.getName().endsWith(".jpg"));
        saved = decode(jpg);
        assertEquals(width / 2, saved.getWidth());
        assertEquals(height / 2, saved.getHeight());
        // The sample point is the centre of the half-size image; JPEG is lossy, so the check
        // allows a small margin rather than exact blue.
        int pixel = saved.getPixel(width / 4, height / 4); // JPEG: near blue
        assertTrue(Color.blue(pixel) > 245 && Color.red(pixel) < 10 && Color.green(pixel) < 10);
        // With the silent notification type, the result is a toast carrying the saved path and no
        // preview page is started.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(jpg.getAbsolutePath()));
        // the latest page started is the consent request: no preview came after it
        assertNotEquals(ScreenshotPreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The front notification's content intent views the file and its first action shares it, both
     * through the same file URI; its second action, sent to the service, deletes the file.
     */
    @Test
    public void frontNotificationViewsSharesAndItsDeleteRemovesTheFile() throws Exception {
        setString(R.string.key_notification_type, "FrontNotification");
        pushFrame(consent(Activity.RESULT_OK), Color.GREEN);
        File file = savedFile();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(MyNotificationChannel.SCREENSHOT_CHANNEL.channelId, shown.getChannelId());
        Intent view = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PermissionHelper.getFileUri(app, file), view.getData());
        // The share action wraps a chooser, so the SEND intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(shown.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The delete action, delivered to the service
        Intent delete = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        // The delete action's own intent is given to a fresh service, and the notification count
        // is read after create so only the change made by startCommand is measured.
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class, delete).create();
        int before = shadowOf(manager).size();
        service.startCommand(0, 1);
        assertFalse(file.exists());
        assertEquals(before - 1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.common_delete_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * While a capture is in progress a second start request is dropped, and refusing consent ends
     * the capture without an ImageReader.
     */
    @Test
    public void oneCaptureAtATimeAndARefusalEndsIt() throws Exception {
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class).create();
        service.withIntent(new Intent("ACTION_BEGIN_SCREENSHOT_FROM_SHAKE")).startCommand(0, 1);
        service.withIntent(new Intent("ACTION_BEGIN_SCREENSHOT_FROM_SMALL_FLOAT_WINDOW")).startCommand(0, 2);
        // Only the shake request launched the page; the floating-window request came while
        // capturing and started nothing, so the queue is empty after it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_BEGIN_SCREENSHOT_FROM_SHAKE", started.getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(PermissionHelper.isCapturing());

        // A cancelled result carries no grant, so the page finishes, clears the counter and never
        // builds a reader.
        ScreenshotActivity page = consent(Activity.RESULT_CANCELED);
        assertFalse(PermissionHelper.isCapturing());
        assertTrue(page.isFinishing());
        assertNull(reader(page));
    }

    /**
     * With countdown on and the time set to "3", consent hides the floating button and shows a
     * countdown window instead of capturing at once.
     */
    @Test
    public void countdownShowsItsSecondsWithTheButtonHiddenThenCaptures() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.putBoolean(FeatureType.float_window_screenshot.prefenceKey, true);
        Preferences.putBoolean(FeatureType.count_down_switch.prefenceKey, true);
        setString(R.string.key_time_count, "3");
        FloatingWindowManager.showSmallWindowWithPermission(app);
        assertNotNull(window(FloatingButton.class));

        ScreenshotActivity page = consent(Activity.RESULT_OK);
        assertNull(window(FloatingButton.class));
        TextView seconds = window(CountdownView.class).findViewById(R.id.tv_seconds);
        // Each second the shown number drops by one while the reader stays null; after three 1000
        // ms steps the window is gone.
        for (String shown : new String[]{"3", "2", "1"}) {
            assertEquals(shown, seconds.getText().toString());
            assertNull(reader(page));
            idle(1000);
        }
        assertNull(window(CountdownView.class));
        // The extra 100 ms lets the capture start after the countdown window has gone, so the
        // reader exists before a frame is pushed; afterwards the floating button is shown again.
        idle(100);
        pushFrame(page, Color.RED);
        assertEquals(Color.RED, decode(savedFile()).getPixel(0, 0));
        assertNotNull(window(FloatingButton.class));
    }

    /**
     * Countdown is on but no overlay permission is set, so after consent the page asks for it
     * through AndPermission.
     */
    @Test
    public void countdownWithTheOverlayRefusedEndsTheCapture() throws Exception {
        Preferences.putBoolean(FeatureType.count_down_switch.prefenceKey, true);
        // The page is started as the service would start it, and its started intent is taken off
        // the queue because consent builds the page itself.
        ScreenshotActivity.start(app, "ACTION_BEGIN_SCREENSHOT_FROM_SHAKE");
        shadowOf(app).getNextStartedActivity();
        ScreenshotActivity page = consent(Activity.RESULT_OK);
        // the user refuses on AndPermission's own screen
        BridgeActivity asking = PermissionAsk.open();
        // The permission screen's own request is answered with a cancel; the countdown never
        // shows, the counter is cleared and the page finishes.
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle(0);
        assertNull(window(CountdownView.class));
        assertFalse(PermissionHelper.isCapturing());
        assertTrue(page.isFinishing());
    }
}
