/*
 * Holds a file together with an int position as one event object, with public fields.
 */
package com.solnolia.app.easyscreenshot.event;

import java.io.File;

public class EventDeleteGalleryFile {
    public File file;
    public int position;

    public EventDeleteGalleryFile(File file, int position) {
        this.file = file;
        this.position = position;
    }
}
