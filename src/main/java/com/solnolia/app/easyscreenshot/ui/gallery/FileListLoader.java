/*
 * Contract for listing a directory's images and returning them through a ResultCallback.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import com.solnolia.app.easyscreenshot.util.ResultCallback;

import java.io.File;
import java.util.List;

public interface FileListLoader {
    void loadImages(File file, ResultCallback<List<File>> resultCallback);
}
