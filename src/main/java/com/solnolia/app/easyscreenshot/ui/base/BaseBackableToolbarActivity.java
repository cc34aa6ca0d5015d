/*
 * Turns on the up arrow once the layout has set the toolbar, and routes a press on it to the back
 * action.
 */
package com.solnolia.app.easyscreenshot.ui.base;

import android.view.MenuItem;

/**
 * A toolbar page whose up button goes back.
 */
public class BaseBackableToolbarActivity extends BaseToolbarActivity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The action bar is null when the layout set no toolbar, so the arrow is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handled here, so the press does not reach the default menu handling.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
