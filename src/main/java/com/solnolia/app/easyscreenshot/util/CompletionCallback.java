/*
 * Reports completion with no value, or an error with its cause.
 */
package com.solnolia.app.easyscreenshot.util;

public interface CompletionCallback<T> {

    void onComplete();

    void onError(Throwable t);

}
