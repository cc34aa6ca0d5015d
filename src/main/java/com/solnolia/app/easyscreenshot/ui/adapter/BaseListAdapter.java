/*
 * Keeps the item list behind a RecyclerView adapter, together with the context and a layout
 * inflater taken from the constructor. Subclasses create and bind the view holders. setItems
 * replaces the list and redraws every row, removeItem deletes one row with its own notification,
 * and a null list is counted as zero rows.
 */
package com.solnolia.app.easyscreenshot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<S, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    Context context;
    private LayoutInflater inflater;
    /**
     * 这是保存列表数据的地方
     */
    private List<S> items = new ArrayList<>();

    /**
     * Stores the caller's list reference itself, not a copy. Passing null is allowed: getItemCount
     * then reports 0 and removeItem ignores every call.
     */
    public void setItems(List<S> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public List<S> getItems() {
        return items;
    }

    /**
     * Out-of-range positions are silently ignored. Example: with 3 items, position 3 fails the
     * check 3 > 2 and nothing is removed.
     */
    public void removeItem(int position) {
        if (getItems() == null || position < 0 || position > getItems().size() - 1)
            return;
        getItems().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        if (getItems() == null) {
            return 0;
        } else {
            return getItems().size();
        }
    }
}
