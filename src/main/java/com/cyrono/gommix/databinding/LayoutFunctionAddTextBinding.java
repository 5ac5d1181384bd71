/*
 * Binds the views of the layout_function_add_text layout to typed public fields so callers can
 * reach them without their own ID lookups. A caller either hands an existing view to bind or lets
 * an inflate method build the tree and pass its root on to bind. bind looks up fourteen child
 * views by ID in a fixed order and builds an instance only when every one is found; otherwise it
 * throws, naming the first missing ID.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

/**
 * The constructor is private, so each instance comes from bind and holds fourteen views that were
 * all found.
 */
public final class LayoutFunctionAddTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnAlign;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final ImageButton btnColor;

  @NonNull
  public final ImageButton btnFonts;

  @NonNull
  public final ImageButton btnKeyboardShow;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final RecyclerView recyclerViewColor;

  @NonNull
  public final RecyclerView recyclerViewFont;

  @NonNull
  public final SeekBar seekFunctionOpacity;

  @NonNull
  public final TextView txtFunctionOpacity;

  @NonNull
  public final RelativeLayout viewButtons;

  @NonNull
  public final FrameLayout viewPanel;

  @NonNull
  public final LinearLayout viewPanelColor;

  @NonNull
  public final FrameLayout viewPanelFont;

  private LayoutFunctionAddTextBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnAlign,
      @NonNull ImageButton btnCancel, @NonNull ImageButton btnColor, @NonNull ImageButton btnFonts,
      @NonNull ImageButton btnKeyboardShow, @NonNull ImageButton btnSave,
      @NonNull RecyclerView recyclerViewColor, @NonNull RecyclerView recyclerViewFont,
      @NonNull SeekBar seekFunctionOpacity, @NonNull TextView txtFunctionOpacity,
      @NonNull RelativeLayout viewButtons, @NonNull FrameLayout viewPanel,
      @NonNull LinearLayout viewPanelColor, @NonNull FrameLayout viewPanelFont) {
    this.rootView = rootView;
    this.btnAlign = btnAlign;
    this.btnCancel = btnCancel;
    this.btnColor = btnColor;
    this.btnFonts = btnFonts;
    this.btnKeyboardShow = btnKeyboardShow;
    this.btnSave = btnSave;
    this.recyclerViewColor = recyclerViewColor;
    this.recyclerViewFont = recyclerViewFont;
    this.seekFunctionOpacity = seekFunctionOpacity;
    this.txtFunctionOpacity = txtFunctionOpacity;
    this.viewButtons = viewButtons;
    this.viewPanel = viewPanel;
    this.viewPanelColor = viewPanelColor;
    this.viewPanelFont = viewPanelFont;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater builds no layout parameters from the root's layout attributes,
   * and the result stays detached until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static LayoutFunctionAddTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static LayoutFunctionAddTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater make layout parameters that fit parent without
    // attaching, leaving the attach to the explicit addView below.
    View root = inflater.inflate(R.layout.layout_function_add_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing view throws while root is already inside parent.
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionAddTextBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding that view's ID and skips the
    // constructor; if several views are missing, only the first in this order is reported, e.g.
    // with btn_align present but btn_cancel and btn_save absent, the message names btn_cancel.
    missingId: {
      id = R.id.btn_align;
      ImageButton btnAlign = ViewBindings.findChildViewById(rootView, id);
      if (btnAlign == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_color;
      ImageButton btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
        break missingId;
      }

      id = R.id.btn_fonts;
      ImageButton btnFonts = ViewBindings.findChildViewById(rootView, id);
      if (btnFonts == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_show;
      ImageButton btnKeyboardShow = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyboardShow == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.recyclerView_color;
      RecyclerView recyclerViewColor = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewColor == null) {
        break missingId;
      }

      id = R.id.recyclerView_font;
      RecyclerView recyclerViewFont = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFont == null) {
        break missingId;
      }

      id = R.id.seek_function_opacity;
      SeekBar seekFunctionOpacity = ViewBindings.findChildViewById(rootView, id);
      if (seekFunctionOpacity == null) {
        break missingId;
      }

      id = R.id.txt_function_opacity;
      TextView txtFunctionOpacity = ViewBindings.findChildViewById(rootView, id);
      if (txtFunctionOpacity == null) {
        break missingId;
      }

      id = R.id.view_buttons;
      RelativeLayout viewButtons = ViewBindings.findChildViewById(rootView, id);
      if (viewButtons == null) {
        break missingId;
      }

      id = R.id.view_panel;
      FrameLayout viewPanel = ViewBindings.findChildViewById(rootView, id);
      if (viewPanel == null) {
        break missingId;
      }

      id = R.id.view_panel_color;
      LinearLayout viewPanelColor = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelColor == null) {
        break missingId;
      }

      id = R.id.view_panel_font;
      FrameLayout viewPanelFont = ViewBindings.findChildViewById(rootView, id);
      if (viewPanelFont == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null; the cast throws
      // ClassCastException if rootView is not a LinearLayout.
      return new LayoutFunctionAddTextBinding((LinearLayout) rootView, btnAlign, btnCancel,
          btnColor, btnFonts, btnKeyboardShow, btnSave, recyclerViewColor, recyclerViewFont,
          seekFunctionOpacity, txtFunctionOpacity, viewButtons, viewPanel, viewPanelColor,
          viewPanelFont);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message points
    // at a named entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise of bind and both inflate
    // methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
