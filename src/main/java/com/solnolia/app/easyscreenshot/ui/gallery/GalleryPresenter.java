/*
 * Asks a FileListLoaderImpl for a directory's images and forwards either the list or the error to
 * the GalleryView, each only when view.check() returns true.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import com.solnolia.app.easyscreenshot.util.ResultCallback;

import java.io.File;
import java.util.List;

public class GalleryPresenter extends BaseGalleryPresenter {
    /**
     * Package-visible and non-final, so it can be replaced by another FileListLoader.
     */
    FileListLoader loader = new FileListLoaderImpl();

    public GalleryPresenter(GalleryView view) {
        super(view);
    }

    public void loadImages(File directory) {
        this.loader.loadImages(directory, new ResultCallback<List<File>>() {
            @Override
            public void onSuccess(List<File> files) {
                if (view.check()) {
                    view.showImages(files);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (view.check()) {
                    view.showError(t);
                }
            }
        });
    }
}
