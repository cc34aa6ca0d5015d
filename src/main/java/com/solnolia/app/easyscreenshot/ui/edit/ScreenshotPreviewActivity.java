/*
 * Previews a screenshot file in a window sized to 70 percent of the screen, with a dimmed backdrop
 * and a button row under the image, and acts on that file. The file field is the shared state:
 * onResume displays it, and crop, edit, delete, share and image search all read it. Cropping is a
 * round trip. startCrop records cropFile and launches UCrop, and onActivityResult passes cropFile
 * and the result Uri to EditResultPreviewActivity. When that page confirms, onEvent receives
 * EventCropOK and replaces file with the cropped image, so later actions work on it.
 */
package com.solnolia.app.easyscreenshot.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.EventReporter;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.bean.UmengEvent;
import com.solnolia.app.easyscreenshot.event.EventCropOK;
import com.solnolia.app.easyscreenshot.ui.CustomToolbarWebUI;
import com.solnolia.app.easyscreenshot.ui.base.BaseActivity;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;
import com.solnolia.app.easyscreenshot.view.WaitingDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;

public class ScreenshotPreviewActivity extends BaseActivity {
    @BindView(R.id.imgv_preview)
    ImageView imgv_preview;

    @BindView(R.id.viewgroup_buttons)
    LinearLayout viewgroup_buttons;

    /**
     * The image being previewed, taken first from the start intent and later replaced by the file
     * from EventCropOK. If it is null or not a regular file, showPreview hides the image and
     * delete does nothing.
     */
    File file;

    /**
     * The output path chosen by startCrop. It is kept here because onActivityResult needs it to
     * open EditResultPreviewActivity after UCrop returns.
     */
    File cropFile;
    /**
     * Created on the first tap of the more button and reused afterwards.
     */
    BottomSheetDialog bottomSheet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window reach onTouchEvent, which closes the page.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(R.layout.activity_screenshot_preview);
        // Must come after setContentView. It resizes views from that layout and writes the
        // window's pixel size, which onTouchEvent tests touches against.
        applyLayoutSize(70);
        file = (File) getIntent().getSerializableExtra("BUNDLE_KEY_FILE");
        Logger.logInfo("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logInfo("111");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logInfo("   x=" + event.getX() + ", y=" + event.getY());
        // Coordinates are relative to this window, so a press at a negative x or y, or beyond the
        // width and height that applyLayoutSize stored, lies outside it. In a window 756 px wide,
        // a press at x = 800 closes the page; a press at x = 300 goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int w = getWindow().getAttributes().width;
            int h = getWindow().getAttributes().height;

            float touchX = event.getX();
            float touchY = event.getY();
            if (touchX < 0.0F || touchX > w || touchY < 0.0F || touchY > h) {
                Logger.logInfo("出界！！！！！");
                EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_outside_close);
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onEvent(EventCropOK event) {
        this.file = event.file;

        Logger.logInfo("file=" + file);
        showPreview(file);
    }

    @Override
    public void onResume() {
        // Reloads on every return to the front, so the image reflects changes made while another
        // page was open.
        super.onResume();
        Logger.logInfo("onResume");
        showPreview(this.file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case UCrop.REQUEST_CROP:
                switch (resultCode) {
                    case RESULT_OK:
                        Uri resultUri = UCrop.getOutput(data);
                        // let the media scanner pick up the cropped image
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                        EditResultPreviewActivity.start(this, cropFile, resultUri);
                        break;
                    case UCrop.RESULT_ERROR:
                        final Throwable cropError = UCrop.getError(data);
                        UiUtils.showToast(getContext(), String.format(getString(R.string.error_fmt_try_crop_image), cropError.toString()));
                        break;

                }
                break;
        }
    }


    @OnClick({R.id.btn_crop, R.id.btn_edit, R.id.btn_delete, R.id.btn_close, R.id.btn_more})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_crop) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_crop);
            startCrop();
        } else if (view.getId() == R.id.btn_edit) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_edit);

            // Edit and share both build their intents from getShareUri, so both target the current
            // file.
            Intent intent = PermissionHelper.editImageIntent(getShareUri());

            startActivity(intent);
        } else if (view.getId() == R.id.btn_delete) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_delete);
            // Deletion is tried only for an existing regular file; otherwise the tap does nothing.
            // A failed delete keeps the page open with a toast, and a successful one closes it.
            if (this.file != null && this.file.isFile() && this.file.exists()) {
                boolean result = this.file.delete();
                if (result) {
                    UiUtils.showToast(getContext(), R.string.hint_has_deleted);
                    closePage();
                } else {
                    UiUtils.showToast(getContext(), R.string.hint_failed_to_delete);
                }
            }

        } else if (view.getId() == R.id.btn_close) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_close);
            closePage();
        } else if (view.getId() == R.id.btn_more) {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_more);
            showMoreMenu();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK only works together with NEW_TASK. The pair finishes any activities
     * already in the task this one opens in, making it the root. NEW_TASK also allows starting
     * from a context that is not an Activity.
     */
    public static Intent getStartIntent(Context context, File file) {
        Intent intent = new Intent(context, ScreenshotPreviewActivity.class);
        intent.putExtra("BUNDLE_KEY_FILE", file);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void start(Context context, File file) {
        context.startActivity(getStartIntent(context, file));
    }

    /**
     * Writes the crop to a separate file in the screenshot directory, so the original stays
     * untouched: shot.png yields crop_shot.png. The format follows the extension, compared in
     * lower case, so SHOT.JPG gets JPEG; other extensions leave the format unset here. The result
     * returns through onActivityResult.
     */
    private void startCrop() {
        Uri sourceUri = Uri.fromFile(this.file);
        File cropTempFile = new File(AppUtils.getScreenshotDirectory(), "crop_" + this.file.getName());
        this.cropFile = cropTempFile;
        Logger.logInfo("cropTempFile=" + cropTempFile);
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(cropTempFile));
        UCrop.Options options = new UCrop.Options();
        String fileName = this.file.getName().toLowerCase();
        if ((fileName.endsWith(".jpg")) || (fileName.endsWith(".jpeg"))) {
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        } else if (fileName.endsWith(".png")) {
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        }
        options.setCompressionQuality(90);

        options.setHideBottomControls(false);

        // Lets the user drag the crop frame to any aspect ratio.
        options.setFreeStyleCropEnabled(true);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Runs the lookup off the main thread in SearchImageTask, which shows a waiting dialog
     * meanwhile.
     */
    private void searchImage() {
        Logger.logInfo("");
        new SearchImageTask(this).execute(this.file);
    }

    private Uri getShareUri() {

        return PermissionHelper.getFileUri(this, this.file);
    }

    /**
     * The sheet and its two listeners are created once; later taps only show the same dialog
     * again.
     */
    private void showMoreMenu() {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.layout_more_menu, null);
            bottomSheet.setContentView(sheetView);
            sheetView.findViewById(R.id.btn_search_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_search_google);
                    searchImage();
                }
            });
            sheetView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent(getContext(), UmengEvent.ss_preview_click_share);
                    Intent intent = PermissionHelper.shareImageIntent(getShareUri());
                    // The chooser asks the user for a target app each time, with hint_share_to as
                    // its title.
                    intent = Intent.createChooser(intent, getString(R.string.hint_share_to));
                    startActivity(intent);
                }
            });
        }
        bottomSheet.show();
    }

    /**
     * A null path, a nonexistent file or a directory hides the image view. A valid file makes the
     * view visible again, since an earlier call may have hidden it.
     */
    private void showPreview(File file) {
        if (file == null || (!file.exists()) || (!file.isFile())) {
            imgv_preview.setVisibility(View.GONE);
            return;
        } else {
            imgv_preview.setVisibility(View.VISIBLE);
        }
        Logger.logInfo("file=" + file + ", length=" + file.length() + ", sizestr=" + formatFileSize(file.length()));
        // Both caches are bypassed, so a file rewritten at the same path is decoded again rather
        // than served from an old cached copy.
        RequestBuilder<Drawable> builder = Glide.with(this)
                .load(file)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        builder.transition(DrawableTransitionOptions.withCrossFade());
        builder.into(this.imgv_preview);
    }

    /**
     * Picks the 1024-based unit by truncating log base 1024 of the size, then prints at most one
     * decimal. For 1536 bytes the index is 1, giving 1.5 kB; for 1023 it is 0, giving 1,023 B.
     * Zero and negative sizes return 0 with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
    }

    /**
     * Sizes everything from a percentage of the screen using integer math. With 70 on a 1080 by
     * 2340 screen, the width is 756 and the image height is 1638. The window height is the image
     * height plus the fixed button-row height, so the window wraps both exactly.
     */
    private void applyLayoutSize(int percent) {
        Point size = UiUtils.getScreenSize(this);
        int screenWidth = size.x;
        int screenheight = size.y;
        Logger.logInfo("111 screenWidth=" + screenWidth + ",screenheight=" + screenheight);
        Logger.logInfo("222 screenWidth=" + screenWidth + ",screenheight=" + screenheight);
        int buttonsHeightPx = getResources().getDimensionPixelOffset(R.dimen.layout_size_default_48);
        int viewHeightPx = (screenheight * percent / 100);
        int viewWidthPx = screenWidth * percent / 100;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewgroup_buttons.getLayoutParams();
        layoutParams.width = viewWidthPx;
        layoutParams.height = buttonsHeightPx;
        viewgroup_buttons.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) imgv_preview.getLayoutParams();
        layoutParams.width = viewWidthPx;
        layoutParams.height = (viewHeightPx);
        imgv_preview.setLayoutParams(layoutParams);

        WindowManager.LayoutParams winParams = this.getWindow().getAttributes();
        winParams.height = viewHeightPx + buttonsHeightPx;
        winParams.width = viewWidthPx;
        // Halves the brightness behind the window. dimAmount takes effect only with
        // FLAG_DIM_BEHIND, which is added just below.
        winParams.dimAmount = 0.5f;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(winParams);
    }

    /**
     * An inner class, so getString resolves against the enclosing activity. The activity passed in
     * is used for the dialog, the alive check and showing the result.
     */
    class SearchImageTask extends AsyncTask<File, Void, String> {
        Activity activity;
        WaitingDialog loadingDialog;

        public SearchImageTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(File... files) {
            try {
                String url = PermissionHelper.searchByImage(files[0]);
                Logger.logInfo("url=" + url);

                return url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new WaitingDialog(activity, getString(R.string.hint_waiting), false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Stops once the activity is no longer alive. An empty or null address shows an error
            // toast; otherwise the address opens in CustomToolbarWebUI.
            if (!UiUtils.isActivityAlive(activity)) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (TextUtils.isEmpty(s)) {
                UiUtils.showToast(activity, R.string.error_search_image);
            } else {
                CustomToolbarWebUI.start(activity, "", s);
            }
        }
    }
}
