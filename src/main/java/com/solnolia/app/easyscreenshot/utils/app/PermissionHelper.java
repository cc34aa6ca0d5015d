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
import com.yanzhenjie.permission.a;
import com.yanzhenjie.permission.b;
import com.yanzhenjie.permission.f_2;
import com.yanzhenjie.permission.g_2;

import org.greenrobot.eventbus.c_2;

import h.c0;
import h.d0;
import h.x;
import h.y;

import i.e_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionHelper {

    // 1 while a screenshot is being captured, 0 otherwise
    static AtomicInteger captureState = new AtomicInteger(0);

    public static synchronized void finishScreenshot(Activity activity) {
        Logger.logInfo("");
        c_2.c().a(new EventScreenshotOver());
        captureState.set(0);
        boolean isFunctionOpen = FloatWindowFunction.getInstance().isFunctionOpen();
        if (isFunctionOpen) {
            Logger.logInfo("tryResumeFloatWindow");
            FloatWindowFunction.getInstance().tryResumeFloatWindow(activity);
        }
    }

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
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static Intent shareImageIntent(Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }


    public static String searchByImage(File file) throws Exception {
        byte[] bytes = readFileBytes(file);
        y.a multipartBuilder = new y.a();
        multipartBuilder.a(y.h_4);
        multipartBuilder.a("encoded_image", "", d0.a(x.a("image/jpeg"), bytes));
        y body = multipartBuilder.a();
        c0.a builder = new c0.a();
        builder.b("https://www.google.com/searchbyimage/upload");
        builder.a("accept", "*/*");
        builder.a("accept", "*/*");
        builder.a("accept-encoding", "deflate");
        builder.a("cache-control", "no-cache");
        builder.a("connection", "close");
        builder.a("host", "www.google.com");
        builder.a("user-agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36");

        builder.a(body);
        final c0 request = builder.a();
        body.a(new e_2());
        return OkHttpProvider.getInstance().a(request).S().s().h().toString();
    }


    public static void requestPermission(final Context context, final Toggleable callback) {
        com.yanzhenjie.permission.k.f_2 request = b.b(context).a();
        request.a(new f_2<Void>() {
            @Override
            public void a(Context context, Void data, g_2 executor) {
                executor.S();
            }
        });

        request.a(new a<Void>() {

            @Override
            public void a(Void data) {
                Logger.logInfo("onGranted");
                if (callback != null)
                    callback.enable();
            }
        });

        request.b(new a<Void>() {

            @Override
            public void a(Void data) {
                Logger.logInfo("onDenied");
                UiUtils.showToast(context, 2131755159);
                if (callback != null)
                    callback.disable();
            }
        });
        request.start();
    }


    public static void requestStoragePermission(final Activity context, final Toggleable callback) {
        boolean has = b.a(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (has) {
            Logger.logInfo("has permission!!!");
            if (callback != null)
                callback.enable();
            return;
        }
        com.yanzhenjie.permission.l.f_2 request = b.a(context).b().a(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.a(new a<List<String>>() {

            @Override
            public void a(List<String> data) {
                Logger.logInfo("  permission onGranted");
                if (callback != null)
                    callback.enable();
            }
        });

        request.b(new a<List<String>>() {

            @Override
            public void a(List<String> data) {
                if (callback != null)
                    callback.disable();
            }
        });
        request.start();
    }


    public static Intent shareImagesIntent(ArrayList<Uri> imageUris) {
        //         *  android.intent.action.SEND: used to send a single content stream.
        // *  android.intent.action.SEND_MULTIPLE: used to send one or more content stream.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        return shareIntent;
    }


    public static Uri getFileUri(Context context, File file) {
        String authority = context.getApplicationContext().getPackageName() + ".provider";
        return FileProvider.a(context, authority, file);
    }


    public static Intent cropImageIntent(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }


    /**
     * 删除文件 Intent
     */
    public static Intent deleteFileIntent(Context context, File filePath, int notificationId) {
        Intent intent = new Intent(context, ScreenshotService.class);
        intent.setAction("ACTION_DELETE_FILE");
        intent.putExtra("BUNDLE_KEY_FILE_TO_DELETE", filePath);
        intent.putExtra("BUNDLE_KEY_NOTIFICATION_ID", notificationId);
        return intent;
    }

    public static boolean checkSignature() {
        boolean validate = TempTools.get().validate(App.getAppContext());
        Logger.logInfo("checkSignature =" + validate);
        return validate;
    }

    private static byte[] readFileBytes(File file) {
        int size = (int) file.length();
        Logger.logInfo("size=" + size + ", length=" + file.length());
        byte[] buffer = new byte[size];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(buffer, 0, buffer.length);
            buf.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return buffer;
    }

    public static void showPermissionDeniedDialog(Context context, final int requestCode, List<String> deniedPermissions) {
        AlertDialog.a builder = new AlertDialog.a(context);
        builder.a(false);
        builder.b(2131755092);
        builder.a(2131755085);
        builder.b(2131755080, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                b.b(context).b().a().a(requestCode);
            }
        });
        builder.a(2131755077, null);
        builder.c();
    }
}
