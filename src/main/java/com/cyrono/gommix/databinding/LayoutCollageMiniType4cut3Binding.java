/*
 * Wraps the layout_collage_mini_type_4cut_3 layout in a holder for its LinearLayout root and four
 * FrameLayouts, viewStep1 to viewStep4. Both inflate overloads hand the inflated root to bind,
 * which resolves the four frames in order and constructs the holder only when none is missing. The
 * first missing frame produces a NullPointerException naming its ID.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutCollageMiniType4cut3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout viewStep1;

  @NonNull
  public final FrameLayout viewStep2;

  @NonNull
  public final FrameLayout viewStep3;

  @NonNull
  public final FrameLayout viewStep4;

  private LayoutCollageMiniType4cut3Binding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout viewStep1, @NonNull FrameLayout viewStep2,
      @NonNull FrameLayout viewStep3, @NonNull FrameLayout viewStep4) {
    this.rootView = rootView;
    this.viewStep1 = viewStep1;
    this.viewStep2 = viewStep2;
    this.viewStep3 = viewStep3;
    this.viewStep4 = viewStep4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCollageMiniType4cut3Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root is inflated without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageMiniType4cut3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root rather than the parent. The
    // parent only supplies layout parameters, and attachToParent true requires it to be non-null.
    View root = inflater.inflate(R.layout.layout_collage_mini_type_4cut_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCollageMiniType4cut3Binding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Code after this block runs only on a break. Example: steps 1 to 3 found but view_step4
    // absent leaves id as view_step4, so the message names view_step4.
    missingId: {
      id = R.id.view_step1;
      FrameLayout viewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep1 == null) {
        break missingId;
      }

      id = R.id.view_step2;
      FrameLayout viewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep2 == null) {
        break missingId;
      }

      id = R.id.view_step3;
      FrameLayout viewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep3 == null) {
        break missingId;
      }

      id = R.id.view_step4;
      FrameLayout viewStep4 = ViewBindings.findChildViewById(rootView, id);
      if (viewStep4 == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException.
      return new LayoutCollageMiniType4cut3Binding((LinearLayout) rootView, viewStep1, viewStep2,
          viewStep3, viewStep4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
