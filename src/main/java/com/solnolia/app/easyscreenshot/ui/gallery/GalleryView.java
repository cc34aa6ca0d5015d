/*
 * Receives the gallery's results: the image files to show, or the error that stopped loading.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import com.solnolia.app.easyscreenshot.ui.base.Condition;

import java.io.File;
import java.util.List;

public interface GalleryView extends Condition {
    void showError(Throwable th);

    void showImages(List<File> list);
}
