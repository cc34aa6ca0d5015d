/*
 * An event object with no data; only its type carries meaning.
 */
package com.solnolia.app.easyscreenshot.event;

public class EventScreenshotOver {
    public EventScreenshotOver() {
    }
}
