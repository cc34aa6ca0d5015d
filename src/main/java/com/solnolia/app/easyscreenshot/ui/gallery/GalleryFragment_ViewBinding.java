/*
 * Building writes the fragment's recycler_view and keeps the fragment so unbind can clear that
 * field later; a layout without R.id.recycler_view makes ButterKnife throw here.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

/**
 * Binds recycler_view from the fragment's view onto the fragment.
 */
public class GalleryFragment_ViewBinding implements Unbinder {
    private GalleryFragment target;

    public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
        this.target = target;
        target.recycler_view = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler_view'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GalleryFragment target = this.target;
        // Unbinding nulls target, so a second unbind lands here and throws; the owner must unbind
        // only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.recycler_view = null;
    }
}
