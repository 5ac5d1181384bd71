/*
 * Binds the video-track layout: a LinearLayout root with cancel and save controls, cut, division
 * and trim Buttons, a TrimView and two TextViews named for current and duration. inflate inflates
 * the layout and delegates to bind. bind looks each of the eight children up by id, then either
 * builds the holder or throws naming the first missing id. The TrimView is the project's own view
 * class and gets no setup here beyond the lookup.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.functions.trimmer.TrimView;

public final class LayoutFunctionVideoTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnFunctionVideoCut;

  @NonNull
  public final Button btnFunctionVideoDivision;

  @NonNull
  public final Button btnFunctionVideoTrim;

  @NonNull
  public final Button btnSave;

  /**
   * Typed as TrimView, so a layout entry with this id of any other class makes the assignment in
   * bind throw ClassCastException, not the missing-view error.
   */
  @NonNull
  public final TrimView trimFunctionVideoTrack;

  @NonNull
  public final TextView txtFunctionVideoTrackCurrent;

  @NonNull
  public final TextView txtFunctionVideoTrackDuration;

  private LayoutFunctionVideoTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnFunctionVideoCut,
      @NonNull Button btnFunctionVideoDivision, @NonNull Button btnFunctionVideoTrim,
      @NonNull Button btnSave, @NonNull TrimView trimFunctionVideoTrack,
      @NonNull TextView txtFunctionVideoTrackCurrent,
      @NonNull TextView txtFunctionVideoTrackDuration) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnFunctionVideoCut = btnFunctionVideoCut;
    this.btnFunctionVideoDivision = btnFunctionVideoDivision;
    this.btnFunctionVideoTrim = btnFunctionVideoTrim;
    this.btnSave = btnSave;
    this.trimFunctionVideoTrack = trimFunctionVideoTrack;
    this.txtFunctionVideoTrackCurrent = txtFunctionVideoTrackCurrent;
    this.txtFunctionVideoTrackDuration = txtFunctionVideoTrackDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionVideoTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not generated against a container, and the
    // caller is responsible for adding getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionVideoTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is this layout's root; when attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.layout_function_video_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionVideoTrackBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // Lookups follow this fixed order and stop at the first null: if btn_cancel and
      // txt_function_video_track_duration were both absent, only btn_cancel is named.
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_function_video_cut;
      Button btnFunctionVideoCut = ViewBindings.findChildViewById(rootView, id);
      if (btnFunctionVideoCut == null) {
        break missingId;
      }

      id = R.id.btn_function_video_division;
      Button btnFunctionVideoDivision = ViewBindings.findChildViewById(rootView, id);
      if (btnFunctionVideoDivision == null) {
        break missingId;
      }

      id = R.id.btn_function_video_trim;
      Button btnFunctionVideoTrim = ViewBindings.findChildViewById(rootView, id);
      if (btnFunctionVideoTrim == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // Found by the same search below rootView; a failure here means all five buttons before it
      // were found.
      id = R.id.trim_function_video_track;
      TrimView trimFunctionVideoTrack = ViewBindings.findChildViewById(rootView, id);
      if (trimFunctionVideoTrack == null) {
        break missingId;
      }

      id = R.id.txt_function_video_track_current;
      TextView txtFunctionVideoTrackCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionVideoTrackCurrent == null) {
        break missingId;
      }

      id = R.id.txt_function_video_track_duration;
      TextView txtFunctionVideoTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionVideoTrackDuration == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast fails with ClassCastException if
      // rootView is not a LinearLayout.
      return new LayoutFunctionVideoTrackBinding((LinearLayout) rootView, btnCancel,
          btnFunctionVideoCut, btnFunctionVideoDivision, btnFunctionVideoTrim, btnSave,
          trimFunctionVideoTrack, txtFunctionVideoTrackCurrent, txtFunctionVideoTrackDuration);
    }
    // The name comes from the id left by the last attempted lookup, which is exactly the one that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
