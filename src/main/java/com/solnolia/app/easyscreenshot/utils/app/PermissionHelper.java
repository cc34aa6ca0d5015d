/*
 * Static helpers shared across the screenshot app. They track whether a capture is in progress:
 * startCapturing sets the flag, and finishScreenshot clears it, announces the end through EventBus
 * and resumes the floating window. They also build intents that view, edit, crop, share or delete
 * screenshot files, and send an image to Google's search-by-image upload. Overlay and storage
 * permission requests go through AndPermission, with the result reported to a Toggleable. The
 * signature check is passed on to TempTools.
 */
package com.solnolia.app.easyscreenshot.utils.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.network.OkHttpProvider;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.Toggleable;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.bean.FloatWindowFunction;
import com.solnolia.app.easyscreenshot.event.EventScreenshotOver;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.overlay.OverlayRequest;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionHelper {

    // 1 while a screenshot is being captured, 0 otherwise
    static AtomicInteger captureState = new AtomicInteger(0);

    /**
     * Posts EventScreenshotOver before clearing the flag, so subscribers delivered on this thread
     * still see isCapturing() true. It shares the class lock with startCapturing, so a start and a
     * finish cannot interleave.
     */
    public static synchronized void finishScreenshot(Activity activity) {
        Logger.logInfo("");
        EventBus.getDefault().post(new EventScreenshotOver());
        captureState.set(0);
        boolean isFunctionOpen = FloatWindowFunction.getInstance().isFunctionOpen();
        if (isFunctionOpen) {
            Logger.logInfo("tryResumeFloatWindow");
            FloatWindowFunction.getInstance().tryResumeFloatWindow(activity);
        }
    }

    /**
     * Reads the atomic value without taking the class lock; it is true only between startCapturing
     * and finishScreenshot.
     */
    public static boolean isCapturing() {
        return captureState.get() == 1;
    }


    public static synchronized void startCapturing() {
        captureState.set(1);
    }

    /**
     * 查看图片 Intent
     */
    public static Intent viewImageIntent(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The grant flags let the receiving app open a content Uri such as one from getFileUri,
        // which it otherwise could not access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        return intent;
    }

    /**
     * 编辑图片 Intent
     */
    public static Intent editImageIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Passes the same Uri as the output target, so an editor that honours EXTRA_OUTPUT writes
        // its result back over the source image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static Intent shareImageIntent(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }


    /**
     * Blocks until the upload and any redirects finish, so it must run off the main thread; I/O
     * errors reach the caller. The whole file is loaded into memory and sent as the form field
     * "encoded_image" with type image/jpeg.
     */
    public static String searchByImage(File file) throws Exception {
        byte[] bytes = readFileBytes(file);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("encoded_image", "", RequestBody.create(MediaType.parse("image/jpeg"), bytes));
        MultipartBody body = multipartBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://www.google.com/searchbyimage/upload");
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-encoding", "deflate");
        builder.addHeader("cache-control", "no-cache");
        builder.addHeader("connection", "close");
        builder.addHeader("host", "www.google.com");
        builder.addHeader("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36");

        builder.post(body);
        final Request request = builder.build();
        body.writeTo(new Buffer());
        // Response.request() is the request behind the final response after OkHttp follows
        // redirects, so this returns the results-page URL Google redirected to, not the upload
        // URL.
        return OkHttpProvider.getClient().newCall(request).execute().request().url().toString();
    }


    /**
     * Requests the draw-over-other-apps permission. The rationale step resumes the request at once
     * without showing anything, so the user goes straight to the system prompt.
     */
    public static void requestPermission(final Context context, final Toggleable callback) {
        OverlayRequest request = AndPermission.with(context).overlay();
        request.rationale(new Rationale<Void>() {
            @Override
            public void showRationale(Context context, Void data, RequestExecutor executor) {
                executor.execute();
            }
        });

        request.onGranted(new Action<Void>() {

            @Override
            public void onAction(Void data) {
                Logger.logInfo("onGranted");
                if (callback != null)
                    callback.enable();
            }
        });

        request.onDenied(new Action<Void>() {

            @Override
            public void onAction(Void data) {
                Logger.logInfo("onDenied");
                UiUtils.showToast(context, 2131755159);
                if (callback != null)
                    callback.disable();
            }
        });
        request.start();
    }


    public static void requestStoragePermission(final Activity context, final Toggleable callback) {
        // When the permission is already held, enable() is called straight away and no request is
        // shown.
        boolean has = AndPermission.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (has) {
            Logger.logInfo("has permission!!!");
            if (callback != null)
                callback.enable();
            return;
        }
        PermissionRequest request = AndPermission.with(context).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.onGranted(new Action<List<String>>() {

            @Override
            public void onAction(List<String> data) {
                Logger.logInfo("  permission onGranted");
                if (callback != null)
                    callback.enable();
            }
        });

        request.onDenied(new Action<List<String>>() {

            @Override
            public void onAction(List<String> data) {
                if (callback != null)
                    callback.disable();
            }
        });
        request.start();
    }


    public static Intent shareImagesIntent(ArrayList<Uri> imageUris) {
        // ACTION_SEND sends a single content stream, ACTION_SEND_MULTIPLE one or more.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        // imageUris must be an ArrayList because the extra is stored as a Parcelable array list.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        return shareIntent;
    }


    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".provider"; it must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        String authority = context.getApplicationContext().getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, authority, file);
    }


    public static Intent cropImageIntent(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        // With return-data false and EXTRA_OUTPUT set, a cropper that honours these extras writes
        // the cropped image to the Uri instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }


    /**
     * 删除文件 Intent
     */
    public static Intent deleteFileIntent(Context context, File filePath, int notificationId) {
        // Targets ScreenshotService directly; the File is carried as a Serializable extra under
        // BUNDLE_KEY_FILE_TO_DELETE, together with the notification id.
        Intent intent = new Intent(context, ScreenshotService.class);
        intent.setAction("ACTION_DELETE_FILE");
        intent.putExtra("BUNDLE_KEY_FILE_TO_DELETE", filePath);
        intent.putExtra("BUNDLE_KEY_NOTIFICATION_ID", notificationId);
        return intent;
    }

    public static boolean checkSignature() {
        // Calling TempTools for the first time loads its native library, so this can fail there if
        // the library is missing.
        boolean validate = TempTools.get().validate(App.getAppContext());
        Logger.logInfo("checkSignature =" + validate);
        return validate;
    }

    private static byte[] readFileBytes(File file) throws IOException {
        // The length is cast to int, so the buffer size is only correct for files smaller than 2
        // GiB.
        int size = (int) file.length();
        Logger.logInfo("size=" + size + ", length=" + file.length());
        byte[] buffer = new byte[size];

        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(buffer, 0, buffer.length);
        }

        return buffer;
    }

    public static void showPermissionDeniedDialog(Context context, final int requestCode, List<String> deniedPermissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog can only be closed with one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle(2131755092);
        builder.setMessage(2131755085);
        builder.setPositiveButton(2131755080, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's permission settings through AndPermission and passes requestCode
                // along with the launch.
                AndPermission.with(context).runtime().setting().start(requestCode);
            }
        });
        builder.setNegativeButton(2131755077, null);
        builder.show();
    }
}
