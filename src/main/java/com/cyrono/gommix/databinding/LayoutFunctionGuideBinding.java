/*
 * Binds the view tree of R.layout.layout_function_guide to typed final fields. The inflate
 * overloads create the tree and hand its root to bind. bind looks up each required child by id in
 * a fixed order and calls the private constructor only when all of them are found. The first
 * lookup that fails ends bind with a NullPointerException naming that id. The view under
 * view_guide_step4_submenu is not stored as a raw view but wrapped by
 * LayoutFunctionSubmenuBinding.bind, so binding this layout also requires every id that class
 * looks up.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so
 * one binding always describes one inflated tree.
 */
public final class LayoutFunctionGuideBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; typed RelativeLayout because bind casts the root it is
   * given to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View layoutGuideDim;

  @NonNull
  public final FrameLayout layoutGuideMenu;

  @NonNull
  public final LinearLayout layoutGuideTrack;

  @NonNull
  public final FrameLayout layoutGuideTrackBg1;

  @NonNull
  public final ImageView layoutGuideTrackBg1Img;

  @NonNull
  public final FrameLayout layoutGuideTrackBg2;

  @NonNull
  public final ImageView layoutGuideTrackBg2Img;

  @NonNull
  public final FrameLayout layoutGuideTrackBg3;

  @NonNull
  public final ImageView layoutGuideTrackBg3Img;

  @NonNull
  public final View layoutGuideTrackCenter;

  @NonNull
  public final LinearLayout viewGuideStep1;

  @NonNull
  public final LinearLayout viewGuideStep2;

  @NonNull
  public final LinearLayout viewGuideStep4;

  /**
   * A nested binding rather than a view: its root is the child found under
   * view_guide_step4_submenu, and the submenu buttons are reached through its fields.
   */
  @NonNull
  public final LayoutFunctionSubmenuBinding viewGuideStep4Submenu;

  @NonNull
  public final LinearLayout viewGuideStep5;

  /**
   * Only bind calls this, and only after each lookup returned non-null, so none of the fields can
   * hold null.
   */
  private LayoutFunctionGuideBinding(@NonNull RelativeLayout rootView, @NonNull View layoutGuideDim,
      @NonNull FrameLayout layoutGuideMenu, @NonNull LinearLayout layoutGuideTrack,
      @NonNull FrameLayout layoutGuideTrackBg1, @NonNull ImageView layoutGuideTrackBg1Img,
      @NonNull FrameLayout layoutGuideTrackBg2, @NonNull ImageView layoutGuideTrackBg2Img,
      @NonNull FrameLayout layoutGuideTrackBg3, @NonNull ImageView layoutGuideTrackBg3Img,
      @NonNull View layoutGuideTrackCenter, @NonNull LinearLayout viewGuideStep1,
      @NonNull LinearLayout viewGuideStep2, @NonNull LinearLayout viewGuideStep4,
      @NonNull LayoutFunctionSubmenuBinding viewGuideStep4Submenu,
      @NonNull LinearLayout viewGuideStep5) {
    this.rootView = rootView;
    this.layoutGuideDim = layoutGuideDim;
    this.layoutGuideMenu = layoutGuideMenu;
    this.layoutGuideTrack = layoutGuideTrack;
    this.layoutGuideTrackBg1 = layoutGuideTrackBg1;
    this.layoutGuideTrackBg1Img = layoutGuideTrackBg1Img;
    this.layoutGuideTrackBg2 = layoutGuideTrackBg2;
    this.layoutGuideTrackBg2Img = layoutGuideTrackBg2Img;
    this.layoutGuideTrackBg3 = layoutGuideTrackBg3;
    this.layoutGuideTrackBg3Img = layoutGuideTrackBg3Img;
    this.layoutGuideTrackCenter = layoutGuideTrackCenter;
    this.viewGuideStep1 = viewGuideStep1;
    this.viewGuideStep2 = viewGuideStep2;
    this.viewGuideStep4 = viewGuideStep4;
    this.viewGuideStep4Submenu = viewGuideStep4Submenu;
    this.viewGuideStep5 = viewGuideStep5;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's own layout attributes are not turned into layout params until
   * a caller adds it somewhere.
   */
  @NonNull
  public static LayoutFunctionGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return the parent
    // rather than the new root, which bind needs; the parent is still passed so layout params are
    // generated for it. Calling with attachToParent true and a null parent makes parent.addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.layout_function_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere; children are searched below rootView by id, and
   * rootView itself must be a RelativeLayout.
   */
  @NonNull
  public static LayoutFunctionGuideBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.layout_guide_dim;
      View layoutGuideDim = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideDim == null) {
        // Breaking out of the labeled block skips the remaining lookups and the constructor,
        // leaving id on the view that failed; for example, if layout_guide_dim is found but
        // layout_guide_menu is not, the error names layout_guide_menu and the track views are
        // never checked.
        break missingId;
      }

      id = R.id.layout_guide_menu;
      FrameLayout layoutGuideMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideMenu == null) {
        break missingId;
      }

      id = R.id.layout_guide_track;
      LinearLayout layoutGuideTrack = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrack == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_bg1;
      FrameLayout layoutGuideTrackBg1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackBg1 == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_bg1_img;
      ImageView layoutGuideTrackBg1Img = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackBg1Img == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_bg2;
      FrameLayout layoutGuideTrackBg2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackBg2 == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_bg2_img;
      ImageView layoutGuideTrackBg2Img = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackBg2Img == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_bg3;
      FrameLayout layoutGuideTrackBg3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackBg3 == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_bg3_img;
      ImageView layoutGuideTrackBg3Img = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackBg3Img == null) {
        break missingId;
      }

      id = R.id.layout_guide_track_center;
      View layoutGuideTrackCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuideTrackCenter == null) {
        break missingId;
      }

      id = R.id.view_guide_step1;
      LinearLayout viewGuideStep1 = ViewBindings.findChildViewById(rootView, id);
      if (viewGuideStep1 == null) {
        break missingId;
      }

      id = R.id.view_guide_step2;
      LinearLayout viewGuideStep2 = ViewBindings.findChildViewById(rootView, id);
      if (viewGuideStep2 == null) {
        break missingId;
      }

      id = R.id.view_guide_step4;
      LinearLayout viewGuideStep4 = ViewBindings.findChildViewById(rootView, id);
      if (viewGuideStep4 == null) {
        break missingId;
      }

      id = R.id.view_guide_step4_submenu;
      View viewGuideStep4Submenu = ViewBindings.findChildViewById(rootView, id);
      if (viewGuideStep4Submenu == null) {
        break missingId;
      }
      // This runs the submenu binding's own lookups; if one of its buttons is missing, that class
      // throws its own NullPointerException from here, before view_guide_step5 is checked.
      LayoutFunctionSubmenuBinding binding_viewGuideStep4Submenu = LayoutFunctionSubmenuBinding.bind(viewGuideStep4Submenu);

      id = R.id.view_guide_step5;
      LinearLayout viewGuideStep5 = ViewBindings.findChildViewById(rootView, id);
      if (viewGuideStep5 == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast comes last, so a missing id is reported
      // before a root of the wrong type would raise ClassCastException.
      return new LayoutFunctionGuideBinding((RelativeLayout) rootView, layoutGuideDim,
          layoutGuideMenu, layoutGuideTrack, layoutGuideTrackBg1, layoutGuideTrackBg1Img,
          layoutGuideTrackBg2, layoutGuideTrackBg2Img, layoutGuideTrackBg3, layoutGuideTrackBg3Img,
          layoutGuideTrackCenter, viewGuideStep1, viewGuideStep2, viewGuideStep4,
          binding_viewGuideStep4Submenu, viewGuideStep5);
    }
    // Turns the numeric id back into its package:type/entry resource name so the exception message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
