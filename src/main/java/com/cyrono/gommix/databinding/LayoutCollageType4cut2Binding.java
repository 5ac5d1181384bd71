/*
 * Binds the children of layout_collage_type_4cut_2 to typed fields: the collage ConstraintLayout,
 * fourteen guidelines, the logo image and four ActionCollageView children. Unlike the 4cut_1
 * binding it has no vertical guidelines and six horizontal ones instead of two. Either inflate
 * overload inflates the layout and hands the tree to bind, and callers with an existing tree can
 * call bind directly. bind checks all twenty required children in a fixed order and throws on the
 * first one absent, so a binding exists only when every field is set. The fields are final and
 * never reassigned.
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

public final class LayoutCollageType4cut2Binding implements ViewBinding {
  /**
   * Holds the layout root as a CollageViewGroup; bind's cast makes that class a requirement of the
   * layout.
   */
  @NonNull
  private final CollageViewGroup rootView;

  /**
   * Looked up by R.id.collage_view from the root, like every other child here; none are searched
   * for inside this view.
   */
  @NonNull
  public final ConstraintLayout collageView;

  /**
   * Every Guideline field refers to the view whose snake_case id matches its name, so
   * guideHorizontal4 comes from guide_horizontal4; all fourteen are required.
   */
  @NonNull
  public final Guideline guideBottom;

  @NonNull
  public final Guideline guideEnd;

  /**
   * The six horizontal guidelines are looked up in numeric order right after the two edge
   * guidelines bottom and end, before the image guidelines.
   */
  @NonNull
  public final Guideline guideHorizontal1;

  @NonNull
  public final Guideline guideHorizontal2;

  @NonNull
  public final Guideline guideHorizontal3;

  @NonNull
  public final Guideline guideHorizontal4;

  @NonNull
  public final Guideline guideHorizontal5;

  @NonNull
  public final Guideline guideHorizontal6;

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
  public final ImageView imgLogo;

  /**
   * The four ActionCollageView fields come from view_step1 through view_step4 and are the last
   * lookups, so when several ids are missing the error names an earlier one.
   */
  @NonNull
  public final ActionCollageView viewStep1;

  @NonNull
  public final ActionCollageView viewStep2;

  @NonNull
  public final ActionCollageView viewStep3;

  @NonNull
  public final ActionCollageView viewStep4;

  private LayoutCollageType4cut2Binding(@NonNull CollageViewGroup rootView,
      @NonNull ConstraintLayout collageView, @NonNull Guideline guideBottom,
      @NonNull Guideline guideEnd, @NonNull Guideline guideHorizontal1,
      @NonNull Guideline guideHorizontal2, @NonNull Guideline guideHorizontal3,
      @NonNull Guideline guideHorizontal4, @NonNull Guideline guideHorizontal5,
      @NonNull Guideline guideHorizontal6, @NonNull Guideline guideImgBottom,
      @NonNull Guideline guideImgEnd, @NonNull Guideline guideImgStart,
      @NonNull Guideline guideImgTop, @NonNull Guideline guideStart, @NonNull Guideline guideTop,
      @NonNull ImageView imgLogo, @NonNull ActionCollageView viewStep1,
      @NonNull ActionCollageView viewStep2, @NonNull ActionCollageView viewStep3,
      @NonNull ActionCollageView viewStep4) {
    // Stores the references bind has already null-checked; with a private constructor there is no
    // other way to build a binding whose fields could be null.
    this.rootView = rootView;
    this.collageView = collageView;
    this.guideBottom = guideBottom;
    this.guideEnd = guideEnd;
    this.guideHorizontal1 = guideHorizontal1;
    this.guideHorizontal2 = guideHorizontal2;
    this.guideHorizontal3 = guideHorizontal3;
    this.guideHorizontal4 = guideHorizontal4;
    this.guideHorizontal5 = guideHorizontal5;
    this.guideHorizontal6 = guideHorizontal6;
    this.guideImgBottom = guideImgBottom;
    this.guideImgEnd = guideImgEnd;
    this.guideImgStart = guideImgStart;
    this.guideImgTop = guideImgTop;
    this.guideStart = guideStart;
    this.guideTop = guideTop;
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
  public static LayoutCollageType4cut2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageType4cut2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params for the root can be built; attach stays false so
    // the call returns the layout root, not the parent, and attaching is done by addView below.
    View root = inflater.inflate(R.layout.layout_collage_type_4cut_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound the same way whether or not it was just attached.
    return bind(root);
  }

  @NonNull
  public static LayoutCollageType4cut2Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Each null lookup breaks out of this labeled block to the throw with id still set to the
    // failing id, so the return is reached only when all twenty views were found.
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

      id = R.id.guide_horizontal3;
      Guideline guideHorizontal3 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontal3 == null) {
        break missingId;
      }

      id = R.id.guide_horizontal4;
      Guideline guideHorizontal4 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontal4 == null) {
        break missingId;
      }

      // Example: if guide_horizontal5 is missing, the seven lookups before it succeed, id becomes
      // R.id.guide_horizontal5, the null result breaks out, and the twelve lookups after it are
      // skipped.
      id = R.id.guide_horizontal5;
      Guideline guideHorizontal5 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontal5 == null) {
        break missingId;
      }

      id = R.id.guide_horizontal6;
      Guideline guideHorizontal6 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontal6 == null) {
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

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // The step lookups run from one to four, so a layout missing both view_step2 and view_step4
      // is reported as missing view_step2.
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

      // Throws ClassCastException here, after every lookup succeeded, if the layout root is not a
      // CollageViewGroup.
      return new LayoutCollageType4cut2Binding((CollageViewGroup) rootView, collageView,
          guideBottom, guideEnd, guideHorizontal1, guideHorizontal2, guideHorizontal3,
          guideHorizontal4, guideHorizontal5, guideHorizontal6, guideImgBottom, guideImgEnd,
          guideImgStart, guideImgTop, guideStart, guideTop, imgLogo, viewStep1, viewStep2, viewStep3,
          viewStep4);
    }
    // getResourceName expands the integer id into its full name in the form package:id/entry, so
    // the message shows which view is missing, such as id/guide_horizontal5.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is an unchecked NullPointerException, and no binding is returned, not even a partial
    // one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
