package com.solnolia.app.easyscreenshot.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.UiUtils;

/**
 * Base activity: binds ButterKnife views once the layout is set, sets R.id.toolbar as the action
 * bar when the page has a toolbar, and keeps pages with @Subscribe methods registered on the
 * EventBus from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {
    Unbinder unbinder;

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public boolean isActivityAlive() {
        return UiUtils.isActivityAlive(this);
    }

    /**
     * Pages that carry a banner answer true.
     */
    public boolean shouldShowAds() {
        return false;
    }

    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * Read in both onCreate and onDestroy, like BaseFragment's, so an override should return the
     * same value for the activity's whole life.
     */
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public void exit() {
        finish();
    }

    public void closePage() {
        finish();
    }
}
