/*
 * Holds a file and a URI together as one event object; both fields are public and can be changed.
 */
package com.solnolia.app.easyscreenshot.event;

import android.net.Uri;

import java.io.File;

public class EventCropOK {
    public File file;

    public EventCropOK(File file, Uri uri) {
        this.file = file;
        this.uri = uri;
    }

    public Uri uri;
}
