/*
 * Wires ScreenshotPreviewActivity to its layout. The constructor stores the preview image and the
 * button row in the activity's fields. It sends clicks from the crop, edit, delete, close and more
 * buttons to one onViewClicked handler. The button views are kept in fields so unbind can detach
 * their listeners.
 */
package com.solnolia.app.easyscreenshot.ui.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnolia.app.easyscreenshot.R;

public class ScreenshotPreviewActivity_ViewBinding implements Unbinder {
  private ScreenshotPreviewActivity target;

  private View cropButton;

  private View editButton;

  private View deleteButton;

  private View closeButton;

  private View moreButton;

  public ScreenshotPreviewActivity_ViewBinding(final ScreenshotPreviewActivity target,
      View source) {
    this.target = target;

    View view;
    // These two assignments must happen before the activity's applyLayoutSize runs, because it
    // reads both views' layout params. A missing id or a wrong view type throws here with the
    // quoted field name.
    target.imgv_preview = Utils.findRequiredViewAsType(source, R.id.imgv_preview, "field 'imgv_preview'", ImageView.class);
    target.viewgroup_buttons = Utils.findRequiredViewAsType(source, R.id.viewgroup_buttons, "field 'viewgroup_buttons'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_crop, "method 'onViewClicked'");
    cropButton = view;
    // Each button gets its own debouncing listener. All five call the same handler, which branches
    // on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit, "method 'onViewClicked'");
    editButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onViewClicked'");
    deleteButton = view;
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
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onViewClicked'");
    moreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling the target first makes a second unbind throw. The two view fields and all five
    // listeners are then cleared, so the buttons hold no path back to the activity.
    ScreenshotPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgv_preview = null;
    target.viewgroup_buttons = null;

    cropButton.setOnClickListener(null);
    cropButton = null;
    editButton.setOnClickListener(null);
    editButton = null;
    deleteButton.setOnClickListener(null);
    deleteButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
    moreButton.setOnClickListener(null);
    moreButton = null;
  }
}
