/*
 * Binds the layout_function_edit_pip layout to eleven typed child views: cancel, delete and save
 * buttons, a volume ImageView, SeekBar and TextView, a RecyclerView found by recyclerView_swap, a
 * TrimView for the track with current and duration TextViews, and a txt_info TextView. inflate
 * builds the tree and passes its root to bind, which finds each view by ID in a fixed order and
 * either constructs the binding or throws naming the first missing ID.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.functions.trimmer.TrimView;

/**
 * Only bind calls the private constructor, so every instance holds eleven non-null views.
 */
public final class LayoutFunctionEditPipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ImageView imgFunctionVolumePip;

  @NonNull
  public final RecyclerView recyclerViewSwap;

  @NonNull
  public final SeekBar seekFunctionVolumePip;

  @NonNull
  public final TrimView trimFunctionPipTrack;

  @NonNull
  public final TextView txtFunctionPipTrackCurrent;

  @NonNull
  public final TextView txtFunctionPipTrackDuration;

  @NonNull
  public final TextView txtFunctionVolumePip;

  @NonNull
  public final TextView txtInfo;

  private LayoutFunctionEditPipBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnDelete, @NonNull Button btnSave,
      @NonNull ImageView imgFunctionVolumePip, @NonNull RecyclerView recyclerViewSwap,
      @NonNull SeekBar seekFunctionVolumePip, @NonNull TrimView trimFunctionPipTrack,
      @NonNull TextView txtFunctionPipTrackCurrent, @NonNull TextView txtFunctionPipTrackDuration,
      @NonNull TextView txtFunctionVolumePip, @NonNull TextView txtInfo) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDelete = btnDelete;
    this.btnSave = btnSave;
    this.imgFunctionVolumePip = imgFunctionVolumePip;
    this.recyclerViewSwap = recyclerViewSwap;
    this.seekFunctionVolumePip = seekFunctionVolumePip;
    this.trimFunctionPipTrack = trimFunctionPipTrack;
    this.txtFunctionPipTrackCurrent = txtFunctionPipTrackCurrent;
    this.txtFunctionPipTrackDuration = txtFunctionPipTrackDuration;
    this.txtFunctionVolumePip = txtFunctionVolumePip;
    this.txtInfo = txtInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionEditPipBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout parameters and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionEditPipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attachment happens only through the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_function_edit_pip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionEditPipBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Lookups follow the order of the fields; at each break id still holds the ID just searched
    // for, so with, say, both txt_function_volume_pip and txt_info missing, only
    // txt_function_volume_pip is named.
    missingId: {
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.img_function_volume_pip;
      ImageView imgFunctionVolumePip = ViewBindings.findChildViewById(rootView, id);
      if (imgFunctionVolumePip == null) {
        break missingId;
      }

      id = R.id.recyclerView_swap;
      RecyclerView recyclerViewSwap = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSwap == null) {
        break missingId;
      }

      id = R.id.seek_function_volume_pip;
      SeekBar seekFunctionVolumePip = ViewBindings.findChildViewById(rootView, id);
      if (seekFunctionVolumePip == null) {
        break missingId;
      }

      id = R.id.trim_function_pip_track;
      // The result is assigned to a TrimView local, so a view of another class under this ID
      // throws ClassCastException here instead of reaching the null check.
      TrimView trimFunctionPipTrack = ViewBindings.findChildViewById(rootView, id);
      if (trimFunctionPipTrack == null) {
        break missingId;
      }

      id = R.id.txt_function_pip_track_current;
      TextView txtFunctionPipTrackCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionPipTrackCurrent == null) {
        break missingId;
      }

      id = R.id.txt_function_pip_track_duration;
      TextView txtFunctionPipTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionPipTrackDuration == null) {
        break missingId;
      }

      id = R.id.txt_function_volume_pip;
      TextView txtFunctionVolumePip = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionVolumePip == null) {
        break missingId;
      }

      id = R.id.txt_info;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      // Reached only with all eleven views found; the cast requires the layout root to be a
      // LinearLayout.
      return new LayoutFunctionEditPipBinding((LinearLayout) rootView, btnCancel, btnDelete, btnSave,
          imgFunctionVolumePip, recyclerViewSwap, seekFunctionVolumePip, trimFunctionPipTrack,
          txtFunctionPipTrackCurrent, txtFunctionPipTrackDuration, txtFunctionVolumePip, txtInfo);
    }
    // Turns the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the missing view with NullPointerException, so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
