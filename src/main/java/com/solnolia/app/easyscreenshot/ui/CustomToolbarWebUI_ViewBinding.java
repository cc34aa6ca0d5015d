/*
 * Butter Knife binding for CustomToolbarWebUI. It finds the toolbar and WebView and assigns them
 * to the activity, and wires the back and close buttons to the activity's onClick through
 * debouncing listeners. The button views are kept so unbind can remove their listeners. unbind
 * also sets the activity's fields to null and throws if called a second time.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class CustomToolbarWebUI_ViewBinding implements Unbinder {
  private CustomToolbarWebUI target;

  private View backButtonView;

  private View closeButtonView;

  public CustomToolbarWebUI_ViewBinding(final CustomToolbarWebUI target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    backButtonView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a burst
    // of taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClick'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CustomToolbarWebUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.webview = null;

    // Removing the listeners stops the anonymous classes from keeping the activity reachable
    // through the button views.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
