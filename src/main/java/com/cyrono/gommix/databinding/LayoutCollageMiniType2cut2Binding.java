/*
 * Wraps the layout_collage_mini_type_2cut_2 layout in a holder for its LinearLayout root and the
 * two FrameLayouts viewStep1 and viewStep2. inflate creates the view tree and passes its root to
 * bind. bind runs the lookups in order and calls the private constructor only when both succeed;
 * otherwise a NullPointerException names the missing ID.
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

public final class LayoutCollageMiniType2cut2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout viewStep1;

  @NonNull
  public final FrameLayout viewStep2;

  private LayoutCollageMiniType2cut2Binding(@NonNull LinearLayout rootView,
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
  public static LayoutCollageMiniType2cut2Binding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent, so it gets no container layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCollageMiniType2cut2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns this layout's root rather than the parent, and
    // a true attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_collage_mini_type_2cut_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCollageMiniType2cut2Binding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // The lines after this block are reached only by break. If view_step1 is missing, view_step2
    // is not searched and the error names view_step1.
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

      // Fails with ClassCastException when the root is not a LinearLayout.
      return new LayoutCollageMiniType2cut2Binding((LinearLayout) rootView, viewStep1, viewStep2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
