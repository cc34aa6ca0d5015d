/*
 * Switches a component on or off.
 */
package com.solnolia.app.easyscreenshot.util;

public interface Toggleable {
    void enable();

    void disable();
}
