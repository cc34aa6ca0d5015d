/*
 * Assigns the activity's viewpager field from the content view by id and requires a ViewPager
 * there. unbind clears the field, and a second unbind throws IllegalStateException.
 */
package com.solnolia.app.easyscreenshot.ui.gallery.preview;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class GalleryPreviewActivity_ViewBinding implements Unbinder {
    private GalleryPreviewActivity target;

    public GalleryPreviewActivity_ViewBinding(GalleryPreviewActivity target, View source) {
        this.target = target;
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        GalleryPreviewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled first so the check above catches a repeat call.
        this.target = null;
        target.viewpager = null;
    }
}
