/*
 * Binds the children of layout_collage_type_4cut_1 to typed fields: the collage ConstraintLayout,
 * twelve guidelines (including two vertical ones), the logo image and four ActionCollageView
 * children. Callers get a binding either by inflating through one of the two inflate overloads or
 * by passing an inflated tree to bind. Both paths run through bind, which checks all eighteen
 * required children in a fixed order and throws on the first one absent. A returned binding
 * therefore always has every field set, and the fields are final, so it keeps pointing at the same
 * tree.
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

public final class LayoutCollageType4cut1Binding implements ViewBinding {
  /**
   * Typed as CollageViewGroup because bind casts the layout root to that class; getRoot returns
   * it.
   */
  @NonNull
  private final CollageViewGroup rootView;

  /**
   * Found by R.id.collage_view under the root; the other children are looked up from the root as
   * well, not from within this view.
   */
  @NonNull
  public final ConstraintLayout collageView;

  /**
   * Each of the twelve Guideline fields refers to the view with the matching snake_case id, such
   * as guideVertical1 to guide_vertical1, and removing any one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideBottom;

  @NonNull
  public final Guideline guideEnd;

  @NonNull
  public final Guideline guideHorizontal1;

  @NonNull
  public final Guideline guideHorizontal2;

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

  /**
   * The two vertical guidelines are looked up after all horizontal and edge guidelines and before
   * the logo.
   */
  @NonNull
  public final Guideline guideVertical1;

  @NonNull
  public final Guideline guideVertical2;

  @NonNull
  public final ImageView imgLogo;

  /**
   * The four ActionCollageView fields come from view_step1 through view_step4 and are looked up
   * last, in numeric order.
   */
  @NonNull
  public final ActionCollageView viewStep1;

  @NonNull
  public final ActionCollageView viewStep2;

  @NonNull
  public final ActionCollageView viewStep3;

  @NonNull
  public final ActionCollageView viewStep4;

  private LayoutCollageType4cut1Binding(@NonNull CollageViewGroup rootView,
      @NonNull ConstraintLayout collageView, @NonNull Guideline guideBottom,
      @NonNull Guideline guideEnd, @NonNull Guideline guideHorizontal1,
      @NonNull Guideline guideHorizontal2, @NonNull Guideline guideImgBottom,
      @NonNull Guideline guideImgEnd, @NonNull Guideline guideImgStart,
      @NonNull Guideline guideImgTop, @NonNull Guideline guideStart, @NonNull Guideline guideTop,
      @NonNull Guideline guideVertical1, @NonNull Guideline guideVertical2,
      @NonNull ImageView imgLogo, @NonNull ActionCollageView viewStep1,
      @NonNull ActionCollageView viewStep2, @NonNull ActionCollageView viewStep3,
      @NonNull ActionCollageView viewStep4) {
    // Assigns references only; bind has already checked each for null, so the constructor is
    // private and reached only from there.
    this.rootView = rootView;
    this.collageView = collageView;
    this.guideBottom = guideBottom;
    this.guideEnd = guideEnd;
    this.guideHorizontal1 = guideHorizontal1;
    this.guideHorizontal2 = guideHorizontal2;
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
    this.viewStep3 = viewStep3;
    this.viewStep4 = viewStep4;
  }

  @Override
  @NonNull
  public CollageViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCollageType4cut1Binding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent, so it is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageType4cut1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout params; with attach false the call
    // returns the layout root itself, which bind needs, and attaching happens through addView
    // below.
    View root = inflater.inflate(R.layout.layout_collage_type_4cut_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the root was attached, the same view is passed to bind.
    return bind(root);
  }

  @NonNull
  public static LayoutCollageType4cut1Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block to the throw with id left on the failing
    // id, and falling through to the return means all eighteen lookups succeeded.
    missingId: {
      id = R.id.collage_view;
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

      id = R.id.guide_horizontal1;
      Guideline guideHorizontal1 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontal1 == null) {
        break missingId;
      }

      id = R.id.guide_horizontal2;
      Guideline guideHorizontal2 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontal2 == null) {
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

      // Example: in a layout with every view but view_step3, the first sixteen lookups pass,
      // including these vertical guidelines, id is then set to R.id.view_step3, the null result
      // breaks out, and view_step4 is never looked up.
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
      ActionCollageView viewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep1 == null) {
        break missingId;
      }

      id = R.id.view_step2;
      ActionCollageView viewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep2 == null) {
        break missingId;
      }

      id = R.id.view_step3;
      ActionCollageView viewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep3 == null) {
        break missingId;
      }

      id = R.id.view_step4;
      ActionCollageView viewStep4 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep4 == null) {
        break missingId;
      }

      // A layout root of any class other than CollageViewGroup throws ClassCastException here,
      // after all lookups succeeded.
      return new LayoutCollageType4cut1Binding((CollageViewGroup) rootView, collageView,
          guideBottom, guideEnd, guideHorizontal1, guideHorizontal2, guideImgBottom, guideImgEnd,
          guideImgStart, guideImgTop, guideStart, guideTop, guideVertical1, guideVertical2, imgLogo,
          viewStep1, viewStep2, viewStep3, viewStep4);
    }
    // Turns the stored integer id into its full resource name, in the form package:id/entry, so
    // the message names the view, such as id/view_step3.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked NullPointerException, and no partial binding is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
