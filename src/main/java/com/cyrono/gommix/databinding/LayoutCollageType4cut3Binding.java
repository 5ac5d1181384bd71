/*
 * Binds the views of the layout_collage_type_4cut_3 layout to typed fields, so callers can reach
 * them without repeated id lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each required child by id and only then calls the private
 * constructor with all of them; it can also be called on a tree inflated elsewhere. The root must
 * be a CollageViewGroup and all twenty children must be present, or binding ends in an exception.
 * Once built, the object only holds references and never searches the tree again.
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

public final class LayoutCollageType4cut3Binding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a CollageViewGroup rather than a
   * plain View, so callers can use that type without a cast.
   */
  @NonNull
  private final CollageViewGroup rootView;

  @NonNull
  public final ConstraintLayout collageView;

  /**
   * One of fourteen Guideline fields; a Guideline is a ConstraintLayout helper that draws nothing,
   * so holding it lets code read or move the line that constraints in the layout refer to.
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
  public final Guideline guideVertical3;

  @NonNull
  public final Guideline guideVertical4;

  @NonNull
  public final Guideline guideVertical5;

  @NonNull
  public final Guideline guideVertical6;

  @NonNull
  public final ImageView imgLogo;

  /**
   * The four ActionCollageView slots are told apart only by their ids; the binding sets no order
   * or behaviour on them.
   */
  @NonNull
  public final ActionCollageView viewStep1;

  @NonNull
  public final ActionCollageView viewStep2;

  @NonNull
  public final ActionCollageView viewStep3;

  @NonNull
  public final ActionCollageView viewStep4;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private LayoutCollageType4cut3Binding(@NonNull CollageViewGroup rootView,
      @NonNull ConstraintLayout collageView, @NonNull Guideline guideBottom,
      @NonNull Guideline guideEnd, @NonNull Guideline guideImgBottom,
      @NonNull Guideline guideImgEnd, @NonNull Guideline guideImgStart,
      @NonNull Guideline guideImgTop, @NonNull Guideline guideStart, @NonNull Guideline guideTop,
      @NonNull Guideline guideVertical1, @NonNull Guideline guideVertical2,
      @NonNull Guideline guideVertical3, @NonNull Guideline guideVertical4,
      @NonNull Guideline guideVertical5, @NonNull Guideline guideVertical6,
      @NonNull ImageView imgLogo, @NonNull ActionCollageView viewStep1,
      @NonNull ActionCollageView viewStep2, @NonNull ActionCollageView viewStep3,
      @NonNull ActionCollageView viewStep4) {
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
    this.guideVertical3 = guideVertical3;
    this.guideVertical4 = guideVertical4;
    this.guideVertical5 = guideVertical5;
    this.guideVertical6 = guideVertical6;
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
  public static LayoutCollageType4cut3Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root; use the
    // three-argument form when the view will sit in a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageType4cut3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns this layout's root rather than the
    // parent, which bind needs. The parent only supplies layout params here. When attachToParent
    // is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.layout_collage_type_4cut_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing child still throws even though the view has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static LayoutCollageType4cut3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so if collage_view and img_logo were both missing, only
    // collage_view would be reported.
    missingId: {
      id = R.id.collage_view;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns null when rootView is not a ViewGroup. Its result type comes from the
      // variable, so a view of another class fails with ClassCastException at this assignment
      // instead of being reported as missing.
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

      id = R.id.guide_vertical3;
      Guideline guideVertical3 = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical3 == null) {
        break missingId;
      }

      id = R.id.guide_vertical4;
      Guideline guideVertical4 = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical4 == null) {
        break missingId;
      }

      id = R.id.guide_vertical5;
      Guideline guideVertical5 = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical5 == null) {
        break missingId;
      }

      id = R.id.guide_vertical6;
      Guideline guideVertical6 = ViewBindings.findChildViewById(rootView, id);
      if (guideVertical6 == null) {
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

      // Reached only when all twenty lookups succeeded; the cast throws ClassCastException if the
      // layout's root is not a CollageViewGroup.
      return new LayoutCollageType4cut3Binding((CollageViewGroup) rootView, collageView, guideBottom,
          guideEnd, guideImgBottom, guideImgEnd, guideImgStart, guideImgTop, guideStart, guideTop,
          guideVertical1, guideVertical2, guideVertical3, guideVertical4, guideVertical5,
          guideVertical6, imgLogo, viewStep1, viewStep2, viewStep3, viewStep4);
    }
    // getResourceName turns the id left by the failed step into its full package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a binding with an empty
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
