/*
 * Runs the settings screen: one click handler tells every tappable row and button apart by id and
 * sends it to a subscription purchase or restore, a promotion-code dialog, a storage-folder
 * notice, the guide, an email or privacy-policy intent, or another app opened by package name. The
 * billing client is created in onCreate and released in onDestroy, so it exists for every click in
 * between. The subscribed flag lives in Preferences. onResume and each successful billing or
 * promotion result reread it through updateSubscribeView, which swaps the ticket against the
 * subscribe button. The error and promotion dialogs are looked up by tag before showing, so a
 * repeated result or tap does not add a second one.
 */
package com.cyrono.gommix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.IAPErrorDialogFragment;
import com.cyrono.gommix.dialog.SpecialPromotionDialogFragment;
import com.cyrono.gommix.guide.GuideActivity;
import com.cyrono.gommix.pro.SpecialDeviceUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.PackageUtils;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Toaster;

import standin.BillingClient;

/**
 * Settings: subscription (through the billing stand-in, which always answers unpaid), promotion
 * code, version, storage folder, guide, contact, privacy policy and the other GOM apps.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingsActivity";

    /**
     * Tags under which the two dialogs are added. The same strings are searched with
     * findFragmentByTag before showing, so they must stay identical in both places.
     */
    private static final String TAG_DIALOG_IAP_ERROR = "IAPErrorDialogFragment";
    private static final String TAG_DIALOG_PROMOTION = "SpecialPromotionDialogFragment";

    private View mBtnProSubscribe;
    private View mTicketSuccess;

    /**
     * Created in onCreate and cleared in onDestroy after release. The subscribe and restore
     * branches use it without a null check, so they rely on running between those two callbacks.
     */
    private BillingClient mBillingClient;
    private final Toaster mToaster = new Toaster();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mBtnProSubscribe = findViewById(R.id.btn_pro_subscribe);
        mTicketSuccess = findViewById(R.id.ticketSuccess);

        // Each id gets this activity as its listener, and onClick picks the branch by id. A new id
        // needs a matching branch there. Every id must exist in activity_settings, or findViewById
        // returns null and setOnClickListener throws.
        int[] ids = {R.id.btn_finish, R.id.btn_gomaudio, R.id.btn_gomplayer, R.id.btn_gomrecorder,
                R.id.btn_gomsaver, R.id.btn_pro_subscribe, R.id.view_settings_purchase_history_restored,
                R.id.view_settings_special_code, R.id.view_settings_storage, R.id.view_settings_info_guide,
                R.id.view_settings_info_email, R.id.view_settings_privacy_policy};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        ((TextView) findViewById(R.id.txt_settings_version)).setText(getVersionName());

        mBillingClient = new BillingClient(getApplicationContext(), Config.LICENSE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the subscribed flag whenever the screen comes back to the front, so a change
        // stored while it was hidden shows up.
        updateSubscribeView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release once, then drop the reference so the released client is not reached again.
        if (mBillingClient != null) {
            mBillingClient.release();
            mBillingClient = null;
        }
    }

    /**
     * The ticket replaces the subscribe button while the subscription (or the promotion) is on.
     */
    private void updateSubscribeView() {
        boolean subscribed = Preferences.getYearlySubscribe(getApplicationContext());
        mTicketSuccess.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        mBtnProSubscribe.setVisibility(subscribed ? View.GONE : View.VISIBLE);
    }

    /**
     * Prefers the installed package's versionName and falls back to BuildConfig.VERSION_NAME when
     * PackageUtils gives null or an empty name. It is used both for the version row and the email
     * subject.
     */
    private String getVersionName() {
        PackageInfo info = PackageUtils.getAppInfo(getApplicationContext());
        if (info != null && !TextUtils.isEmpty(info.versionName)) {
            return info.versionName;
        }
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void onClick(View v) {
        // Debounce on the inherited mLastClickTime: a click within MIN_CLICK_INTERVAL of the last
        // accepted one is dropped, and only accepted clicks move the timestamp. For example, with
        // a 500 ms interval, clicks at 0, 300 and 600 ms run the first and the third.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.btn_finish) {
            finish();
        } else if (id == R.id.btn_gomaudio) {
            openApp(PackageUtils.PACKAGE_GOM_AUDIO);
        } else if (id == R.id.btn_gomplayer) {
            openApp(PackageUtils.PACKAGE_GOM_PLAYER);
        } else if (id == R.id.btn_gomrecorder) {
            openApp(PackageUtils.PACKAGE_GOM_RECORDER);
        } else if (id == R.id.btn_gomsaver) {
            openApp(PackageUtils.PACKAGE_GOM_SAVER);
        } else if (id == R.id.btn_pro_subscribe) {
            // Subscribe and restore both report back through onBillingResult with a single paid
            // flag.
            mBillingClient.subscribe(this, Config.SUBSCRIBE_SKU, this::onBillingResult);
        } else if (id == R.id.view_settings_purchase_history_restored) {
            mBillingClient.restore(this::onBillingResult);
        } else if (id == R.id.view_settings_special_code) {
            showPromotionDialog();
        } else if (id == R.id.view_settings_storage) {
            showStorageDialog();
        } else if (id == R.id.view_settings_info_guide) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (id == R.id.view_settings_info_email) {
            // ACTION_SENDTO with a mailto: URI limits the targets to email apps. The subject puts
            // the version name into the string resource as a format argument.
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + getString(R.string.settings_email_address)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_email_subject, getVersionName()));
            startSafely(intent);
        } else if (id == R.id.view_settings_privacy_policy) {
            startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_privacy_url))));
        }
    }

    /**
     * An ActivityNotFoundException from the launch becomes a toast instead of a crash.
     */
    private void openApp(String packageName) {
        try {
            PackageUtils.openApp(this, packageName);
        } catch (ActivityNotFoundException e) {
            mToaster.showToast(this, R.string.settings_no_app);
        }
    }

    /**
     * The same guard for the implicit intents, since no installed app may handle the mailto: or
     * privacy-policy URI.
     */
    private void startSafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mToaster.showToast(this, R.string.settings_no_app);
        }
    }

    /**
     * Result of subscribe or restore. paid stores the subscription; unpaid shows the billing error
     * unless the user asked not to see it again.
     */
    private void onBillingResult(boolean paid) {
        LOG.d(TAG, "onBillingResult paid:" + paid);
        if (paid) {
            // The flag is stored first so that updateSubscribeView reads the new value and shows
            // the ticket.
            Preferences.setYearlySubscribe(getApplicationContext(), true);
            updateSubscribeView();
            return;
        }
        // When this flag is set, a toast takes the dialog's place, so an unpaid result still gives
        // the user some feedback.
        if (Preferences.getIAPError(getApplicationContext())) {
            mToaster.showToast(this, R.string.billing_unavailable);
            return;
        }
        // An unpaid result that arrives while the error dialog is still added is dropped instead
        // of stacking another dialog.
        if (getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_IAP_ERROR) != null) {
            return;
        }
        final IAPErrorDialogFragment dialogFragment = new IAPErrorDialogFragment();
        dialogFragment.addPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw when the activity's state has already
                // been saved, unlike dismiss().
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_IAP_ERROR);
    }

    private void showPromotionDialog() {
        // Skips a second promotion dialog while one is already added.
        if (getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_PROMOTION) != null) {
            return;
        }
        final SpecialPromotionDialogFragment dialogFragment = new SpecialPromotionDialogFragment();
        dialogFragment.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is only accepted when its hash matches; a wrong code also clears an
                // earlier promotion (SpecialDeviceUtils stores the result either way).
                boolean match = SpecialDeviceUtils.checkPromotionCode(dialogFragment.getPromitionCode().trim());
                mToaster.showToast(SettingsActivity.this, match ? R.string.promotion_success : R.string.promotion_fail);
                dialogFragment.dismissAllowingStateLoss();
                // Refreshes after either outcome, because a wrong code can turn the ticket off as
                // well.
                updateSubscribeView();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_PROMOTION);
    }

    private void showStorageDialog() {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitle(R.string.settings_storage);
        // Config.SAVE_DIR fills the message's format argument, so the dialog names the save
        // folder.
        dialogFragment.setMessage(getString(R.string.settings_storage_message, Config.SAVE_DIR));
        dialogFragment.addPositiveButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        // Shown with a null tag and no lookup first, so every accepted tap opens a new dialog;
        // only the click debounce spaces them out.
        dialogFragment.show(getSupportFragmentManager(), null);
    }
}
