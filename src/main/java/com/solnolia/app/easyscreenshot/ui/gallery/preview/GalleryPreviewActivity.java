/*
 * Pages through a list of image paths, one GalleryPreviewFragment per page, with the title showing
 * position/total. The path list comes from the starting Intent and is the same List object the
 * PreviewPagerAdapter holds. Removing a path in deleteFile therefore changes both before
 * updateFiles rebuilds the pages. Menu actions apply to the page at viewpager.getCurrentItem():
 * crop, edit and share start intents that PermissionHelper builds for the file's Uri, and info
 * opens a dialog. Delete asks for confirmation, removes the file, posts an EventDeleteGalleryFile
 * and closes the screen once no path is left.
 */
package com.solnolia.app.easyscreenshot.ui.gallery.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.event.EventDeleteGalleryFile;
import com.solnolia.app.easyscreenshot.ui.base.BaseBackableToolbarActivity;
import com.solnolia.app.easyscreenshot.ui.edit.ScreenshotPreviewActivity;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GalleryPreviewActivity extends BaseBackableToolbarActivity {
    /**
     * Formats the modification time in the info dialog as year/month/day hour:minute in the
     * default locale; every call of the static showFileInfo shares this one instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    List<String> filePaths;
    PreviewPagerAdapter pagerAdapter;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    int startPosition;

    /**
     * Stores the paths and start index under the keys that onCreate reads back; pos should be a
     * valid index into filePaths.
     */
    public static void start(Context context, ArrayList<String> filePaths, int pos) {
        Intent intent = new Intent(context, GalleryPreviewActivity.class);
        intent.putStringArrayListExtra("BUNDLE_KEY_FILE_LIST", filePaths);
        intent.putExtra("BUNDLE_KEY_POS", pos);
        context.startActivity(intent);
    }

    private void updateTitle(int position) {
        int total = pagerAdapter.getCount();
        // position is 0-based, so page 0 of 5 shows 1/5.
        getSupportActionBar().setTitle((position + 1) + "/" + total);
    }

    public static void showFileInfo(Activity activity, File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_file_info, null);
        builder.setView(dialogView);
        TextView tv_size = dialogView.findViewById(R.id.tv_size);
        TextView tv_path = dialogView.findViewById(R.id.tv_path);
        TextView tv_date = dialogView.findViewById(R.id.tv_date);
        tv_path.setText(file.getAbsolutePath());
        // The size text comes from ScreenshotPreviewActivity.formatFileSize applied to the byte
        // length.
        tv_size.setText(ScreenshotPreviewActivity.formatFileSize(file.length()));
        tv_date.setText(dateFormat.format(file.lastModified()));
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    private void deleteFile(File file, int pos) {
        Logger.logInfo("pos=" + pos);
        // When the delete fails nothing changes on screen; the list, the pager and the title keep
        // the file.
        if (file.delete()) {
            // filePaths is also the adapter's list, so this removal already shrinks it;
            // updateFiles then makes the pager recount and rebuild its pages.
            this.filePaths.remove(pos);
            this.pagerAdapter.updateFiles(this.filePaths);
            // The index stays the same unless the last page was removed. With 3 paths, deleting
            // index 2 leaves 2 and moves to 1, while deleting index 0 stays on 0, now the next
            // file. Deleting the only path gives -1, and the title reads 0/0 until finish.
            int newPos = pos >= this.filePaths.size() ? this.filePaths.size() - 1 : pos;
            this.viewpager.setCurrentItem(newPos);
            // Staying on the same index selects no new page, so the total is refreshed here.
            updateTitle(newPos);
            // The event carries the file and the index it had in this list before removal.
            EventBus.getDefault().post(new EventDeleteGalleryFile(file, pos));
            UiUtils.showToast(getActivityContext(), R.string.item_deleted);
            // With the last file gone there is no page left to act on.
            if (this.filePaths.isEmpty()) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_preview);
        // The same list object is later handed to the adapter and edited by deleteFile.
        this.filePaths = getIntent().getStringArrayListExtra("BUNDLE_KEY_FILE_LIST");
        // Defaults to the first page when no position was passed.
        this.startPosition = getIntent().getIntExtra("BUNDLE_KEY_POS", 0);
        this.pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), this.filePaths);
        this.viewpager.setAdapter(this.pagerAdapter);
        // Only onPageSelected acts; it calls updateTitle with its position.
        this.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.viewpager.setCurrentItem(this.startPosition);
        // Called directly because selecting page 0, already current after setAdapter, triggers no
        // onPageSelected.
        updateTitle(this.startPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String filePath;
        switch (item.getItemId()) {
            case R.id.action_crop:
                // Each file action reads the path of the page now showing.
                filePath = this.filePaths.get(this.viewpager.getCurrentItem());
                startActivity(PermissionHelper.cropImageIntent(PermissionHelper.getFileUri(this, new File(filePath))));
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
            case R.id.action_edit:
                filePath = this.filePaths.get(this.viewpager.getCurrentItem());
                startActivity(PermissionHelper.editImageIntent(PermissionHelper.getFileUri(this, new File(filePath))));
                break;
            case R.id.action_info:
                showFileInfo(this, new File(this.filePaths.get(this.viewpager.getCurrentItem())));
                break;
            case R.id.action_share:
                filePath = this.filePaths.get(this.viewpager.getCurrentItem());
                // The chooser lets the user pick the target app, with share_to as its title.
                startActivity(Intent.createChooser(PermissionHelper.shareImageIntent(PermissionHelper.getFileUri(this, new File(filePath))), getString(R.string.share_to)));
                break;
        }
        // The superclass supplies the return value for every item, including the ones handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        // The index and file are captured when the dialog opens, so OK deletes that file even if
        // the page has changed since.
        final int currentPos = this.viewpager.getCurrentItem();
        final File file = new File(this.filePaths.get(currentPos));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_item);
        builder.setMessage(String.format(getString(R.string.delete_item_confirm), file.getAbsolutePath()));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(file, currentPos);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Starts as the activity's filePaths list; a null list counts as zero pages.
         */
        List<String> files;

        public PreviewPagerAdapter(FragmentManager manager, List<String> files) {
            super(manager);
            this.files = files;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its path alone; FragmentStatePagerAdapter may destroy and
            // re-create pages as the user swipes.
            return GalleryPreviewFragment.newInstance(this.files.get(position));
        }

        @Override
        public int getCount() {
            return this.files != null ? this.files.size() : 0;
        }

        // Always report the item as changed so pages are rebuilt after a deletion
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Replaces the backing list and calls notifyDataSetChanged().
         */
        public void updateFiles(List<String> files) {
            this.files = files;
            notifyDataSetChanged();
        }
    }
}
