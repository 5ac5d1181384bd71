/*
 * Binds the layout_function_add_sticker layout: a LinearLayout root holding a cancel image button,
 * a save Button, a TabLayout and a ViewPager2. inflate creates the tree and passes its root to
 * bind, which looks up the four children in order and fails on the first one that is absent.
 * Linking the tabs to the pager's pages is left to callers; the binding holds only references.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;
import com.google.android.material.tabs.TabLayout;

public final class LayoutFunctionAddStickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnCancel is an AppCompatImageButton while btnSave is a plain Button. Changing either view's
   * class in the layout must be matched by its field and lookup type here, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final AppCompatImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewpager;

  private LayoutFunctionAddStickerBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnCancel, @NonNull Button btnSave, @NonNull TabLayout tabs,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.tabs = tabs;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionAddStickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionAddStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout's own root; the parent only supplies
    // layout params until the optional addView.
    View root = inflater.inflate(R.layout.layout_function_add_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionAddStickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // btn_cancel is checked first, so if it and viewpager were both absent, only btn_cancel would
    // be named.
    missingId: {
      id = R.id.btn_cancel;
      AppCompatImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The LinearLayout cast fails with ClassCastException if the layout's root is changed to
      // another class.
      return new LayoutFunctionAddStickerBinding((LinearLayout) rootView, btnCancel, btnSave, tabs,
          viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
