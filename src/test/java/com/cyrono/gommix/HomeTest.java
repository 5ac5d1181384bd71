/*
 * Drives the home screen under Robolectric as a user would. The tap helper moves the fake clock
 * past the double-tap guard, clicks, and then runs the main looper so that posted work and dialogs
 * appear. shownDialog and text read the open dialog and its labels, and SettingsTest reuses all
 * three helpers. One test grants the storage permissions and walks through the banner, the make
 * menu, the screen each button starts and the back and exit path. The other two tests start
 * without permissions and check which refusals lead to the system request and which lead to the
 * app-settings page.
 */
package com.cyrono.gommix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyrono.gommix.album.AlbumActivity;
import com.cyrono.gommix.album.DraftActivity;
import com.cyrono.gommix.collage.CollageActivity;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.guide.GuideActivity;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.views.MainBannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The home screen job: banner, make menu, the buttons with and without the storage permission,
 * the "never ask again" path to the app's settings page, and back / exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application Robolectric creates for each test; permissions are granted on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A user's tap: later than the 200 ms double-tap guard, then the posted work runs. */
    public static void tap(View view) {
        // Moving the fake clock by 500 ms puts every tap well past the 200 ms guard since the
        // previous one, even when taps follow each other directly.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // performClick returns false when the view has no click listener, so this also checks that
        // the button is wired up.
        assertTrue(view.performClick());
        // Runs work the click posted, such as dialog commits or delayed steps, up to 500 ms of
        // looper time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    public static CustomDialogFragment shownDialog(FragmentActivity activity) {
        return shownDialog(activity.getSupportFragmentManager());
    }

    /**
     * Keeps the last added CustomDialogFragment in the manager's list, so the newest of several
     * open dialogs wins; returns null when none is added.
     */
    public static CustomDialogFragment shownDialog(FragmentManager manager) {
        CustomDialogFragment found = null;
        for (Fragment f : manager.getFragments()) {
            if (f instanceof CustomDialogFragment && f.isAdded()) {
                found = (CustomDialogFragment) f;
            }
        }
        return found;
    }

    /**
     * Casts the found view to TextView, so a wrong id fails the test right here with a cast or
     * null error.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the launcher first so the home screen is built from the very intent the
     * launcher started, then lets one second of start-up work run.
     */
    private MainActivity startHome() throws Exception {
        // Not the first start: the launcher hands over to the home screen.
        Preferences.setFirstStart(app, true);
        Intent next = StartTest.startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist before any tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /**
     * Pops the next intent the activity started: its class name for an explicit intent, otherwise
     * its action (as for the system permission request), and null when nothing started.
     */
    private String nextStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void homeWithPermission() throws Exception {
        // With every required permission granted up front, the home buttons open their screens
        // without the permission dialog.
        shadowOf(app).grantPermissions(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS);
        MainActivity main = startHome();

        // The default banner and its counter.
        assertEquals("1/1", text(main.getWindow().getDecorView(), R.id.banner_counter));
        MainBannerFragment banner = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainBannerFragment && f.getView() != null) banner = (MainBannerFragment) f;
        }
        assertNotNull(banner);
        ImageView image = (ImageView) ((android.view.ViewGroup) banner.getView()).getChildAt(0);
        // getCreatedFromResId tells which drawable resource the banner image was loaded from.
        assertEquals(R.drawable.banner_default, shadowOf(image.getDrawable()).getCreatedFromResId());
        // It moves on by itself every 10 s; one banner keeps the counter at 1/1.
        androidx.viewpager2.widget.ViewPager2 pager = main.findViewById(R.id.fragment_main_banner);
        int page = pager.getCurrentItem();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Ten seconds of looper time fire exactly one advance, so the index is the old one plus
        // one.
        assertEquals(page + 1, pager.getCurrentItem());
        assertEquals("1/1", text(main.getWindow().getDecorView(), R.id.banner_counter));

        // "+" opens the make menu and turns; a second tap closes it and turns it back.
        View more = main.findViewById(R.id.btn_make_more);
        View makeButtons = main.findViewById(R.id.layout_make_buttons);
        tap(more);
        assertEquals(View.VISIBLE, makeButtons.getVisibility());
        // Rotation is read after the looper has idled, so the turn has reached its end value of 45
        // degrees.
        assertEquals(45f, more.getRotation(), 0.1f);
        tap(more);
        assertTrue(makeButtons.getVisibility() != View.VISIBLE);
        assertEquals(0f, more.getRotation(), 0.1f);

        // The menu was just closed, so it is opened again before its project button is tapped.
        tap(more);
        tap(main.findViewById(R.id.btn_make_project));
        // The project button leads to the external storage screen.
        assertEquals(ExternalStorageActivity.class.getName(), nextStarted(main));

        // Collage without the camera asks for it; with it, the collage camera opens.
        tap(main.findViewById(R.id.btn_make_collage));
        // Null here means no screen started, because the camera permission is missing and a dialog
        // shows instead.
        assertNull(nextStarted(main));
        CustomDialogFragment dialog = shownDialog(main);
        assertEquals(app.getString(R.string.permission_guide_mandatory_camera_description),
                text(dialog.getView(), R.id.txt_title));
        tap(dialog.getView().findViewById(R.id.btn_positive));
        // Robolectric records requestPermissions as a started intent with this action and no
        // component, so nextStarted returns the action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The camera request carries code 21; the storage request in the next test carries 20.
        assertEquals(21, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Granting only on the shadow, with no result callback, is enough because the next tap
        // checks the permission again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, the collage mini button starts the collage screen with no
        // dialog.
        tap(main.findViewById(R.id.btn_make_collage_mini));
        assertEquals(CollageActivity.class.getName(), nextStarted(main));

        tap(main.findViewById(R.id.btn_gallery_list));
        assertEquals(AlbumActivity.class.getName(), nextStarted(main));
        tap(main.findViewById(R.id.btn_draft_list));
        assertEquals(DraftActivity.class.getName(), nextStarted(main));
        tap(main.findViewById(R.id.btn_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted(main));
        tap(main.findViewById(R.id.btn_help));
        assertEquals(GuideActivity.class.getName(), nextStarted(main));

        // Back closes the open make menu first, then asks before leaving; OK finishes.
        assertEquals(View.VISIBLE, makeButtons.getVisibility());
        main.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(makeButtons.getVisibility() != View.VISIBLE);
        // The first back press only closes the menu, so the activity must not be finishing yet.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The exit prompt is a plain Dialog rather than a fragment, so it is read through
        // ShadowDialog and not through shownDialog.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(app.getString(R.string.app_finish), ((TextView) exit.findViewById(R.id.textViewDialogMessage)).getText().toString());
        tap(exit.findViewById(R.id.dlg_btn_ok));
        // OK finishes the activity directly, with no further step.
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeWithoutPermissionAsksThenOffersAppSettings() throws Exception {
        // Built without the launcher and with no permission granted, so every storage check fails.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Settings and help need no permission; the other buttons ask for it.
        tap(main.findViewById(R.id.btn_help));
        assertEquals(GuideActivity.class.getName(), nextStarted(main));
        // Each of these three buttons needs storage; for the first two, the dialog is dismissed by
        // tapping its root rather than a button.
        for (int id : new int[]{R.id.btn_make_more, R.id.btn_gallery_list, R.id.btn_draft_list}) {
            tap(main.findViewById(id));
            assertNull(nextStarted(main));
            CustomDialogFragment dialog = shownDialog(main);
            assertEquals(app.getString(R.string.permission_allow_ask), text(dialog.getView(), R.id.txt_title));
            assertEquals(app.getString(R.string.permission_guide_mandatory_storage_description), text(dialog.getView(), R.id.txt_message));
            // The last one is allowed: the system's permission request opens.
            tap(dialog.getView().findViewById(id == R.id.btn_draft_list ? R.id.btn_positive : R.id.root));
            // Both ways of dismissing must remove the dialog fragment; otherwise shownDialog would
            // find the old dialog on the next round.
            assertNull(shownDialog(main));
        }
        // Only the draft-list confirmation started anything, so the first queued intent is the
        // system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main));
        // Without permission the "+" button opened only the dialog and not the make menu.
        assertTrue(main.findViewById(R.id.layout_make_buttons).getVisibility() != View.VISIBLE);

        // "Don't ask again" was chosen before: no rationale before and after, and the system
        // denies at once. The next dialog offers the app's settings page.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(20, request.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, so every result in the array is a denial.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{-1, -1, -1});
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        CustomDialogFragment dialog = shownDialog(main);
        assertEquals(app.getString(R.string.permission_allow_title), text(dialog.getView(), R.id.txt_title));
        tap(dialog.getView().findViewById(R.id.btn_positive));
        // The positive button starts an intent for the system's app-details settings page.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this package, so the settings page shown is the app's own.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void ordinaryRefusalDoesNotOfferAppSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(main.findViewById(R.id.btn_gallery_list));
        // Confirms the storage dialog so that the system request is recorded and can be answered.
        tap(shownDialog(main).getView().findViewById(R.id.btn_positive));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Refused once: the system would explain next time, so no settings dialog yet.
        for (String permission : request.requestedPermissions) {
            // Setting the rationale flag to true for each requested permission models a refusal
            // that the system would still explain next time.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // No dialog follows the refusal: neither the storage dialog nor the settings offer.
        assertNull(shownDialog(main));
    }
}
