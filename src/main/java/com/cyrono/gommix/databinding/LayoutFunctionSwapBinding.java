/*
 * Binds the swap layout, a LinearLayout root holding a RecyclerView and a TextView, to typed
 * fields. inflate delegates to bind, which looks both children up by id and throws naming the
 * first one absent.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionSwapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewSwap;

  @NonNull
  public final TextView txtInfo;

  private LayoutFunctionSwapBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerViewSwap, @NonNull TextView txtInfo) {
    this.rootView = rootView;
    this.recyclerViewSwap = recyclerViewSwap;
    this.txtInfo = txtInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionSwapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionSwapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and attached afterwards, so bind receives the layout's root
    // rather than the parent; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_function_swap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionSwapBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // The RecyclerView is looked up first, so when both ids are missing the error names
      // recyclerView_swap.
      id = R.id.recyclerView_swap;
      RecyclerView recyclerViewSwap = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSwap == null) {
        break missingId;
      }

      id = R.id.txt_info;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      // The root itself is never searched for; this cast throws ClassCastException if the view
      // passed in is not a LinearLayout.
      return new LayoutFunctionSwapBinding((LinearLayout) rootView, recyclerViewSwap, txtInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
