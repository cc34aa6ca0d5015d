/*
 * Runs one screenshot in a fixed order: start marks the capture and opens this page, onCreate asks
 * for consent, onActivityResult hides the floating button and may run the countdown, startCapture
 * mirrors the screen into an ImageReader, and onFrame turns the first frame into a saved file and
 * shows the result. The projection, virtual display and reader fields are set in startCapture and
 * are released together in finishCapture. Each failure path and the success path end in
 * finishCapture, which both releases the capture objects and closes the page.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.FloatWindowFunction;
import com.solnolia.app.easyscreenshot.bean.UmengEvent;
import com.solnolia.app.easyscreenshot.ui.base.BaseActivity;
import com.solnolia.app.easyscreenshot.ui.edit.ScreenshotPreviewActivity;
import com.solnolia.app.easyscreenshot.ui.window.FloatingWindowManager;
import com.solnolia.app.easyscreenshot.util.EventReporter;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.util.Preferences;
import com.solnolia.app.easyscreenshot.util.Toggleable;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Transparent page started by ScreenshotService for one capture: asks for the screen-capture
 * consent, hides the floating button, runs the countdown when it is on, grabs the first frame of a
 * VirtualDisplay, saves it and shows the result chosen in the settings, then finishes.
 */
public class ScreenshotActivity extends BaseActivity {

    /**
     * Matches the consent result in onActivityResult with the request made in onCreate.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    // true from onCreate to onDestroy
    private static boolean running;

    /**
     * Set in onCreate. The other three are created in startCapture and released and nulled in
     * finishCapture.
     */
    MediaProjectionManager projectionManager;
    MediaProjection mediaProjection;
    VirtualDisplay virtualDisplay;
    ImageReader imageReader;

    /**
     * Marks the capture as started right away, so a trigger arriving before onCreate is ignored by
     * the service. NEW_TASK because the caller is the service.
     */
    public static void start(Context context, String action) {
        // Paired with PermissionHelper.finishScreenshot in finishCapture.
        PermissionHelper.startCapturing();
        Intent intent = new Intent(context, ScreenshotActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the consent dialog, so the page counts as running while the user decides.
        running = true;
        Logger.logInfo("action=" + getIntent().getAction());
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system consent dialog; its answer comes back to onActivityResult under
        // REQUEST_MEDIA_PROJECTION.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and do not finish the page.
        if (requestCode != REQUEST_MEDIA_PROJECTION) {
            return;
        }
        if (resultCode != RESULT_OK) {
            Logger.logInfo("screen capture refused");
            finishCapture();
            return;
        }
        // Hidden before the countdown and capture so the floating button is not in the frame.
        FloatWindowFunction.getInstance().tryTemporarilyHideFloatWindow(getContext());
        if (Preferences.getBoolean(FeatureType.count_down_switch.prefenceKey, FeatureType.count_down_switch.defaultPreferenceValue)) {
            // The countdown window needs the overlay permission; showBigWindow only logs a refusal,
            // so it is asked here first and a refusal ends the capture.
            PermissionHelper.requestPermission(getActivity(), new Toggleable() {
                @Override
                public void enable() {
                    // The countdown removes its own window before it runs onFinish, so it is not
                    // captured.
                    FloatingWindowManager.showBigWindow(getActivity(), AppUtils.getQualityPref(), new Runnable() {
                        @Override
                        public void run() {
                            // resultCode and data are final so the countdown callback can hand
                            // them to startCapture later.
                            startCapture(resultCode, data);
                        }
                    });
                }

                @Override
                public void disable() {
                    finishCapture();
                }
            });
        } else {
            startCapture(resultCode, data);
        }
    }

    private void startCapture(int resultCode, Intent data) {
        // Turns the consent result into a projection; a null here ends the capture as a read
        // failure.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            Logger.logError("no media projection");
            EventReporter.reportEvent(getContext(), UmengEvent.ss_image_read_fail);
            finishCapture();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the frame covers the whole screen, for example
        // 1080 by 2400 pixels.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // RGBA_8888 has four bytes per pixel in the same order as the ARGB_8888 bitmap that
        // onFrame copies them into; up to two images can be held at once.
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // Only the first frame is wanted.
                reader.setOnImageAvailableListener(null, null);
                // The listener is removed before handling, so frames that keep arriving from the
                // mirror never call onFrame a second time.
                onFrame(reader);
            }
        }, MainHandler.getInstance());
        // Android 14 refuses createVirtualDisplay until a callback is registered.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, MainHandler.getInstance());
        // The virtual display has the real display's size and density and mirrors it onto the
        // reader's surface, which makes frames start to arrive in the listener above.
        virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void onFrame(ImageReader reader) {
        Bitmap bitmap = null;
        Image image = null;
        try {
            // The frame this callback announced.
            image = reader.acquireNextImage();
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];
            int pixelStride = plane.getPixelStride();
            // Rows may be padded; the bitmap is made wide enough for the padding, then cropped.
            int rowPadding = plane.getRowStride() - pixelStride * width;
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            // The crop keeps only the real width, so the padding pixels at the end of each row are
            // dropped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading counts as a missing bitmap and takes the read-failure path
            // below.
            bitmap = null;
        } finally {
            if (image != null) {
                // Closed in every case so the reader gets its buffer back before finishCapture
                // closes the reader.
                image.close();
            }
        }
        if (bitmap == null) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_image_read_fail);
            finishCapture();
            return;
        }
        EventReporter.reportEvent(getContext(), UmengEvent.ss_image_read_success);
        // A failed save is only reported; the page still finishes below without showing anything.
        File file = saveBitmap(bitmap);
        if (file == null) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_image_generate_fail);
        } else {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_image_generate_success);
            showResult(file);
        }
        // The file is already written and the result started, so the capture objects can be
        // released and the page closed.
        finishCapture();
    }

    /**
     * Scales by the stored ratio and encodes in the stored format. Returns null when writing fails.
     */
    private File saveBitmap(Bitmap bitmap) {
        // Example: a ratio of 0.5 turns 1080 by 2400 into 540 by 1200; the int casts round down.
        float ratio = AppUtils.getScaleRatio();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
        File folder = AppUtils.getSaveFolder();
        // The result of mkdirs is not checked; if the folder is missing the stream below throws,
        // which is caught and gives null.
        folder.mkdirs();
        File file = new File(folder, AppUtils.buildScreenshotFileName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false from compress falls through to return null, as a thrown exception does.
            if (scaled.compress(AppUtils.getImageFormat(), AppUtils.getJpegQuality(), out)) {
                Logger.logInfo("saved " + file);
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showResult(File file) {
        // A type that matches no case shows nothing and reports no result event.
        switch (AppUtils.getNotificationType()) {
            case PreviewImgActivityNotification:
                ScreenshotPreviewActivity.start(getContext(), file);
                EventReporter.reportEvent(getContext(), UmengEvent.ss_result_preview);
                break;
            case FrontNotification:
                showNotification(file);
                EventReporter.reportEvent(getContext(), UmengEvent.ss_result_front_notification);
                break;
            case SilentNotification:
                UiUtils.showToast(getContext(), getString(R.string.screenshot_saved_to, file.getAbsolutePath()));
                EventReporter.reportEvent(getContext(), UmengEvent.ss_result_silent);
                break;
        }
    }

    /**
     * The notification id doubles as the request code, so each notification keeps its own
     * PendingIntents (chooser and delete intents differ only in extras).
     */
    private void showNotification(File file) {
        // The application context is used because this page finishes right after the notification
        // is posted.
        Context context = getApplicationContext();
        AppUtils.createNotificationChannels(context);
        // One id serves as the notification id and as the request code of all three
        // PendingIntents.
        int id = AppUtils.nextNotificationId();
        Uri uri = PermissionHelper.getFileUri(context, file);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppUtils.getScreenshotChannelId());
        builder.setSmallIcon(2131623942);
        builder.setContentTitle(getString(R.string.screenshot_saved));
        builder.setContentText(file.getName());
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, id, PermissionHelper.viewImageIntent(uri), PendingIntent.FLAG_CANCEL_CURRENT));
        Intent share = Intent.createChooser(PermissionHelper.shareImageIntent(uri), getString(R.string.share_to));
        builder.addAction(new NotificationCompat.Action(0, getString(R.string.notification_action_share),
                PendingIntent.getActivity(context, id, share, PendingIntent.FLAG_CANCEL_CURRENT)));
        builder.addAction(new NotificationCompat.Action(0, getString(R.string.delete_item),
                PendingIntent.getService(context, id, PermissionHelper.deleteFileIntent(context, file, id), PendingIntent.FLAG_CANCEL_CURRENT)));
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * Releases whatever was created, clears the capturing flag, brings the floating button back and
     * closes this page.
     */
    private void finishCapture() {
        // Released in order: the display that renders into the reader's surface first, then the
        // reader, then the projection. Nulling each field makes a second call release nothing
        // twice.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        PermissionHelper.finishScreenshot(getActivity());
        finish();
    }
}
