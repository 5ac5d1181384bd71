/*
 * Wraps the R.layout.listitem_aspect_ratio tree, a FrameLayout root with one required TextView,
 * txt_ratio. inflate inflates the layout and hands the root to bind, which returns a binding with
 * both views or throws if txt_ratio is missing.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemAspectRatioBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView txtRatio;

  private ListitemAspectRatioBinding(@NonNull FrameLayout rootView, @NonNull TextView txtRatio) {
    this.rootView = rootView;
    this.txtRatio = txtRatio;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAspectRatioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAspectRatioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only informs layout params. The addView below
    // attaches when attachToParent is true, which then needs parent non-null.
    View root = inflater.inflate(R.layout.listitem_aspect_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAspectRatioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.txt_ratio;
      TextView txtRatio = ViewBindings.findChildViewById(rootView, id);
      if (txtRatio == null) {
        break missingId;
      }

      return new ListitemAspectRatioBinding((FrameLayout) rootView, txtRatio);
    }
    // Reached only when txt_ratio is absent; getResourceName turns R.id.txt_ratio into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
