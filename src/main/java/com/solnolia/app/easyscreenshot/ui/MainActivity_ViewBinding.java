/*
 * Connects MainActivity to its layout by finding the required bottom navigation view in the source
 * view and storing it in the activity's field. unbind clears that field.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnolia.app.easyscreenshot.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // The target is nulled on the first unbind, so a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bottomNavigationView = null;
    }
}
