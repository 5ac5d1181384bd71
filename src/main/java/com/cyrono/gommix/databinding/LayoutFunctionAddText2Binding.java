/*
 * Binds the layout_function_add_text2 layout to a LinearLayout root with six image buttons, a text
 * field, two RecyclerViews, an opacity SeekBar with its label, and four containers. inflate builds
 * the tree and hands the root to bind. bind finds the fifteen children one by one and creates the
 * binding only after all are found. If any child is missing, bind stops at the first one in lookup
 * order and throws a NullPointerException that names it, so a caller never gets a binding with a
 * null field.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class LayoutFunctionAddText2Binding implements ViewBinding {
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
  public final EditText editAddText;

  /**
   * Two separate RecyclerViews; each shows no items until the caller gives it its own adapter and
   * layout manager.
   */
  @NonNull
  public final RecyclerView recyclerViewColor;

  @NonNull
  public final RecyclerView recyclerViewFont;

  /**
   * The SeekBar and the TextView are separate views. Nothing here links the bar's progress to the
   * label, so any syncing is up to the caller.
   */
  @NonNull
  public final SeekBar seekFunctionOpacity;

  @NonNull
  public final TextView txtFunctionOpacity;

  @NonNull
  public final RelativeLayout viewButtons;

  /**
   * viewPanel and viewPanelFont are FrameLayouts but viewPanelColor is a LinearLayout. The lookups
   * in bind use the same classes, so a container's class must change in both places.
   */
  @NonNull
  public final FrameLayout viewPanel;

  @NonNull
  public final LinearLayout viewPanelColor;

  @NonNull
  public final FrameLayout viewPanelFont;

  /**
   * Private, so the only way to get an instance is bind, which passes every found view in field
   * order.
   */
  private LayoutFunctionAddText2Binding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnAlign, @NonNull ImageButton btnCancel, @NonNull ImageButton btnColor,
      @NonNull ImageButton btnFonts, @NonNull ImageButton btnKeyboardShow,
      @NonNull ImageButton btnSave, @NonNull EditText editAddText,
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
    this.editAddText = editAddText;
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

  @NonNull
  public static LayoutFunctionAddText2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionAddText2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root rather than the parent;
    // bind relies on that root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_function_add_text2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionAddText2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // btn_align is checked first, so if it and btn_save were both absent, btn_align is the one
    // named.
    missingId: {
      id = R.id.btn_align;
      // A view found under this id but of another class is not reported as missing; it fails with
      // ClassCastException at this assignment.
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

      id = R.id.edit_add_text;
      EditText editAddText = ViewBindings.findChildViewById(rootView, id);
      if (editAddText == null) {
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

      // Reached only after all fifteen checks pass; the LinearLayout cast throws
      // ClassCastException if the layout's root is another class.
      return new LayoutFunctionAddText2Binding((LinearLayout) rootView, btnAlign, btnCancel,
          btnColor, btnFonts, btnKeyboardShow, btnSave, editAddText, recyclerViewColor,
          recyclerViewFont, seekFunctionOpacity, txtFunctionOpacity, viewButtons, viewPanel,
          viewPanelColor, viewPanelFont);
    }
    // Resources are read only on this failure path, to turn the last id tried into its full name;
    // the success path never touches them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
