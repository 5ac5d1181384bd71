/*
 * Binds the four child views of R.layout.layout_function_speed, under a LinearLayout root, to
 * typed final fields. inflate creates the tree and passes its root to bind. bind looks up each id
 * in order and builds the binding only if all four exist, otherwise throwing a
 * NullPointerException naming the first missing id.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionSpeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final SeekBar seekFunctionSpeed;

  @NonNull
  public final TextView txtFunctionSpeed;

  private LayoutFunctionSpeedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnSave,
      @NonNull SeekBar seekFunctionSpeed, @NonNull TextView txtFunctionSpeed) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.seekFunctionSpeed = seekFunctionSpeed;
    this.txtFunctionSpeed = txtFunctionSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, reaches bind; a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_function_speed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionSpeedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        // With btn_cancel absent, id still holds R.id.btn_cancel, so the message names it and
        // btn_save, seek_function_speed and txt_function_speed are not looked up.
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.seek_function_speed;
      SeekBar seekFunctionSpeed = ViewBindings.findChildViewById(rootView, id);
      if (seekFunctionSpeed == null) {
        break missingId;
      }

      id = R.id.txt_function_speed;
      TextView txtFunctionSpeed = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionSpeed == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException after the lookups
      // pass.
      return new LayoutFunctionSpeedBinding((LinearLayout) rootView, btnCancel, btnSave,
          seekFunctionSpeed, txtFunctionSpeed);
    }
    // The message carries the resource name of the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
