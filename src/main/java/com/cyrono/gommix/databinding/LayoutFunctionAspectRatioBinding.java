/*
 * Binds three views of the layout_function_aspect_ratio layout, a cancel ImageButton, a save
 * Button and a RecyclerView, to public fields. Both inflate methods end in bind, which either
 * returns a binding with all three views or throws naming the first missing ID.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionAspectRatioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final RecyclerView recyclerViewAspectRatio;

  private LayoutFunctionAspectRatioBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnSave,
      @NonNull RecyclerView recyclerViewAspectRatio) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.recyclerViewAspectRatio = recyclerViewAspectRatio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionAspectRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionAspectRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached here, so only the explicit addView decides
    // attachment; a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.layout_function_aspect_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionAspectRatioBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Lookups run in the order btn_cancel, btn_save, recyclerView_aspect_ratio, and the first null
    // one breaks out with id still set to it, so only that ID is reported.
    missingId: {
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      // The local is typed Button, so a view of an unrelated class under this ID throws
      // ClassCastException here rather than giving a null result.
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.recyclerView_aspect_ratio;
      RecyclerView recyclerViewAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAspectRatio == null) {
        break missingId;
      }

      // Built only once all three views were found; rootView itself must be a LinearLayout for the
      // cast.
      return new LayoutFunctionAspectRatioBinding((LinearLayout) rootView, btnCancel, btnSave,
          recyclerViewAspectRatio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
