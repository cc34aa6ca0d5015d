/*
 * Looks up the notification-toolbar holder's switch and clickable view once, when constructed, and
 * releases both on unbind. Calling unbind a second time throws.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class FeatureRecyclerAdapter$VHNotificationToolbarSetting_ViewBinding implements Unbinder {
  private FeatureRecyclerAdapter.VHNotificationToolbarSetting target;

  public FeatureRecyclerAdapter$VHNotificationToolbarSetting_ViewBinding(
      FeatureRecyclerAdapter.VHNotificationToolbarSetting target, View source) {
    this.target = target;

    // A missing id or a view of another type makes this lookup throw rather than leave the field
    // null.
    target.switch_notification_toolbar = Utils.findRequiredViewAsType(source, R.id.switch_notification_toolbar, "field 'switch_notification_toolbar'", Switch.class);
    target.click_view_center = Utils.findRequiredView(source, R.id.click_view_center, "field 'click_view_center'");
  }

  @Override
  public void unbind() {
    FeatureRecyclerAdapter.VHNotificationToolbarSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the holder's bindItem would fail on its first field access.
    target.switch_notification_toolbar = null;
    target.click_view_center = null;
  }
}
