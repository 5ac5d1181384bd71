/*
 * Wraps the R.layout.listitem_color tree: a FrameLayout root holding a required view_color View
 * and a view_rounded FrameLayout. Both inflate overloads inflate the layout and pass the root to
 * bind, which looks up view_color and then view_rounded and throws naming the first one absent.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as View, so bind accepts any view class with id view_color.
   */
  @NonNull
  public final View viewColor;

  @NonNull
  public final FrameLayout viewRounded;

  private ListitemColorBinding(@NonNull FrameLayout rootView, @NonNull View viewColor,
      @NonNull FrameLayout viewRounded) {
    this.rootView = rootView;
    this.viewColor = viewColor;
    this.viewRounded = viewRounded;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is not delegated to the inflater, so parent only provides layout params. The
    // addView below needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemColorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.view_color;
      View viewColor = ViewBindings.findChildViewById(rootView, id);
      if (viewColor == null) {
        break missingId;
      }

      id = R.id.view_rounded;
      FrameLayout viewRounded = ViewBindings.findChildViewById(rootView, id);
      if (viewRounded == null) {
        break missingId;
      }

      // The root passed to bind must be a FrameLayout, or this cast throws ClassCastException.
      return new ListitemColorBinding((FrameLayout) rootView, viewColor, viewRounded);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
