/*
 * Drives the collage result screen through Robolectric, opened by `open()` with a file path in
 * EXTRA_DATA. The image case checks several things: which view shows, the share intent for an
 * installed app, the install dialog and store link for a missing app, conversion of the picture
 * into an mp4 clip for the editor, and the home button's task flags. The video case checks that
 * the file goes to the editor unchanged. Each check consumes the shadow's record of started
 * activities in order, so the clicks must run in the sequence shown.
 */
package com.cyrono.gommix.collage;

import static com.cyrono.gommix.collage.CollageHost.nextTap;
import static com.cyrono.gommix.collage.CollageHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The play job: the collage result screen as the display screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void imageResultIsShownSharedOpenedInTheEditorAsAClipAndLeavesHome() throws Exception {
        Application app = CollageHost.deviceWithCamera();
        // As on a device, the public picture folder lies in the shared storage root.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(com.cyrono.gommix.common.Config.SAVE_IMG_DIR).getParentFile().getParentFile().toPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        File jpeg = new File(com.cyrono.gommix.common.Config.SAVE_IMG_DIR, "collage.jpg");
        // A blank 720×1080 JPEG is written into the picture folder so the player has a real image
        // file to load; its pixels are never checked.
        ImageIO.write(new BufferedImage(720, 1080, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Registering this package with the shadow package manager makes the first share target
        // count as installed, while the second target stays absent and takes the install path.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);

        CollagePlayerActivity player = open(jpeg.getPath());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.videoView).getVisibility());
        // Opening the player is expected to start a service whose action is "stop";
        // getNextStartedService removes that record from the queue.
        assertEquals("stop", shadowOf(app).getNextStartedService().getAction());

        // Share to an installed app: the picture through the app's file provider.
        nextTap();
        player.findViewById(R.id.txt_instagram).performClick();
        // getNextStartedActivity pops the oldest recorded start, so each later check sees only
        // what its own click launched.
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's own file provider authority, not a raw file URI.
        assertEquals("com.cyrono.gommix.provider", stream.getAuthority());

        // An app that is not installed: the install question, then its store page.
        nextTap();
        player.findViewById(R.id.txt_facebook).performClick();
        // Idling the main looper lets the dialog fragment transaction commit, so `dialog()` can
        // find it among the fragments.
        ShadowLooper.idleMainLooper();
        DialogFragment ask = dialog(player);
        assertTrue(((TextView) ask.getView().findViewById(R.id.txt_title)).getText().toString().contains(player.getString(R.string.facebook)));
        ask.getView().findViewById(R.id.btn_positive).performClick();
        // Confirming must open the store page addressed by the missing app's package id.
        assertEquals("market://details?id=com.facebook.katana", shadowOf(player).getNextStartedActivity().getDataString());

        // To the editor: the picture becomes a clip first.
        nextTap();
        player.findViewById(R.id.btn_editor).performClick();
        // A one-element array lets the lambda keep the intent it polled: a lambda can only capture
        // effectively final locals, and polling consumes the record.
        Intent[] editor = new Intent[1];
        assertTrue(waitFor(() -> (editor[0] = shadowOf(player).getNextStartedActivity()) != null));
        assertEquals(EditorActivity.class.getName(), editor[0].getComponent().getClassName());
        ArrayList<BaseFile> clips = editor[0].getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(1, clips.size());
        // The picture is expected to become a new .mp4 file inside the temp folder that exists on
        // disk, and the player finishes itself after handing it over.
        assertTrue(clips.get(0).getPath().startsWith(com.cyrono.gommix.common.Config.SAVE_TEMP_DIR));
        assertTrue(clips.get(0).getPath().endsWith(".mp4"));
        assertTrue(new File(clips.get(0).getPath()).isFile());
        assertTrue(player.isFinishing());

        // Home, as a new task.
        CollagePlayerActivity again = open(jpeg.getPath());
        nextTap();
        again.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the two flags checks that both CLEAR_TASK and NEW_TASK are set, whatever
        // other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void videoResultPlaysAndGoesToTheEditorAsItIs() throws Exception {
        CollageHost.deviceWithCamera();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A video result shows only the video view and is passed to the editor under its own path,
        // with no conversion step.
        String mp4 = CollageHost.clipFile("result.mp4", null).getPath();

        CollagePlayerActivity player = open(mp4);
        assertEquals(View.GONE, player.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoView).getVisibility());

        nextTap();
        player.findViewById(R.id.btn_editor).performClick();
        Intent[] editor = new Intent[1];
        assertTrue(waitFor(() -> (editor[0] = shadowOf(player).getNextStartedActivity()) != null));
        ArrayList<BaseFile> clips = editor[0].getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(mp4, clips.get(0).getPath());
        // The clip arrives as a VideoFile whose duration must equal the value the helper's clip
        // file reports.
        assertEquals(5000000L, ((VideoFile) clips.get(0)).getDuration());
    }

    /**
     * Builds the player with the result path in EXTRA_DATA; `setup()` runs it through create,
     * start and resume before the views are queried.
     */
    private static CollagePlayerActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollagePlayerActivity.class).putExtra("EXTRA_DATA", path);
        return Robolectric.buildActivity(CollagePlayerActivity.class, intent).setup().get();
    }

    /**
     * Returns the first DialogFragment the player's fragment manager holds, and fails the test
     * with "no dialog" when there is none.
     */
    private static DialogFragment dialog(CollagePlayerActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }
}
