/*
 * Drives the floating screenshot preview through its buttons, following each intent it starts and
 * feeding results back by hand. Helpers write a small PNG into the app's screenshot directory,
 * open the preview for it through its own start-intent factory, and click or tap before flushing
 * the main looper. Image loading and the image search finish on other threads, so await polls
 * while idling the looper until a condition holds. The search test points the app's shared HTTP
 * client at a local server by swapping OkHttpProvider's static client through reflection, and puts
 * null back in a finally block.
 */
package com.solnolia.app.easyscreenshot;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solnolia.app.easyscreenshot.network.OkHttpProvider;
import com.solnolia.app.easyscreenshot.ui.CustomToolbarWebUI;
import com.solnolia.app.easyscreenshot.ui.edit.EditResultPreviewActivity;
import com.solnolia.app.easyscreenshot.ui.edit.ScreenshotPreviewActivity;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The floating screenshot preview, its crop, edit, delete, share and search by image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class PreviewTest {

    /**
     * Run after every UI action so posted work finishes before any assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Image loads and the search run on other threads; their results come back to the main one. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s; each round idles the main looper so results
        // posted from background threads are delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // The final check makes a timeout fail the test instead of letting it continue with the
        // condition still false.
        assertTrue(done.getAsBoolean());
    }

    private static File screenshot(String name) throws Exception {
        // The file goes in the app's own screenshot directory; calling twice with the same name
        // overwrites it.
        File file = new File(AppUtils.getScreenshotDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x20 bitmap is enough; only its bytes matter, for the upload comparison in
            // the search test.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ScreenshotPreviewActivity open(File file) {
        // Built by the activity's own factory, so the extras match those the app uses.
        Intent intent = ScreenshotPreviewActivity.getStartIntent(RuntimeEnvironment.getApplication(), file);
        ScreenshotPreviewActivity preview = Robolectric.buildActivity(ScreenshotPreviewActivity.class, intent).setup().get();
        // Lets work posted from onCreate, such as the window sizing, run before the test reads it.
        idle();
        return preview;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tap(Activity activity, float x, float y) {
        // Only an ACTION_DOWN is sent; its coordinates are window pixels, and the activity's
        // outside-touch handling sees it through dispatchTouchEvent.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    private static void setClient(OkHttpClient client) throws Exception {
        // The field is private and static, so it is made accessible and set with a null target.
        Field field = OkHttpProvider.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(null, client);
    }

    @Test
    public void cropGoesThroughTheResultPageAndThePreviewThenHoldsTheCrop() throws Exception {
        File file = screenshot("shot.png");
        ScreenshotPreviewActivity preview = open(file);
        // 70% of the 800x1600 px screen, plus the 48dp button row
        WindowManager.LayoutParams window = preview.getWindow().getAttributes();
        // 70% of the 800 px screen width is 560.
        assertEquals(560, window.width);
        // 70% of 1600 px is 1120, and the 48dp button row at xhdpi adds 96 px.
        assertEquals(1120 + 96, window.height);
        ImageView image = preview.findViewById(R.id.imgv_preview);
        // The image decodes off the main thread, so the drawable appears only after polling.
        await(() -> image.getDrawable() != null);

        click(preview, R.id.btn_crop);
        // This takes the crop request, with its request code, that the crop button started.
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        // The cropper is built from the same intent; whatever result code and intent it holds
        // after setup are handed back to the preview as the system would.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(preview).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The crop is saved beside the original with a crop_ prefix; the check below reads bytes 1
        // to 3, which spell PNG in any PNG file's signature.
        File cropped = new File(AppUtils.getScreenshotDirectory(), "crop_shot.png");
        // the crop keeps the file's format (uCrop's own default is JPEG)
        assertEquals("PNG", new String(Files.readAllBytes(cropped.toPath()), 1, 3, ISO_8859_1));

        // Handling the crop result makes the preview start the result page.
        Intent result = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditResultPreviewActivity.class.getName(), result.getComponent().getClassName());
        EditResultPreviewActivity resultPage = Robolectric.buildActivity(EditResultPreviewActivity.class, result).setup().get();
        // Clearing the image first means the wait below proves that confirm made the preview load
        // again.
        image.setImageDrawable(null);
        click(resultPage, R.id.btn_confirm);
        assertTrue(resultPage.isFinishing());
        await(() -> image.getDrawable() != null);

        // the preview now stands for the crop: delete removes it, not the original
        click(preview, R.id.btn_delete);
        // Delete acts on the file the preview now shows, the crop, while the original stays.
        assertFalse(cropped.exists());
        assertTrue(file.exists());
        assertEquals(preview.getString(R.string.hint_has_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void editShareTapOutsideAndClose() throws Exception {
        File file = screenshot("shot.png");
        ScreenshotPreviewActivity preview = open(file);
        click(preview, R.id.btn_edit);
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(PermissionHelper.getFileUri(preview, file), edit.getData());
        assertEquals("content", edit.getData().getScheme());

        click(preview, R.id.btn_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(edit.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // This is the 560 px window width; taps 10 px inside and 10 px past its right edge
        // straddle the boundary.
        int width = preview.getWindow().getAttributes().width;
        tap(preview, width - 10, 10);
        assertFalse(preview.isFinishing());
        // A tap past the window's width counts as outside and finishes the preview.
        tap(preview, width + 10, 10);
        assertTrue(preview.isFinishing());

        // A second preview of the same file checks the close button on its own.
        ScreenshotPreviewActivity other = open(file);
        click(other, R.id.btn_close);
        assertTrue(other.isFinishing());
    }

    @Test
    public void deleteDoesNothingWhenTheFileIsAlreadyGone() throws Exception {
        File file = screenshot("shot.png");
        ScreenshotPreviewActivity preview = open(file);
        // Removing the file behind the preview's back sets up the missing-file case.
        assertTrue(file.delete());
        click(preview, R.id.btn_delete);
        // With the file gone, delete shows no toast and the preview stays open.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void formatFileSize() {
        // Zero formats as a bare "0" with no unit.
        assertEquals("0", ScreenshotPreviewActivity.formatFileSize(0));
        assertEquals("500 B", ScreenshotPreviewActivity.formatFileSize(500));
        // 1536 is 1.5 times 1024, so kB here is 1024-based.
        assertEquals("1.5 kB", ScreenshotPreviewActivity.formatFileSize(1536));
    }

    @Test
    public void searchByImageUploadsTheFileAndOpensTheAnswerOrToastsAFailure() throws Exception {
        File file = screenshot("shot.png");
        ByteArrayOutputStream upload = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, read back on the next line.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        // The server returns this URL as its Location header; the test expects it to be the page
        // the app opens.
        String answer = "http://127.0.0.1:" + port + "/search?tbs=sbi:42";
        server.createContext("/", exchange -> {
            // Every request body is appended to upload, so the later check can find the file's
            // bytes in what was sent.
            exchange.getRequestBody().transferTo(upload);
            boolean isUpload = exchange.getRequestURI().getPath().equals("/searchbyimage/upload");
            exchange.getResponseHeaders().set("Location", answer);
            // Only the upload path answers 302; other paths answer 200, and -1 means no response
            // body.
            exchange.sendResponseHeaders(isUpload ? 302 : 200, -1);
            exchange.close();
        });
        server.start();
        // the search goes where the app sends it, only on this machine
        setClient(OkHttpProvider.getClient().newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build());
        }).build());
        try {
            ScreenshotPreviewActivity preview = open(file);
            click(preview, R.id.btn_more);
            View search = ShadowDialog.getLatestDialog().findViewById(R.id.btn_search_image);
            search.performClick();
            // peekNextStartedActivity does not consume the intent, so the next line can still take
            // it.
            await(() -> shadowOf(preview).peekNextStartedActivity() != null);
            Intent page = shadowOf(preview).getNextStartedActivity();
            assertEquals(CustomToolbarWebUI.class.getName(), page.getComponent().getClassName());
            assertEquals(answer, page.getStringExtra("BUNDLE_KEY_URL"));
            // ISO-8859-1 maps each byte to one char, so this substring test checks that the file's
            // exact bytes appear in the upload body.
            assertTrue(new String(upload.toByteArray(), ISO_8859_1).contains(new String(Files.readAllBytes(file.toPath()), ISO_8859_1)));

            // With the server stopped, the second search cannot connect and takes the failure
            // path.
            server.stop(0);
            search.performClick();
            String failed = preview.getString(R.string.error_search_image);
            await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // A failed search opens no page.
            assertNull(shadowOf(preview).getNextStartedActivity());
        } finally {
            // The finally block stops the server and clears the swapped client even when an
            // assertion fails, so later tests do not reach this port.
            server.stop(0);
            setClient(null);
        }
    }
}
