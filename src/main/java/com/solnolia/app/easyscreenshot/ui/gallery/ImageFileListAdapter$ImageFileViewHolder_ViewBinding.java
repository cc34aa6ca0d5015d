/*
 * Looks up the holder's two ImageViews in the inflated item view by id and assigns them to its
 * fields. findRequiredViewAsType fails when a view is missing or of another type. unbind nulls
 * both fields again.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class ImageFileListAdapter$ImageFileViewHolder_ViewBinding implements Unbinder {
    private ImageFileListAdapter.ImageFileViewHolder target;

    public ImageFileListAdapter$ImageFileViewHolder_ViewBinding(ImageFileListAdapter.ImageFileViewHolder target, View source) {
        this.target = target;
        target.imgv_content = Utils.findRequiredViewAsType(source, R.id.imgv_content, "field 'imgv_content'", ImageView.class);
        target.imgv_checked = Utils.findRequiredViewAsType(source, R.id.imgv_checked, "field 'imgv_checked'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImageFileListAdapter.ImageFileViewHolder target = this.target;
        // A second unbind throws, since target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled before the fields so any later call hits the check above.
        this.target = null;
        target.imgv_content = null;
        target.imgv_checked = null;
    }
}
