/*
 * Gives typed access to the views of the activity_settings layout: five image buttons, a subscribe
 * button, an ad frame, two ShadowLayout and one TicketView instance, a version label and seven
 * LinearLayout rows. The inflate methods build the layout from R.layout.activity_settings and hand
 * the tree to bind. bind resolves all eighteen required children by id in a fixed order and either
 * returns a complete instance or throws, naming the first id it could not find. Callers therefore
 * get either every reference or none.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.ShadowLayout;
import com.cyrono.gommix.views.TicketView;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Top of the tree, returned by getRoot; bind casts the given view to LinearLayout to fill it, so
   * the layout's root must be that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFinish;

  @NonNull
  public final ImageButton btnGomaudio;

  @NonNull
  public final ImageButton btnGomplayer;

  @NonNull
  public final ImageButton btnGomrecorder;

  @NonNull
  public final ImageButton btnGomsaver;

  @NonNull
  public final Button btnProSubscribe;

  @NonNull
  public final FrameLayout frameAd;

  /**
   * ShadowLayout and TicketView are classes from this app's views package, so the layout must
   * create exactly those classes, or subclasses, at their ids for the typed assignments in bind to
   * succeed.
   */
  @NonNull
  public final ShadowLayout shadowLayout1;

  @NonNull
  public final ShadowLayout shadowLayout2;

  @NonNull
  public final TicketView ticketSuccess;

  @NonNull
  public final TextView txtSettingsVersion;

  /**
   * The settings rows are bound as whole LinearLayout containers, so callers act on the row itself
   * rather than on any child inside it.
   */
  @NonNull
  public final LinearLayout viewSettingsInfoEmail;

  @NonNull
  public final LinearLayout viewSettingsInfoGuide;

  @NonNull
  public final LinearLayout viewSettingsPrivacyPolicy;

  @NonNull
  public final LinearLayout viewSettingsPurchaseHistoryRestored;

  @NonNull
  public final LinearLayout viewSettingsSpecialCode;

  @NonNull
  public final LinearLayout viewSettingsStorage;

  @NonNull
  public final LinearLayout viewSettingsVersion;

  /**
   * Private, so bind is the only way in, and it calls this only once all eighteen views are found.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnFinish,
      @NonNull ImageButton btnGomaudio, @NonNull ImageButton btnGomplayer,
      @NonNull ImageButton btnGomrecorder, @NonNull ImageButton btnGomsaver,
      @NonNull Button btnProSubscribe, @NonNull FrameLayout frameAd,
      @NonNull ShadowLayout shadowLayout1, @NonNull ShadowLayout shadowLayout2,
      @NonNull TicketView ticketSuccess, @NonNull TextView txtSettingsVersion,
      @NonNull LinearLayout viewSettingsInfoEmail, @NonNull LinearLayout viewSettingsInfoGuide,
      @NonNull LinearLayout viewSettingsPrivacyPolicy,
      @NonNull LinearLayout viewSettingsPurchaseHistoryRestored,
      @NonNull LinearLayout viewSettingsSpecialCode, @NonNull LinearLayout viewSettingsStorage,
      @NonNull LinearLayout viewSettingsVersion) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.btnGomaudio = btnGomaudio;
    this.btnGomplayer = btnGomplayer;
    this.btnGomrecorder = btnGomrecorder;
    this.btnGomsaver = btnGomsaver;
    this.btnProSubscribe = btnProSubscribe;
    this.frameAd = frameAd;
    this.shadowLayout1 = shadowLayout1;
    this.shadowLayout2 = shadowLayout2;
    this.ticketSuccess = ticketSuccess;
    this.txtSettingsVersion = txtSettingsVersion;
    this.viewSettingsInfoEmail = viewSettingsInfoEmail;
    this.viewSettingsInfoGuide = viewSettingsInfoGuide;
    this.viewSettingsPrivacyPolicy = viewSettingsPrivacyPolicy;
    this.viewSettingsPurchaseHistoryRestored = viewSettingsPurchaseHistoryRestored;
    this.viewSettingsSpecialCode = viewSettingsSpecialCode;
    this.viewSettingsStorage = viewSettingsStorage;
    this.viewSettingsVersion = viewSettingsVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent and no attaching, for callers that will place the root
   * themselves.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching is requested; parent is used here only for layout
    // parameters and is joined afterwards by addView. attachToParent true with a null parent fails
    // there with NullPointerException.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each required view is fetched below rootView and checked before the next, so the order of
   * these blocks fixes which id is reported when more than one is absent.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_finish;
      // The lookup result is cast to the field's type on assignment; a view of another class under
      // this id raises ClassCastException rather than the missing-view error.
      ImageButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btn_gomaudio;
      ImageButton btnGomaudio = ViewBindings.findChildViewById(rootView, id);
      if (btnGomaudio == null) {
        break missingId;
      }

      id = R.id.btn_gomplayer;
      ImageButton btnGomplayer = ViewBindings.findChildViewById(rootView, id);
      if (btnGomplayer == null) {
        break missingId;
      }

      id = R.id.btn_gomrecorder;
      ImageButton btnGomrecorder = ViewBindings.findChildViewById(rootView, id);
      if (btnGomrecorder == null) {
        break missingId;
      }

      id = R.id.btn_gomsaver;
      ImageButton btnGomsaver = ViewBindings.findChildViewById(rootView, id);
      if (btnGomsaver == null) {
        break missingId;
      }

      id = R.id.btn_pro_subscribe;
      Button btnProSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnProSubscribe == null) {
        break missingId;
      }

      id = R.id.frame_ad;
      FrameLayout frameAd = ViewBindings.findChildViewById(rootView, id);
      if (frameAd == null) {
        break missingId;
      }

      id = R.id.shadowLayout1;
      // Like the other lookups, this fails when the id exists in the layout but sits on a view
      // that is not a ShadowLayout.
      ShadowLayout shadowLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayout1 == null) {
        break missingId;
      }

      id = R.id.shadowLayout2;
      ShadowLayout shadowLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayout2 == null) {
        break missingId;
      }

      id = R.id.ticketSuccess;
      // Same rule for TicketView: the id must resolve to that class.
      TicketView ticketSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ticketSuccess == null) {
        break missingId;
      }

      id = R.id.txt_settings_version;
      TextView txtSettingsVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtSettingsVersion == null) {
        break missingId;
      }

      id = R.id.view_settings_info_email;
      LinearLayout viewSettingsInfoEmail = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsInfoEmail == null) {
        break missingId;
      }

      id = R.id.view_settings_info_guide;
      LinearLayout viewSettingsInfoGuide = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsInfoGuide == null) {
        break missingId;
      }

      id = R.id.view_settings_privacy_policy;
      LinearLayout viewSettingsPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.view_settings_purchase_history_restored;
      // Longest of the row ids; it is checked after the privacy row, so if both are missing the
      // privacy row's id is the one reported.
      LinearLayout viewSettingsPurchaseHistoryRestored = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsPurchaseHistoryRestored == null) {
        break missingId;
      }

      id = R.id.view_settings_special_code;
      LinearLayout viewSettingsSpecialCode = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsSpecialCode == null) {
        break missingId;
      }

      id = R.id.view_settings_storage;
      LinearLayout viewSettingsStorage = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsStorage == null) {
        break missingId;
      }

      id = R.id.view_settings_version;
      LinearLayout viewSettingsVersion = ViewBindings.findChildViewById(rootView, id);
      if (viewSettingsVersion == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnFinish, btnGomaudio,
          btnGomplayer, btnGomrecorder, btnGomsaver, btnProSubscribe, frameAd, shadowLayout1,
          shadowLayout2, ticketSuccess, txtSettingsVersion, viewSettingsInfoEmail,
          viewSettingsInfoGuide, viewSettingsPrivacyPolicy, viewSettingsPurchaseHistoryRestored,
          viewSettingsSpecialCode, viewSettingsStorage, viewSettingsVersion);
    }
    // Example: if the first seven views are found but shadowLayout1 is not, id still holds
    // R.id.shadowLayout1, and getResourceName turns it into a package:type/entry string ending in
    // id/shadowLayout1.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception rather than a null return, so no partly bound object ever reaches a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
