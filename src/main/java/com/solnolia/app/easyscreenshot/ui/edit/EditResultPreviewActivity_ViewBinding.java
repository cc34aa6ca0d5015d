/*
 * Connects EditResultPreviewActivity to its inflated layout. It stores the image view in the
 * activity's field and routes clicks on both buttons to onViewClicked, which tells them apart by
 * id. unbind reverses this.
 */
package com.solnolia.app.easyscreenshot.ui.edit;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class EditResultPreviewActivity_ViewBinding implements Unbinder {
  private EditResultPreviewActivity target;

  private View confirmButton;

  private View closeButton;

  public EditResultPreviewActivity_ViewBinding(final EditResultPreviewActivity target,
      View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws here with the quoted name, so layout mismatches
    // show up at bind time.
    target.imgv_content = Utils.findRequiredViewAsType(source, R.id.imgv_content, "field 'imgv_content'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onViewClicked'");
    confirmButton = view;
    // The debouncing listener drops a click that arrives before the previous one has finished
    // being handled, so a quick double tap on confirm posts one event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onViewClicked'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    EditResultPreviewActivity target = this.target;
    // A second unbind throws. Clearing the field and the listeners leaves no path from the views
    // back to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgv_content = null;

    confirmButton.setOnClickListener(null);
    confirmButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
