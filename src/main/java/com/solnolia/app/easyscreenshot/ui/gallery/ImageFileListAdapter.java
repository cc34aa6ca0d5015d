/*
 * Shows image files in a RecyclerView, each cell loaded by Glide with an overlay marking whether
 * it is selected. Selection lives in checkedList, one Boolean per item at the same index, rebuilt
 * all false by setItems. The toggle, fill and count methods read or change it; those that change
 * it call notifyDataSetChanged so every bound cell redraws its mark. Taps and long taps on a cell
 * go to the listener set for each, with the cell's file and position.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.adapter.BaseListAdapter;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageFileListAdapter extends BaseListAdapter<File, ImageFileListAdapter.ImageFileViewHolder> {
    /**
     * Parallel to getItems(): index i tells whether item i is selected. setItems must run before
     * any per-position call, or the index is out of range.
     */
    List<Boolean> checkedList = new ArrayList<>();
    OnItemClickListener clickListener;
    OnItemClickListener longClickListener;

    public ImageFileListAdapter(Context context) {
        super(context);
    }

    private boolean isChecked(int position) {
        return checkedList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void toggleChecked(int position) {
        // Throws IndexOutOfBoundsException when position is outside the current item list.
        boolean isChecked = checkedList.get(position);
        checkedList.set(position, !isChecked);
        notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean enabled) {
    }

    public void uncheckAll() {
        Collections.fill(checkedList, false);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        Logger.logInfo("checkedList.size=" + UiUtils.describeList(checkedList));
        Collections.fill(checkedList, false);
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        int total = 0;
        // Counts the true entries; with no items set the count is 0.
        for (Boolean checked : checkedList) {
            if (checked) {
                total++;
            }
        }
        return total;
    }

    public List<Pair<Integer, File>> getCheckedItems() {
        List<Pair<Integer, File>> checked = new ArrayList<>();
        // Pairs keep each selected item's index with its file, in ascending index order; checks at
        // 0 and 3 give (0, file0) and (3, file3).
        for (int i = 0; i < checkedList.size(); i++) {
            if (checkedList.get(i)) {
                checked.add(new Pair<>(i, getItems().get(i)));
            }
        }
        return checked;
    }

    public void selectAll() {
        Logger.logInfo("checkedList.size=" + UiUtils.describeList(checkedList));
        Collections.fill(checkedList, true);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ImageFileViewHolder holder, final int position) {
        final File file = getItems().get(position);
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(file);
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        // Path plus modification time as cache key, so an edited file is reloaded
        requestBuilder.signature(new ObjectKey(file + "_" + file.lastModified())).centerCrop().into(holder.imgv_content);
        boolean checked = isChecked(position);
        // GONE hides the mark entirely, so a toggle or fill shows up only through the rebind that
        // notifyDataSetChanged causes.
        holder.imgv_checked.setVisibility(checked ? View.VISIBLE : View.GONE);
        // The listeners capture this bind's file and position; a later bind of the same holder
        // replaces them.
        holder.imgv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView, file, position);
                }
            }
        });
        holder.imgv_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemClick(holder.itemView, file, position);
                }
                // Returning true consumes the long press even with no listener set, so no plain
                // click follows it.
                return true;
            }
        });
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public ImageFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so the RecyclerView adds the inflated item itself.
        return new ImageFileViewHolder(getInflater().inflate(R.layout.item_image_file, viewGroup, false));
    }

    @Override
    public void setItems(List<File> items) {
        super.setItems(items);
        Logger.logInfo("setDataAndRefresh");
        // A fresh list sized to the new items, all false, so any earlier selection is dropped;
        // items must not be null.
        checkedList = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            checkedList.add(false);
        }
    }

    class ImageFileViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgv_checked)
        ImageView imgv_checked;
        @BindView(R.id.imgv_content)
        ImageView imgv_content;

        public ImageFileViewHolder(View view) {
            super(view);
            // Assigns imgv_checked and imgv_content from the item view by their ids.
            ButterKnife.bind(this, view);
        }
    }
}
