/*
 * Holds the inflated activity_main layout, with a FrameLayout root and seventeen required child
 * views: buttons, an app bar with a collapsing toolbar, a ViewPager2 and two FrameLayout
 * containers. Callers get an instance from inflate, which creates the views and delegates to bind,
 * or from bind on an existing hierarchy. bind resolves each id in a fixed order. The private
 * constructor receives every result, so all public fields are non-null once construction returns.
 * A missing view aborts binding with a NullPointerException naming the first absent id.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top-level view of the inflated layout, handed out by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView bannerCounter;

  @NonNull
  public final Button btnDraftList;

  @NonNull
  public final ImageButton btnGalleryList;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final AppCompatButton btnMakeCollage;

  @NonNull
  public final AppCompatButton btnMakeCollageMini;

  @NonNull
  public final AppCompatImageButton btnMakeMore;

  @NonNull
  public final AppCompatButton btnMakeProject;

  @NonNull
  public final AppCompatButton btnMakeProjectMini;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final ViewPager2 fragmentMainBanner;

  @NonNull
  public final FrameLayout frameAd;

  @NonNull
  public final LinearLayout layoutMakeButtons;

  @NonNull
  public final LinearLayout layoutMakeMiniButtons;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final FrameLayout viewFragment;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull TextView bannerCounter, @NonNull Button btnDraftList,
      @NonNull ImageButton btnGalleryList, @NonNull ImageButton btnHelp,
      @NonNull AppCompatButton btnMakeCollage, @NonNull AppCompatButton btnMakeCollageMini,
      @NonNull AppCompatImageButton btnMakeMore, @NonNull AppCompatButton btnMakeProject,
      @NonNull AppCompatButton btnMakeProjectMini, @NonNull ImageButton btnSettings,
      @NonNull ViewPager2 fragmentMainBanner, @NonNull FrameLayout frameAd,
      @NonNull LinearLayout layoutMakeButtons, @NonNull LinearLayout layoutMakeMiniButtons,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull FrameLayout viewFragment) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bannerCounter = bannerCounter;
    this.btnDraftList = btnDraftList;
    this.btnGalleryList = btnGalleryList;
    this.btnHelp = btnHelp;
    this.btnMakeCollage = btnMakeCollage;
    this.btnMakeCollageMini = btnMakeCollageMini;
    this.btnMakeMore = btnMakeMore;
    this.btnMakeProject = btnMakeProject;
    this.btnMakeProjectMini = btnMakeProjectMini;
    this.btnSettings = btnSettings;
    this.fragmentMainBanner = fragmentMainBanner;
    this.frameAd = frameAd;
    this.layoutMakeButtons = layoutMakeButtons;
    this.layoutMakeMiniButtons = layoutMakeMiniButtons;
    this.toolbarLayout = toolbarLayout;
    this.viewFragment = viewFragment;
  }

  /**
   * Returns FrameLayout instead of View, so callers can use it as a container without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment. The root then keeps only the layout params the
    // layout itself allows without a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the layout's top view instead of the parent, which bind
    // depends on. Passing parent still lets the root receive layout params generated for that
    // parent type.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // If this is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks to the error path below, and falling through to its
    // end is impossible because the block ends in a return.
    missingId: {
      // id is overwritten before each lookup. On a break it therefore holds the id of the first
      // missing view, and ids after it are never checked.
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.banner_counter;
      TextView bannerCounter = ViewBindings.findChildViewById(rootView, id);
      if (bannerCounter == null) {
        break missingId;
      }

      id = R.id.btn_draft_list;
      Button btnDraftList = ViewBindings.findChildViewById(rootView, id);
      if (btnDraftList == null) {
        break missingId;
      }

      id = R.id.btn_gallery_list;
      ImageButton btnGalleryList = ViewBindings.findChildViewById(rootView, id);
      if (btnGalleryList == null) {
        break missingId;
      }

      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_make_collage;
      AppCompatButton btnMakeCollage = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeCollage == null) {
        break missingId;
      }

      // Full-size and mini variants are separate required views. Both must be present in the
      // layout, or binding fails.
      id = R.id.btn_make_collage_mini;
      AppCompatButton btnMakeCollageMini = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeCollageMini == null) {
        break missingId;
      }

      id = R.id.btn_make_more;
      AppCompatImageButton btnMakeMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeMore == null) {
        break missingId;
      }

      id = R.id.btn_make_project;
      AppCompatButton btnMakeProject = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeProject == null) {
        break missingId;
      }

      id = R.id.btn_make_project_mini;
      AppCompatButton btnMakeProjectMini = ViewBindings.findChildViewById(rootView, id);
      if (btnMakeProjectMini == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.fragment_main_banner;
      ViewPager2 fragmentMainBanner = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMainBanner == null) {
        break missingId;
      }

      // The lookup order follows the field order. When several views are missing, only the first
      // one in this order is reported.
      id = R.id.frame_ad;
      FrameLayout frameAd = ViewBindings.findChildViewById(rootView, id);
      if (frameAd == null) {
        break missingId;
      }

      id = R.id.layout_make_buttons;
      LinearLayout layoutMakeButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutMakeButtons == null) {
        break missingId;
      }

      id = R.id.layout_make_mini_buttons;
      LinearLayout layoutMakeMiniButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutMakeMiniButtons == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_fragment;
      FrameLayout viewFragment = ViewBindings.findChildViewById(rootView, id);
      if (viewFragment == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. A root that is not a FrameLayout throws
      // ClassCastException here.
      return new ActivityMainBinding((FrameLayout) rootView, appbar, bannerCounter, btnDraftList,
          btnGalleryList, btnHelp, btnMakeCollage, btnMakeCollageMini, btnMakeMore, btnMakeProject,
          btnMakeProjectMini, btnSettings, fragmentMainBanner, frameAd, layoutMakeButtons,
          layoutMakeMiniButtons, toolbarLayout, viewFragment);
    }
    // Example: if only btn_help is missing, four lookups succeed, the fifth returns null, id stays
    // R.id.btn_help, and the exception text ends with its resource name id/btn_help.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
