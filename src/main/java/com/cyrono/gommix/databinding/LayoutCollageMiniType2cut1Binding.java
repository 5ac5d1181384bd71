/*
 * Wraps the layout_collage_mini_type_2cut_1 layout in a holder for its LinearLayout root and two
 * FrameLayouts, viewStep1 and viewStep2. Both inflate overloads feed the inflated root to bind,
 * which finds both frames under it before the private constructor runs, so the fields are never
 * null. An absent frame throws a NullPointerException naming its ID.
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

public final class LayoutCollageMiniType2cut1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout viewStep1;

  @NonNull
  public final FrameLayout viewStep2;

  private LayoutCollageMiniType2cut1Binding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout viewStep1, @NonNull FrameLayout viewStep2) {
    this.rootView = rootView;
    this.viewStep1 = viewStep1;
    this.viewStep2 = viewStep2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCollageMiniType2cut1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageMiniType2cut1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns this layout's root because attachToRoot is false. The parent only
    // shapes layout parameters, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_collage_mini_type_2cut_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCollageMiniType2cut1Binding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // id is set before the lookup so that after a break it still names the frame that was not
      // found.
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

      // Throws ClassCastException when the root is not a LinearLayout, even though both frames
      // were found.
      return new LayoutCollageMiniType2cut1Binding((LinearLayout) rootView, viewStep1, viewStep2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
