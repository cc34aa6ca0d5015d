/*
 * Receives a single value of type T.
 */
package com.solnolia.app.easyscreenshot.util;

public interface ValueCallback<T> {
    void onValue(T value);
}
