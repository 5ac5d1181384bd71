/*
 * Binds the layout_function_filters layout's root LinearLayout to a cancel ImageButton, two
 * Buttons found by btn_save and btn_save_all, and a RecyclerView found by recyclerView_filter.
 * Callers get a binding only through bind, directly or via inflate, and bind throws rather than
 * return a partial binding.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionFiltersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  /**
   * Distinct from btnSave: it is looked up by its own btn_save_all ID, so both buttons must exist
   * in the layout.
   */
  @NonNull
  public final Button btnSaveAll;

  @NonNull
  public final RecyclerView recyclerViewFilter;

  private LayoutFunctionFiltersBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnSave, @NonNull Button btnSaveAll,
      @NonNull RecyclerView recyclerViewFilter) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnSaveAll = btnSaveAll;
    this.recyclerViewFilter = recyclerViewFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout parameters but the inflater does not attach, leaving attachment
    // to addView when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_function_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionFiltersBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Lookups run btn_cancel, btn_save, btn_save_all, recyclerView_filter; the first null breaks
    // out with id set to that ID, so later views go unchecked.
    missingId: {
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

      id = R.id.btn_save_all;
      Button btnSaveAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAll == null) {
        break missingId;
      }

      id = R.id.recyclerView_filter;
      RecyclerView recyclerViewFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFilter == null) {
        break missingId;
      }

      // All four views are non-null here; the cast needs a LinearLayout root.
      return new LayoutFunctionFiltersBinding((LinearLayout) rootView, btnCancel, btnSave,
          btnSaveAll, recyclerViewFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name of the missing ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
