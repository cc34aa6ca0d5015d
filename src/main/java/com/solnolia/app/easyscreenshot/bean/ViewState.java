/*
 * Maps each loading state to the id of the view that is shown for it.
 */
package com.solnolia.app.easyscreenshot.bean;

import com.solnolia.app.easyscreenshot.R;

public enum ViewState {
    LOADING(R.id.loading), EMPTY(R.id.empty), SUCCESS(R.id.success), ERROR(R.id.error);

    public int viewId;

    ViewState(int value) {
        viewId = value;
    }
}
