/*
 * Connects the float-window holder to its switch and its clickable centre view. Both are found by
 * id in the item view when the binding is built, and both references are dropped when it is
 * unbound.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class FeatureRecyclerAdapter$VHFloatWindowSetting_ViewBinding implements Unbinder {
  private FeatureRecyclerAdapter.VHFloatWindowSetting target;

  public FeatureRecyclerAdapter$VHFloatWindowSetting_ViewBinding(
      FeatureRecyclerAdapter.VHFloatWindowSetting target, View source) {
    this.target = target;

    // Fails with an exception if the view is absent or is not a Switch.
    target.switch_floatwindow_screenshot = Utils.findRequiredViewAsType(source, R.id.switch_floatwindow_screenshot, "field 'switch_floatwindow_screenshot'", Switch.class);
    target.click_view_center = Utils.findRequiredView(source, R.id.click_view_center, "field 'click_view_center'");
  }

  @Override
  public void unbind() {
    FeatureRecyclerAdapter.VHFloatWindowSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder no longer references its item views.
    target.switch_floatwindow_screenshot = null;
    target.click_view_center = null;
  }
}
