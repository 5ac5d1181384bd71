/*
 * Wraps the layout_collage layout in a holder with typed references to its LinearLayout root and
 * five ImageButtons. Both inflate overloads end in bind, which finds every button before calling
 * the private constructor, so a holder never exists with a view missing. If a lookup fails, bind
 * throws a NullPointerException that names the missing ID instead.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutCollageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCollage1;

  @NonNull
  public final ImageButton btnCollage2;

  @NonNull
  public final ImageButton btnCollage3;

  @NonNull
  public final ImageButton btnCollage4;

  @NonNull
  public final ImageButton btnCollage5;

  private LayoutCollageBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnCollage1,
      @NonNull ImageButton btnCollage2, @NonNull ImageButton btnCollage3,
      @NonNull ImageButton btnCollage4, @NonNull ImageButton btnCollage5) {
    this.rootView = rootView;
    this.btnCollage1 = btnCollage1;
    this.btnCollage2 = btnCollage2;
    this.btnCollage3 = btnCollage3;
    this.btnCollage4 = btnCollage4;
    this.btnCollage5 = btnCollage5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCollageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the root is inflated without layout parameters from a
    // container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would then return the parent rather than
    // this layout's root, which bind needs. The parent only supplies layout parameters and
    // attaching is done below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_collage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCollageBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Success returns inside this block, so the lines after it run only after a break. Example: if
    // btn_collage_3 is absent, id still holds that ID, buttons 4 and 5 are never searched, and the
    // message names btn_collage_3.
    missingId: {
      id = R.id.btn_collage_1;
      ImageButton btnCollage1 = ViewBindings.findChildViewById(rootView, id);
      if (btnCollage1 == null) {
        break missingId;
      }

      id = R.id.btn_collage_2;
      ImageButton btnCollage2 = ViewBindings.findChildViewById(rootView, id);
      if (btnCollage2 == null) {
        break missingId;
      }

      id = R.id.btn_collage_3;
      ImageButton btnCollage3 = ViewBindings.findChildViewById(rootView, id);
      if (btnCollage3 == null) {
        break missingId;
      }

      id = R.id.btn_collage_4;
      ImageButton btnCollage4 = ViewBindings.findChildViewById(rootView, id);
      if (btnCollage4 == null) {
        break missingId;
      }

      id = R.id.btn_collage_5;
      ImageButton btnCollage5 = ViewBindings.findChildViewById(rootView, id);
      if (btnCollage5 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a LinearLayout.
      return new LayoutCollageBinding((LinearLayout) rootView, btnCollage1, btnCollage2,
          btnCollage3, btnCollage4, btnCollage5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
