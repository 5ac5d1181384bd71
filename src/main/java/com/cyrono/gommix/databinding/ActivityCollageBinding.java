/*
 * Inflates R.layout.activity_collage and binds ten of its views to typed, final public fields,
 * with a FrameLayout root returned by getRoot. Both inflate overloads delegate to bind, which
 * searches the root for each id in a fixed order and calls the private constructor once all are
 * present. The object only holds these references, set once, so each instance belongs to a single
 * inflated tree. A missing id stops bind at that point and raises a NullPointerException naming
 * the id.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.widget.CurtainView;
import com.cyrono.gommix.collage.widget.RecordButton;

public final class ActivityCollageBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as FrameLayout, so callers get the root's real class
   * without casting.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnAlbum;

  @NonNull
  public final RecordButton btnRecordProgress;

  @NonNull
  public final ImageButton btnSwitchCamera;

  @NonNull
  public final FrameLayout cameraView;

  @NonNull
  public final FrameLayout collagePreview;

  @NonNull
  public final CurtainView curtainView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View viewCaptureFlash;

  @NonNull
  public final View viewCaptureTypeCenter;

  /**
   * Reachable only from bind, which guarantees each argument is a non-null view found under the
   * same root.
   */
  private ActivityCollageBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnAlbum,
      @NonNull RecordButton btnRecordProgress, @NonNull ImageButton btnSwitchCamera,
      @NonNull FrameLayout cameraView, @NonNull FrameLayout collagePreview,
      @NonNull CurtainView curtainView, @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
      @NonNull View viewCaptureFlash, @NonNull View viewCaptureTypeCenter) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.btnRecordProgress = btnRecordProgress;
    this.btnSwitchCamera = btnSwitchCamera;
    this.cameraView = cameraView;
    this.collagePreview = collagePreview;
    this.curtainView = curtainView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.viewCaptureFlash = viewCaptureFlash;
    this.viewCaptureTypeCenter = viewCaptureTypeCenter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollageBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree with no parent, which the caller must add to a window or container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the inflated root, not parent, for bind;
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_collage, parent, false);
    // With attachToParent true, parent must not be null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // The order of lookups decides which id is reported: when several are missing, the first in
    // this sequence wins.
    missingId: {
      id = R.id.btn_album;
      ImageButton btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btn_record_progress;
      // RecordButton and CurtainView fields require those exact classes or subclasses under these
      // ids, since the assignment cast rejects anything else with ClassCastException.
      RecordButton btnRecordProgress = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordProgress == null) {
        break missingId;
      }

      id = R.id.btn_switch_camera;
      ImageButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.camera_view;
      FrameLayout cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.collage_preview;
      FrameLayout collagePreview = ViewBindings.findChildViewById(rootView, id);
      if (collagePreview == null) {
        break missingId;
      }

      id = R.id.curtainView;
      CurtainView curtainView = ViewBindings.findChildViewById(rootView, id);
      if (curtainView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_capture_flash;
      // viewCaptureFlash and viewCaptureTypeCenter are typed as plain View, so any view class
      // under these ids passes; only an absent id fails.
      View viewCaptureFlash = ViewBindings.findChildViewById(rootView, id);
      if (viewCaptureFlash == null) {
        break missingId;
      }

      id = R.id.view_capture_type_center;
      View viewCaptureTypeCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewCaptureTypeCenter == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; any other root class fails this cast even after all ten
      // lookups succeed.
      return new ActivityCollageBinding((FrameLayout) rootView, btnAlbum, btnRecordProgress,
          btnSwitchCamera, cameraView, collagePreview, curtainView, recyclerView, toolbar,
          viewCaptureFlash, viewCaptureTypeCenter);
    }
    // The exception names the view, e.g. "Missing required view with ID:
    // com.cyrono.gommix:id/btn_album".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
