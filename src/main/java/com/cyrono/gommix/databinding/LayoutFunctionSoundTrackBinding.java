/*
 * Binds the eleven child views of R.layout.layout_function_sound_track, plus its LinearLayout
 * root, to typed final fields. The inflate overloads create the tree and pass its root to bind.
 * bind looks up each id in a fixed order and calls the private constructor only when every lookup
 * succeeds; otherwise it throws a NullPointerException naming the first missing id. Two fields use
 * the app's own view classes, TrimView and EWaveformView, so the ids behind them must be declared
 * with those classes in the layout.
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
import com.cyrono.gommix.editors.functions.trimmer.TrimView;
import com.cyrono.gommix.views.EWaveformView;

/**
 * Instances exist only through bind; getRoot hands back the LinearLayout the tree was bound to.
 */
public final class LayoutFunctionSoundTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final ImageView imgFunctionSoundTrackVolume;

  @NonNull
  public final SeekBar seekFunctionSoundTrackVolume;

  /**
   * findChildViewById is generic, so its result is cast to TrimView at this assignment in bind; a
   * view of another class under this id fails with ClassCastException instead of the missing-view
   * message.
   */
  @NonNull
  public final TrimView trimFunctionSoundTrack;

  /**
   * Cast the same way in bind, so the layout must declare trim_function_sound_waveform as an
   * EWaveformView or a subclass.
   */
  @NonNull
  public final EWaveformView trimFunctionSoundWaveform;

  @NonNull
  public final TextView txtFunctionSoundTrackCurrent;

  @NonNull
  public final TextView txtFunctionSoundTrackDuration;

  @NonNull
  public final TextView txtFunctionSoundTrackTitle;

  @NonNull
  public final TextView txtFunctionSoundTrackVolume;

  /**
   * Called only from bind after all eleven lookups returned non-null.
   */
  private LayoutFunctionSoundTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnDelete, @NonNull Button btnSave,
      @NonNull ImageView imgFunctionSoundTrackVolume,
      @NonNull SeekBar seekFunctionSoundTrackVolume, @NonNull TrimView trimFunctionSoundTrack,
      @NonNull EWaveformView trimFunctionSoundWaveform,
      @NonNull TextView txtFunctionSoundTrackCurrent,
      @NonNull TextView txtFunctionSoundTrackDuration,
      @NonNull TextView txtFunctionSoundTrackTitle,
      @NonNull TextView txtFunctionSoundTrackVolume) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDelete = btnDelete;
    this.btnSave = btnSave;
    this.imgFunctionSoundTrackVolume = imgFunctionSoundTrackVolume;
    this.seekFunctionSoundTrackVolume = seekFunctionSoundTrackVolume;
    this.trimFunctionSoundTrack = trimFunctionSoundTrack;
    this.trimFunctionSoundWaveform = trimFunctionSoundWaveform;
    this.txtFunctionSoundTrackCurrent = txtFunctionSoundTrackCurrent;
    this.txtFunctionSoundTrackDuration = txtFunctionSoundTrackDuration;
    this.txtFunctionSoundTrackTitle = txtFunctionSoundTrackTitle;
    this.txtFunctionSoundTrackVolume = txtFunctionSoundTrackVolume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, leaving the caller to add the root to a container.
   */
  @NonNull
  public static LayoutFunctionSoundTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionSoundTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept at attachToRoot false so the returned view is the new root, not the parent; attachment,
    // when asked for, happens through parent.addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_function_sound_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated tree whose root is a LinearLayout; ids are searched among the root's
   * descendants.
   */
  @NonNull
  public static LayoutFunctionSoundTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        // Jumps past the construction to the error path with id still naming btn_cancel; the
        // remaining ten lookups are skipped, so only the first missing view is ever reported.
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

      id = R.id.img_function_sound_track_volume;
      ImageView imgFunctionSoundTrackVolume = ViewBindings.findChildViewById(rootView, id);
      if (imgFunctionSoundTrackVolume == null) {
        break missingId;
      }

      id = R.id.seek_function_sound_track_volume;
      SeekBar seekFunctionSoundTrackVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekFunctionSoundTrackVolume == null) {
        break missingId;
      }

      id = R.id.trim_function_sound_track;
      TrimView trimFunctionSoundTrack = ViewBindings.findChildViewById(rootView, id);
      if (trimFunctionSoundTrack == null) {
        break missingId;
      }

      id = R.id.trim_function_sound_waveform;
      EWaveformView trimFunctionSoundWaveform = ViewBindings.findChildViewById(rootView, id);
      if (trimFunctionSoundWaveform == null) {
        break missingId;
      }

      id = R.id.txt_function_sound_track_current;
      TextView txtFunctionSoundTrackCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionSoundTrackCurrent == null) {
        break missingId;
      }

      id = R.id.txt_function_sound_track_duration;
      TextView txtFunctionSoundTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionSoundTrackDuration == null) {
        break missingId;
      }

      id = R.id.txt_function_sound_track_title;
      TextView txtFunctionSoundTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionSoundTrackTitle == null) {
        break missingId;
      }

      id = R.id.txt_function_sound_track_volume;
      TextView txtFunctionSoundTrackVolume = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionSoundTrackVolume == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every child is found.
      return new LayoutFunctionSoundTrackBinding((LinearLayout) rootView, btnCancel, btnDelete,
          btnSave, imgFunctionSoundTrackVolume, seekFunctionSoundTrackVolume,
          trimFunctionSoundTrack, trimFunctionSoundWaveform, txtFunctionSoundTrackCurrent,
          txtFunctionSoundTrackDuration, txtFunctionSoundTrackTitle, txtFunctionSoundTrackVolume);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
