/*
 * Wraps the layout_collage_type_2cut_1 layout in a holder whose root is a CollageViewGroup and
 * whose fields cover a ConstraintLayout, ten Guidelines, an ImageView and two ActionCollageViews.
 * Both inflate overloads pass the inflated root to bind. bind resolves all fourteen children in a
 * fixed order and calls the private constructor only when every one is present, so no field is
 * null. The first missing child ends the search with a NullPointerException naming its ID. The
 * holder keeps no state beyond these final references.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.widget.ActionCollageView;
import com.cyrono.gommix.collage.widget.CollageViewGroup;

public final class LayoutCollageType2cut1Binding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as CollageViewGroup, the type bind casts the root
   * to.
   */
  @NonNull
  private final CollageViewGroup rootView;

  /**
   * Looked up below the root by the collage_view ID, so it is a separate view from the
   * CollageViewGroup root.
   */
  @NonNull
  public final ConstraintLayout collageView;

  /**
   * Each of the ten Guideline fields is required like any other view; bind fails if any one is
   * absent.
   */
  @NonNull
  public final Guideline guideBottom;

  @NonNull
  public final Guideline guideEnd;

  @NonNull
  public final Guideline guideImgBottom;

  @NonNull
  public final Guideline guideImgEnd;

  @NonNull
  public final Guideline guideImgStart;

  @NonNull
  public final Guideline guideImgTop;

  @NonNull
  public final Guideline guideStart;

  @NonNull
  public final Guideline guideTop;

  @NonNull
  public final Guideline guideVertical1;

  @NonNull
  public final Guideline guideVertical2;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ActionCollageView viewStep1;

  @NonNull
  public final ActionCollageView viewStep2;

  /**
   * Only bind calls this, after every lookup has succeeded; the parameters follow the order of the
   * fields.
   */
  private LayoutCollageType2cut1Binding(@NonNull CollageViewGroup rootView,
      @NonNull ConstraintLayout collageView, @NonNull Guideline guideBottom,
      @NonNull Guideline guideEnd, @NonNull Guideline guideImgBottom, @NonNull Guideline guideImgEnd,
      @NonNull Guideline guideImgStart, @NonNull Guideline guideImgTop,
      @NonNull Guideline guideStart, @NonNull Guideline guideTop, @NonNull Guideline guideVertical1,
      @NonNull Guideline guideVertical2, @NonNull ImageView imgLogo,
      @NonNull ActionCollageView viewStep1, @NonNull ActionCollageView viewStep2) {
    this.rootView = rootView;
    this.collageView = collageView;
    this.guideBottom = guideBottom;
    this.guideEnd = guideEnd;
    this.guideImgBottom = guideImgBottom;
    this.guideImgEnd = guideImgEnd;
    this.guideImgStart = guideImgStart;
    this.guideImgTop = guideImgTop;
    this.guideStart = guideStart;
    this.guideTop = guideTop;
    this.guideVertical1 = guideVertical1;
    this.guideVertical2 = guideVertical2;
    this.imgLogo = imgLogo;
    this.viewStep1 = viewStep1;
    this.viewStep2 = viewStep2;
  }

  @Override
  @NonNull
  public CollageViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCollageType2cut1Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageType2cut1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would otherwise return the parent, while
    // bind needs this layout's CollageViewGroup root. The parent only supplies layout parameters,
    // and attaching happens below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_collage_type_2cut_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCollageType2cut1Binding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // The lines after this block run only after a break. Example: if guide_img_top is absent,
    // collage_view and the five guidelines before it are found, id holds guide_img_top at the
    // break, and the remaining seven lookups are skipped.
    missingId: {
      id = R.id.collage_view;
      // The assignment fixes the expected type. A view with this ID that is not a ConstraintLayout
      // fails with ClassCastException rather than the missing-view error.
      ConstraintLayout collageView = ViewBindings.findChildViewById(rootView, id);
      if (collageView == null) {
        break missingId;
      }

      id = R.id.guide_bottom;
      Guideline guideBottom = ViewBindings.findChildViewById(rootView, id);
      if (guideBottom == null) {
        break missingId;
      }

      id = R.id.guide_end;
      Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideEnd == null) {
        break missingId;
      }

      id = R.id.guide_img_bottom;
      Guideline guideImgBottom = ViewBindings.findChildViewById(rootView, id);
      if (guideImgBottom == null) {
        break missingId;
      }

      id = R.id.guide_img_end;
      Guideline guideImgEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideImgEnd == null) {
        break missingId;
      }

      id = R.id.guide_img_start;
      Guideline guideImgStart = ViewBindings.findChildViewById(rootView, id);
      if (guideImgStart == null) {
        break missingId;
      }

      id = R.id.guide_img_top;
      Guideline guideImgTop = ViewBindings.findChildViewById(rootView, id);
      if (guideImgTop == null) {
        break missingId;
      }

      id = R.id.guide_start;
      Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
      if (guideStart == null) {
        break missingId;
      }

      id = R.id.guide_top;
      Guideline guideTop = ViewBindings.findChildViewById(rootView, id);
      if (guideTop == null) {
        break missingId;
      }

      id = R.id.guide_vertical1;
      Guideline guideVertical1 = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical1 == null) {
        break missingId;
      }

      id = R.id.guide_vertical2;
      Guideline guideVertical2 = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical2 == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.view_step1;
      // viewStep1 and viewStep2 must be ActionCollageView instances; a different view under these
      // IDs fails the implicit cast.
      ActionCollageView viewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep1 == null) {
        break missingId;
      }

      id = R.id.view_step2;
      ActionCollageView viewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep2 == null) {
        break missingId;
      }

      // The root must itself be a CollageViewGroup; any other root throws ClassCastException here
      // after all children were found.
      return new LayoutCollageType2cut1Binding((CollageViewGroup) rootView, collageView,
          guideBottom, guideEnd, guideImgBottom, guideImgEnd, guideImgStart, guideImgTop,
          guideStart, guideTop, guideVertical1, guideVertical2, imgLogo, viewStep1, viewStep2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
