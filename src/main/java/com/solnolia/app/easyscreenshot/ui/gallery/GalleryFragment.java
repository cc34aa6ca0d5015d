package com.solnolia.app.easyscreenshot.ui.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.ViewState;
import com.solnolia.app.easyscreenshot.event.EventDeleteGalleryFile;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.adapter.BaseListAdapter;
import com.solnolia.app.easyscreenshot.ui.base.BaseFragment;
import com.solnolia.app.easyscreenshot.ui.gallery.preview.GalleryPreviewActivity;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;
import com.solnolia.app.easyscreenshot.view.GridSpacingItemDecoration;
import com.solnolia.app.easyscreenshot.view.MyGridLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery tab. It shows the images of the save folder in a grid, newest first, and reloads them
 * whenever the tab comes back. A long press starts selection mode, in which taps toggle items and
 * a small menu offers select all, share and delete.
 */
public class GalleryFragment extends BaseFragment implements GalleryView {
    private static final int SPAN_COUNT = 3;

    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;
    ImageFileListAdapter adapter;
    GalleryPresenter presenter;
    boolean selectionMode = false;
    /**
     * Set by onPause, so that only a resume after a pause reloads; the first resume follows the
     * load in onViewCreated.
     */
    boolean wasPaused = false;

    private final Runnable reloadAction = new Runnable() {
        @Override
        public void run() {
            loadImages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recycler_view.setLayoutManager(new MyGridLayoutManager(getContext(), SPAN_COUNT));
        int spacing = UiUtils.dpToPx(getContext(), 4.0F);
        recycler_view.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT, spacing, spacing, spacing,
                spacing, spacing, spacing));
        adapter = new ImageFileListAdapter(getContext());
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<File>() {
            @Override
            public void onItemClick(View itemView, File file, int position) {
                if (selectionMode) {
                    toggleChecked(position);
                } else {
                    GalleryPreviewActivity.start(getContext(), getFilePaths(), position);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseListAdapter.OnItemClickListener<File>() {
            @Override
            public void onItemClick(View itemView, File file, int position) {
                if (!selectionMode) {
                    selectionMode = true;
                    getActivity().invalidateOptionsMenu();
                }
                toggleChecked(position);
            }
        });
        recycler_view.setAdapter(adapter);
        presenter = new GalleryPresenter(this);
        loadImages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is resumed with its activity too; it reloads once it is shown again.
        if (!isHidden()) {
            updateActionBarTitle();
            if (wasPaused) {
                loadImages();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateActionBarTitle();
            loadImages();
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * The preview deleted a file. Its position is the index in the list the preview was started
     * with, which is this adapter's list. showImages then resets the checks to the new size,
     * rebinds every tile with its new position and shows the empty view after the last one.
     */
    @Subscribe
    public void onEvent(EventDeleteGalleryFile event) {
        Logger.logInfo("position=" + event.position);
        adapter.removeItem(event.position);
        showImages(adapter.getItems());
    }

    @Override
    public boolean check() {
        return isActivityAlive();
    }

    @Override
    public void showImages(List<File> list) {
        adapter.setItems(list);
        if (list.isEmpty()) {
            showEmpty(null, null);
        } else {
            setViewState(ViewState.SUCCESS);
        }
    }

    @Override
    public void showError(Throwable th) {
        showError(0, getString(R.string.gallery_load_failed), th.getMessage(), reloadAction);
    }

    /**
     * Ends selection mode: every check is cleared and the selection menu goes away. Does nothing
     * when not selecting.
     */
    public void finishSelectionMode() {
        if (!selectionMode) {
            return;
        }
        selectionMode = false;
        adapter.clearSelection();
        getActivity().invalidateOptionsMenu();
        updateActionBarTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (selectionMode) {
            inflater.inflate(R.menu.menu_gallery_selection, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                adapter.selectAll();
                updateActionBarTitle();
                return true;
            case R.id.action_share:
                shareSelected();
                return true;
            case R.id.action_delete:
                deleteSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A reload replaces the items and so drops every check; selection mode ends with it.
     */
    private void loadImages() {
        finishSelectionMode();
        setViewState(ViewState.LOADING);
        presenter.loadImages(AppUtils.getSaveFolder());
    }

    private void toggleChecked(int position) {
        adapter.toggleChecked(position);
        updateActionBarTitle();
    }

    private ArrayList<String> getFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : adapter.getItems()) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * One chooser for all checked files.
     */
    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Pair<Integer, File> checked : adapter.getCheckedItems()) {
            uris.add(PermissionHelper.getFileUri(getContext(), checked.second));
        }
        startActivity(Intent.createChooser(PermissionHelper.shareImagesIntent(uris), getString(R.string.share_to)));
    }

    /**
     * Deletes every checked file, then reloads the folder, which also ends selection mode.
     */
    private void deleteSelected() {
        for (Pair<Integer, File> checked : adapter.getCheckedItems()) {
            Logger.logInfo("delete " + checked.second + ": " + checked.second.delete());
        }
        loadImages();
    }

    /**
     * This assumes the host is MainActivity with a support action bar, like SettingFragment.
     * While selecting, the title counts the checked items.
     */
    private void updateActionBarTitle() {
        MainActivity activity = (MainActivity) getActivity();
        ActionBar actionbar = activity.getSupportActionBar();
        if (selectionMode) {
            actionbar.setTitle(getString(R.string.gallery_selected_count, adapter.getCheckedCount()));
        } else {
            actionbar.setTitle(getString(R.string.tab_title_gallery));
        }
    }
}
