/*
 * Gives typed access to the listitem_transition_item layout: an img_transition image and a
 * txt_transition text under a LinearLayout root. inflate builds the layout, and bind resolves both
 * children by ID. bind throws with the first missing ID, so a returned binding holds no null view.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemTransitionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgTransition;

  @NonNull
  public final TextView txtTransition;

  /**
   * Private so that bind is the only way to build an instance.
   */
  private ListitemTransitionItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgTransition, @NonNull TextView txtTransition) {
    this.rootView = rootView;
    this.imgTransition = imgTransition;
    this.txtTransition = txtTransition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemTransitionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to size the root against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemTransitionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the root is returned. Attachment, if requested,
    // happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.listitem_transition_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemTransitionItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // img_transition is looked up first, so if both views are missing the error names
    // img_transition.
    missingId: {
      id = R.id.img_transition;
      ImageView imgTransition = ViewBindings.findChildViewById(rootView, id);
      if (imgTransition == null) {
        break missingId;
      }

      id = R.id.txt_transition;
      TextView txtTransition = ViewBindings.findChildViewById(rootView, id);
      if (txtTransition == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new ListitemTransitionItemBinding((LinearLayout) rootView, imgTransition,
          txtTransition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
