/*
 * Binds the single clickable view of the other-settings holder and clears it on unbind.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class FeatureRecyclerAdapter$VHOtherSettings_ViewBinding implements Unbinder {
  private FeatureRecyclerAdapter.VHOtherSettings target;

  public FeatureRecyclerAdapter$VHOtherSettings_ViewBinding(
      FeatureRecyclerAdapter.VHOtherSettings target, View source) {
    this.target = target;

    // Throws if the item layout has no view with this id, so the field is set once construction
    // completes.
    target.click_view_center = Utils.findRequiredView(source, R.id.click_view_center, "field 'click_view_center'");
  }

  @Override
  public void unbind() {
    FeatureRecyclerAdapter.VHOtherSettings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A repeated unbind finds null here and throws.
    this.target = null;

    target.click_view_center = null;
  }
}
