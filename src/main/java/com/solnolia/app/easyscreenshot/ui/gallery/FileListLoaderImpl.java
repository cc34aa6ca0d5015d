/*
 * Lists a directory's JPEG and PNG files, newest first, and delivers them through a
 * ResultCallback. loadImages runs listImages inside a Runnable given to
 * BackgroundExecutor.execute. When that finishes, it posts a second Runnable to MainHandler that
 * calls the callback, so the scan and the callback run in separate hand-offs. A null callback
 * means the result is dropped.
 */
package com.solnolia.app.easyscreenshot.ui.gallery;

import com.solnolia.app.easyscreenshot.util.BackgroundExecutor;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.util.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListLoaderImpl implements FileListLoader {
    @Override
    public void loadImages(final File dir, final ResultCallback<List<File>> callback) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final List<File> list = listImages(dir);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (list != null) {
                                callback.onSuccess(list);
                            } else {
                                callback.onError(new Exception("Fail to get images."));
                            }
                        }
                    }
                });
            }
        });
    }

    private List<File> listImages(File dir) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when dir is not a readable directory; the list then stays empty
        // instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Lowercasing makes the match case-insensitive, so a name like Shot.PNG is kept.
                String lowerName = file.getName().toLowerCase();
                if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png")) {
                    list.add(file);
                }
            }
        }
        // Newest first
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Example: lhs modified at 100 and rhs at 200 gives 100, so 1 is returned and lhs
                // sorts after the newer rhs; the long difference is reduced to its sign instead of
                // being cast to int.
                long result = rhs.lastModified() - lhs.lastModified();
                return result > 0 ? 1 : result < 0 ? -1 : 0;
            }
        });
        return list;
    }
}
