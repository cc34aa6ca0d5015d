/*
 * Fills the two view fields of an ad-setting holder from its item view and clears them again on
 * unbind. The constructor does every lookup at once, and unbind may run only once.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class FeatureRecyclerAdapter$VHAdSetting_ViewBinding implements Unbinder {
  private FeatureRecyclerAdapter.VHAdSetting target;

  public FeatureRecyclerAdapter$VHAdSetting_ViewBinding(FeatureRecyclerAdapter.VHAdSetting target,
      View source) {
    this.target = target;

    // The lookup throws if the item layout lacks this id, so the holder's layout must contain both
    // views.
    target.click_view_center = Utils.findRequiredView(source, R.id.click_view_center, "field 'click_view_center'");
    target.btn_card_more_setting = Utils.findRequiredView(source, R.id.btn_card_more_setting, "field 'btn_card_more_setting'");
  }

  @Override
  public void unbind() {
    FeatureRecyclerAdapter.VHAdSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind finds null and throws.
    this.target = null;

    target.click_view_center = null;
    target.btn_card_more_setting = null;
  }
}
