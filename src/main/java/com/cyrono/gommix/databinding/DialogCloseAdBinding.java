/*
 * Gives typed access to the views of the dialog_close_ad layout: cancel and confirm buttons, an ad
 * frame, a LinearLayout and the root FrameLayout itself. inflate builds the layout and passes the
 * new tree to bind, which looks up four children by id and throws if any is absent. The root needs
 * no lookup, because bind takes it from the view it was given.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class DialogCloseAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final FrameLayout frameAdClose;

  /**
   * Refers to the same object as rootView, because bind fills both from the one view it receives.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final LinearLayout viewFrame;

  private DialogCloseAdBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull FrameLayout frameAdClose, @NonNull FrameLayout root,
      @NonNull LinearLayout viewFrame) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.frameAdClose = frameAdClose;
    this.root = root;
    this.viewFrame = viewFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCloseAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCloseAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; with attachToParent true, parent must be non-null for the addView
    // that follows.
    View root = inflater.inflate(R.layout.dialog_close_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCloseAdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.frame_ad_close;
      FrameLayout frameAdClose = ViewBindings.findChildViewById(rootView, id);
      if (frameAdClose == null) {
        break missingId;
      }

      // No id lookup happens here, so the root is never reported as missing; a non-FrameLayout
      // root fails with ClassCastException.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.view_frame;
      LinearLayout viewFrame = ViewBindings.findChildViewById(rootView, id);
      if (viewFrame == null) {
        break missingId;
      }

      // Passes the same view as both rootView and root, and runs only when all four lookups
      // succeeded.
      return new DialogCloseAdBinding((FrameLayout) rootView, btnCancel, btnConfirm, frameAdClose,
          root, viewFrame);
    }
    // Example: if both buttons and the ad frame are found but view_frame is not, id holds
    // R.id.view_frame here, and the exception names it in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
