/*
 * Holds typed references to the views of the R.layout.layout_function_volume tree: a LinearLayout
 * root with a cancel image button, two buttons, an image, a seek bar and a text view. Both inflate
 * overloads inflate the layout and pass its root to bind, which can also be called on a root
 * inflated elsewhere. bind looks up every child before constructing anything, so an instance
 * exists only when all six were found.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionVolumeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnSaveAll;

  @NonNull
  public final ImageView imgFunctionVolume;

  @NonNull
  public final SeekBar seekFunctionVolume;

  @NonNull
  public final TextView txtFunctionVolume;

  private LayoutFunctionVolumeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnSave, @NonNull Button btnSaveAll,
      @NonNull ImageView imgFunctionVolume, @NonNull SeekBar seekFunctionVolume,
      @NonNull TextView txtFunctionVolume) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnSaveAll = btnSaveAll;
    this.imgFunctionVolume = imgFunctionVolume;
    this.seekFunctionVolume = seekFunctionVolume;
    this.txtFunctionVolume = txtFunctionVolume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is attached nowhere and gets no layout params from a
   * container.
   */
  @NonNull
  public static LayoutFunctionVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. A parent, if given, only supplies layout params here,
    // and attaching is left to the addView below.
    View root = inflater.inflate(R.layout.layout_function_volume, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionVolumeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search, so breaking out leaves it holding the first id not found,
    // in the order btn_cancel to txt_function_volume.
    missingId: {
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_save_all;
      Button btnSaveAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAll == null) {
        break missingId;
      }

      id = R.id.img_function_volume;
      ImageView imgFunctionVolume = ViewBindings.findChildViewById(rootView, id);
      if (imgFunctionVolume == null) {
        break missingId;
      }

      id = R.id.seek_function_volume;
      SeekBar seekFunctionVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekFunctionVolume == null) {
        break missingId;
      }

      id = R.id.txt_function_volume;
      TextView txtFunctionVolume = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionVolume == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other class throws ClassCastException
      // here rather than the missing-view error.
      return new LayoutFunctionVolumeBinding((LinearLayout) rootView, btnCancel, btnSave,
          btnSaveAll, imgFunctionVolume, seekFunctionVolume, txtFunctionVolume);
    }
    // Resolves the numeric id to its resource name for the message; for example, if only
    // seek_function_volume is absent, the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
