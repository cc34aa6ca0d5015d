/*
 * Binds the countdown holder's switch, intro text and clickable area from its item view, casting
 * the first two to their widget types, and sets all three to null on unbind.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class FeatureRecyclerAdapter$VHCountDownSwitchSetting_ViewBinding implements Unbinder {
  private FeatureRecyclerAdapter.VHCountDownSwitchSetting target;

  public FeatureRecyclerAdapter$VHCountDownSwitchSetting_ViewBinding(
      FeatureRecyclerAdapter.VHCountDownSwitchSetting target, View source) {
    this.target = target;

    // This typed lookup throws if the id is missing or the view found is not a Switch, so the
    // field is never left null or wrongly typed.
    target.switch_countdown = Utils.findRequiredViewAsType(source, R.id.switch_countdown, "field 'switch_countdown'", Switch.class);
    target.txtv_intro = Utils.findRequiredViewAsType(source, R.id.txtv_intro, "field 'txtv_intro'", TextView.class);
    target.click_view_center = Utils.findRequiredView(source, R.id.click_view_center, "field 'click_view_center'");
  }

  @Override
  public void unbind() {
    FeatureRecyclerAdapter.VHCountDownSwitchSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind sees null and throws instead of
    // clearing twice.
    this.target = null;

    target.switch_countdown = null;
    target.txtv_intro = null;
    target.click_view_center = null;
  }
}
