/*
 * Butter Knife binding for AboutActivity. The constructor finds the required version text view in
 * the source view and assigns it to the activity; unbind clears it again.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.version_txtv = Utils.findRequiredViewAsType(source, R.id.version_txtv, "field 'version_txtv'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // target is set to null on the first unbind, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version_txtv = null;
  }
}
