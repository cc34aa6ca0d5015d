/*
 * Assigns the fragment's imgv_content from its view by id and requires an ImageView there. unbind
 * clears it and throws IllegalStateException if it is already cleared.
 */
package com.solnolia.app.easyscreenshot.ui.gallery.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class GalleryPreviewFragment_ViewBinding implements Unbinder {
    private GalleryPreviewFragment target;

    public GalleryPreviewFragment_ViewBinding(GalleryPreviewFragment target, View source) {
        this.target = target;
        target.imgv_content = Utils.findRequiredViewAsType(source, R.id.imgv_content, "field 'imgv_content'", ImageView.class);
    }

    @Override
    public void unbind() {
        GalleryPreviewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes a repeat unbind fail the check above instead of passing
        // silently.
        this.target = null;
        target.imgv_content = null;
    }
}
