/*
 * Keeps the GalleryView that subclass presenters report results to through the package-visible
 * field.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import com.solnolia.app.easyscreenshot.ui.base.Marker;

public abstract class BaseGalleryPresenter implements Marker {
    GalleryView view;

    public BaseGalleryPresenter(GalleryView view) {
        this.view = view;
    }
}
