/*
 * Starts the app from its launcher activity under Robolectric with native graphics, waiting for
 * the launcher's background ad-info call before reading which screen it started. The test follows
 * the first start to the permission guide, answers its request with every permission granted and
 * checks that the guide moves on to home. It then starts the launcher again and expects the home
 * screen directly. Finally it draws the home window at 1080 x 1920 into a PNG file; HomeTest
 * reuses the launcher helper.
 */
package com.cyrono.gommix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyrono.gommix.permission.PermissionGuideActivity;
import com.cyrono.gommix.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The start job: the launcher opens the permission guide on the first start and the home screen
 * after that. Run alone, it is also the program's start command: it writes a screenshot of the
 * home screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the launcher and waits until it has handed on to the next screen. */
    public static Intent startFromLauncher() {
        // setup() drives the launcher through resume, which sets off its start-up work.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The ad-info call answers on a worker thread.
        for (int i = 0; i < 100 && !start.isFinishing(); i++) {
            // Parking 50 ms lets the worker thread run in real time, and idling then moves the
            // looper 100 ms to deliver its answer; 100 rounds allow roughly 5 s of real waiting.
            LockSupport.parkNanos(50_000_000L);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Fails when the launcher has not handed on within the 100 rounds.
        assertTrue(start.isFinishing());
        // Pops the intent the launcher started, which names the next screen.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsPermissionGuideThenHome() throws Exception {
        Intent next = startFromLauncher();
        assertEquals(PermissionGuideActivity.class.getName(), next.getComponent().getClassName());
        // The first start also stores a non-empty UUID in preferences.
        assertTrue(Preferences.getUUID(RuntimeEnvironment.getApplication()).length() > 0);

        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The allow button requests the permissions; the next lines check that they match the
        // required list exactly.
        guide.findViewById(R.id.btn_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertArrayEquals(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS, request.requestedPermissions);

        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // counts as granted.
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // Later starts go straight to the home screen.
        next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The path is relative, so the image lands under target in the working directory.
        screenshot(main, new File("target/start.png"));
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1080 x 1920 layout whatever size the test window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // ARGB_8888 keeps full colour and alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is created first so that the stream can open even when target does not exist
        // yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
