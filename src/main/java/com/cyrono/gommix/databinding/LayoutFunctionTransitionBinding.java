/*
 * Binds the transition layout, whose FrameLayout root holds a cancel ImageButton, a save Button
 * and a RecyclerView. bind looks these three children up by id. It then takes the root itself as
 * rootFunctionTransition, so getRoot and that field return one object.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionTransitionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final RecyclerView recyclerViewTransition;

  /**
   * Same object as rootView; public, whereas rootView is reached only through getRoot.
   */
  @NonNull
  public final FrameLayout rootFunctionTransition;

  private LayoutFunctionTransitionBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnSave,
      @NonNull RecyclerView recyclerViewTransition, @NonNull FrameLayout rootFunctionTransition) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.recyclerViewTransition = recyclerViewTransition;
    this.rootFunctionTransition = rootFunctionTransition;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionTransitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionTransitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is this layout's root even when a
    // parent is given; the parent, if any, only shapes its layout params until addView below.
    View root = inflater.inflate(R.layout.layout_function_transition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionTransitionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // btn_cancel and btn_save ids also appear in other bindings, but the search is confined to
      // views under this root, so another inflated layout's view with the same id is never
      // returned.
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.recyclerView_transition;
      RecyclerView recyclerViewTransition = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTransition == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView and could never return the root itself, so
      // the root is cast and used directly; a non-FrameLayout fails here, after the three lookups
      // have succeeded.
      FrameLayout rootFunctionTransition = (FrameLayout) rootView;

      // Both constructor arguments receive the same cast root, which is why rootView and
      // rootFunctionTransition are identical.
      return new LayoutFunctionTransitionBinding((FrameLayout) rootView, btnCancel, btnSave,
          recyclerViewTransition, rootFunctionTransition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
