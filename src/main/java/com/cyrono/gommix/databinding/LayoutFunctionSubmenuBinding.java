/*
 * Binds the ten controls of R.layout.layout_function_submenu, two ImageButtons and eight Buttons,
 * under a LinearLayout root, to typed final fields. inflate creates the tree and passes its root
 * to bind. bind looks up each id in order and builds the binding only when every lookup succeeds,
 * otherwise throwing a NullPointerException naming the first missing id.
 * LayoutFunctionGuideBinding.bind also calls bind on the view it finds under
 * view_guide_step4_submenu, so a missing id here can surface as a failure while binding that
 * layout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

/**
 * Instances come only from bind; getRoot returns the LinearLayout the lookups were made under.
 */
public final class LayoutFunctionSubmenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * One of the two ImageButton fields, with btnDeleteSubmenu; the rest are Buttons, so changing a
   * control's class in the layout must be matched here or the cast in bind fails.
   */
  @NonNull
  public final ImageButton btnBackSubmenu;

  @NonNull
  public final Button btnCopySubmenu;

  @NonNull
  public final Button btnCutterSubmenu;

  @NonNull
  public final ImageButton btnDeleteSubmenu;

  @NonNull
  public final Button btnFiltersSubmenu;

  @NonNull
  public final Button btnFlipSubmenu;

  @NonNull
  public final Button btnRotateSubmenu;

  @NonNull
  public final Button btnSpeedPlaybackSubmenu;

  @NonNull
  public final Button btnTransitionSubmenu;

  @NonNull
  public final Button btnVolumeControlSubmenu;

  /**
   * Called only from bind once all ten lookups returned non-null.
   */
  private LayoutFunctionSubmenuBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBackSubmenu, @NonNull Button btnCopySubmenu,
      @NonNull Button btnCutterSubmenu, @NonNull ImageButton btnDeleteSubmenu,
      @NonNull Button btnFiltersSubmenu, @NonNull Button btnFlipSubmenu,
      @NonNull Button btnRotateSubmenu, @NonNull Button btnSpeedPlaybackSubmenu,
      @NonNull Button btnTransitionSubmenu, @NonNull Button btnVolumeControlSubmenu) {
    this.rootView = rootView;
    this.btnBackSubmenu = btnBackSubmenu;
    this.btnCopySubmenu = btnCopySubmenu;
    this.btnCutterSubmenu = btnCutterSubmenu;
    this.btnDeleteSubmenu = btnDeleteSubmenu;
    this.btnFiltersSubmenu = btnFiltersSubmenu;
    this.btnFlipSubmenu = btnFlipSubmenu;
    this.btnRotateSubmenu = btnRotateSubmenu;
    this.btnSpeedPlaybackSubmenu = btnSpeedPlaybackSubmenu;
    this.btnTransitionSubmenu = btnTransitionSubmenu;
    this.btnVolumeControlSubmenu = btnVolumeControlSubmenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionSubmenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionSubmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the new root; the parent, if given, only supplies layout
    // params until addView attaches it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_function_submenu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated here or one found inside another binding's tree; the root itself must
   * be a LinearLayout for the final cast.
   */
  @NonNull
  public static LayoutFunctionSubmenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_back_submenu;
      ImageButton btnBackSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnBackSubmenu == null) {
        // Example: if btn_back_submenu is missing, id holds R.id.btn_back_submenu when this jumps
        // out, so the error names it and the nine later ids go unchecked.
        break missingId;
      }

      id = R.id.btn_copy_submenu;
      Button btnCopySubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCopySubmenu == null) {
        break missingId;
      }

      id = R.id.btn_cutter_submenu;
      Button btnCutterSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCutterSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_delete_submenu;
      ImageButton btnDeleteSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_filters_submenu;
      Button btnFiltersSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltersSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_flip_submenu;
      Button btnFlipSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnFlipSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_rotate_submenu;
      Button btnRotateSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnRotateSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_speed_playback_submenu;
      Button btnSpeedPlaybackSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedPlaybackSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_transition_submenu;
      Button btnTransitionSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_volume_control_submenu;
      Button btnVolumeControlSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnVolumeControlSubmenu == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast comes last.
      return new LayoutFunctionSubmenuBinding((LinearLayout) rootView, btnBackSubmenu,
          btnCopySubmenu, btnCutterSubmenu, btnDeleteSubmenu, btnFiltersSubmenu, btnFlipSubmenu,
          btnRotateSubmenu, btnSpeedPlaybackSubmenu, btnTransitionSubmenu, btnVolumeControlSubmenu);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
