/*
 * Delivers either a result of type T or the Throwable that prevented it.
 */
package com.solnolia.app.easyscreenshot.util;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(Throwable t);
}
