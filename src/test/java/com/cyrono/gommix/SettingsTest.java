/*
 * Walks through the settings screen under Robolectric, using the tap, shownDialog and text helpers
 * from HomeTest. The package manager is seeded so that one sibling app has a launcher activity and
 * the others fall back to store links. Each row tap is then checked by the intent it starts, the
 * dialog it opens or the toast it shows. Billing has no working service here, so subscribing and
 * restoring end in the error dialog or a billing-unavailable toast. The second test checks that
 * the error dialog still closes after the activity is recreated.
 */
package com.cyrono.gommix;

import static com.cyrono.gommix.HomeTest.shownDialog;
import static com.cyrono.gommix.HomeTest.tap;
import static com.cyrono.gommix.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.dialog.IAPErrorDialogFragment;
import com.cyrono.gommix.dialog.SpecialPromotionDialogFragment;
import com.cyrono.gommix.guide.GuideActivity;
import com.cyrono.gommix.utils.PackageUtils;
import com.cyrono.gommix.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings job: every row of the settings screen as a user taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next intent the settings activity started; returns null when nothing has started
     * since the last call.
     */
    private Intent next(SettingsActivity settings) {
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Toasts use a custom layout, so the text comes from their txt_toast view; returns null when
     * no toast was shown.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.txt_toast);
    }

    @Test
    public void everySettingsRow() {
        // GOM Player is installed; the other sibling apps are not.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A bare PackageInfo with only the package name is enough for the installed check.
        PackageInfo player = new PackageInfo();
        player.packageName = PackageUtils.PACKAGE_GOM_PLAYER;
        pm.installPackage(player);
        ComponentName playerMain = new ComponentName(PackageUtils.PACKAGE_GOM_PLAYER, "com.gretech.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installing the package alone gives no launch target: the activity and its MAIN/LAUNCHER
        // filter must also be registered for the launch lookup to resolve to this component.
        pm.addActivityIfNotPresent(playerMain);
        pm.addIntentFilterForActivity(playerMain, launcher);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        // The version row shows the app's version name.
        assertEquals("1.1.6.5", text(root, R.id.txt_settings_version));
        // Not subscribed yet: the subscribe button shows and the success ticket stays hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_pro_subscribe).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ticketSuccess).getVisibility());

        tap(settings.findViewById(R.id.btn_gomplayer));
        // An installed sibling app is started through its launcher component.
        assertEquals(playerMain, next(settings).getComponent());
        int[] buttons = {R.id.btn_gomaudio, R.id.btn_gomrecorder, R.id.btn_gomsaver};
        String[] packages = {PackageUtils.PACKAGE_GOM_AUDIO, PackageUtils.PACKAGE_GOM_RECORDER, PackageUtils.PACKAGE_GOM_SAVER};
        // Apps that are not installed open their store page, with a market URI built from each
        // package name.
        for (int i = 0; i < buttons.length; i++) {
            tap(settings.findViewById(buttons[i]));
            assertEquals("market://details?id=" + packages[i], next(settings).getData().toString());
        }

        tap(settings.findViewById(R.id.view_settings_storage));
        // The storage row's dialog message contains the save folder path.
        assertTrue(text(shownDialog(settings).getView(), R.id.txt_message).contains(com.cyrono.gommix.common.Config.SAVE_DIR));
        tap(shownDialog(settings).getView().findViewById(R.id.btn_positive));
        // The positive button dismisses the dialog.
        assertNull(shownDialog(settings));

        tap(settings.findViewById(R.id.view_settings_info_guide));
        assertEquals(GuideActivity.class.getName(), next(settings).getComponent().getClassName());
        tap(settings.findViewById(R.id.view_settings_info_email));
        Intent mail = next(settings);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a mailto URI addresses the mail to the support address from
        // resources.
        assertEquals("mailto:" + app.getString(R.string.settings_email_address), mail.getData().toString());
        tap(settings.findViewById(R.id.view_settings_privacy_policy));
        // The privacy row starts an intent whose data is the policy URL string.
        assertEquals(app.getString(R.string.settings_privacy_url), next(settings).getData().toString());

        // A wrong promotion code is refused and unlocks nothing.
        tap(settings.findViewById(R.id.view_settings_special_code));
        // The row tap commits the promotion dialog under this tag, which is how the test finds it.
        DialogFragment promotion = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("SpecialPromotionDialogFragment");
        assertTrue(promotion instanceof SpecialPromotionDialogFragment);
        ((EditText) promotion.getView().findViewById(R.id.edt_promition)).setText("FREE-PRO");
        tap(promotion.getView().findViewById(R.id.btn_confirm));
        // A refusal is reported by toast, and neither the yearly flag nor the ticket changes.
        assertEquals(app.getString(R.string.promotion_fail), toast());
        assertFalse(Preferences.getYearlySubscribe(app));
        assertEquals(View.GONE, settings.findViewById(R.id.ticketSuccess).getVisibility());

        // Billing answers "unpaid": the error dialog, until "do not show again" is ticked.
        tap(settings.findViewById(R.id.btn_pro_subscribe));
        DialogFragment error = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("IAPErrorDialogFragment");
        assertTrue(error instanceof IAPErrorDialogFragment);
        // The checkbox row sets the stored IAP error flag, which is checked once the dialog is
        // closed.
        tap(error.getView().findViewById(R.id.lin_do_not_show_again));
        tap(error.getView().findViewById(R.id.btn_close));
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("IAPErrorDialogFragment"));
        assertTrue(Preferences.getIAPError(app));
        // With that flag set, the restore row opens no error dialog and shows the
        // billing-unavailable toast instead.
        tap(settings.findViewById(R.id.view_settings_purchase_history_restored));
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("IAPErrorDialogFragment"));
        assertEquals(app.getString(R.string.billing_unavailable), toast());
        assertFalse(Preferences.getYearlySubscribe(app));

        // The finish button ends the activity.
        tap(settings.findViewById(R.id.btn_finish));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void billingErrorStillClosesAfterTheScreenTurns() {
        // setup() drives the activity to resumed, and the subscribe tap then opens the error
        // dialog before the rebuild.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        tap(controller.get().findViewById(R.id.btn_pro_subscribe));
        // recreate() destroys and rebuilds the activity as a configuration change would, and the
        // fragment manager restores the dialog into the new instance.
        controller.recreate();
        SettingsActivity settings = controller.get();
        DialogFragment error = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("IAPErrorDialogFragment");
        // The dialog is looked up in the new activity's manager, since the one from before belongs
        // to a destroyed activity.
        tap(error.getView().findViewById(R.id.btn_close));
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("IAPErrorDialogFragment"));
    }
}
