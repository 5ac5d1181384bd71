/*
 * Checks the album player's share row. For each target button the test taps it and expects one of
 * two outcomes, depending on whether the target's package was registered with the shadow package
 * manager. If it was, the tap sends a send intent to that package carrying the clip's content URI.
 * If it was not, the tap opens a dialog whose positive button starts a view intent naming the
 * package in its id query parameter. Packages are installed before the activity is built, and each
 * helper reads started intents off the shadow queue in tap order, so each call takes only what its
 * own tap started.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.cyrono.gommix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job: share a gallery file to an app, or to its store page when it is missing, or through the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    /**
     * Registers a PackageInfo that has nothing but a package name; the expectations below rely on
     * that alone making the package count as installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the target; checks the send intent it hands to the installed app, or the store page it offers. */
    static void shareTo(Activity player, int targetId, String appName, String packageName, boolean installed, Uri uri) {
        click(player.findViewById(targetId));
        if (installed) {
            // getNextStartedActivity removes the oldest started intent, so each branch takes only
            // what its own tap produced and leaves the queue clear for the next target.
            Intent send = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packageName, send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("video/*", send.getType());
        } else {
            // Null here shows the tap itself started nothing; the store intent appears only after
            // the dialog's positive button is pressed.
            assertNull(shadowOf(player).getNextStartedActivity());
            assertEquals(appName + " is not installed.", text(dialogView(player, R.id.txt_title), R.id.txt_title));
            click(dialogView(player, R.id.btn_positive));
            Intent store = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Only the id query parameter of the store URI is checked, not its scheme or host.
            assertEquals(packageName, store.getData().getQueryParameter("id"));
        }
    }

    static void shareMore(Activity player, Uri uri) {
        click(player.findViewById(R.id.txt_more));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the stream extra is read from
        // the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eachTargetGetsTheFileOrOffersItsStorePage() throws Exception {
        File video = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "clip.mp4", 100, 1, 31, 1_000);
        // Three of the five targets are installed; the other two go down the dialog and store-page
        // branch.
        install("com.facebook.katana");
        install("com.twitter.android");
        install("com.ss.android.ugc.trill");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPlayerActivity.class);
        intent.putExtra("EXTRA_DATA", video.getAbsolutePath());
        AlbumPlayerActivity player = Robolectric.buildActivity(AlbumPlayerActivity.class, intent).setup().get();
        // Compared by equality with the send intent's stream extra, so any change in how the
        // player builds the URI must be mirrored here.
        Uri uri = Uri.parse("content://com.cyrono.gommix.provider/external/Movies/GOMMix/clip.mp4");

        shareTo(player, R.id.txt_facebook, "Facebook", "com.facebook.katana", true, uri);
        shareTo(player, R.id.txt_instagram, "Instagram", "com.instagram.android", false, uri);
        shareTo(player, R.id.txt_twitter, "Twitter", "com.twitter.android", true, uri);
        shareTo(player, R.id.txt_youtube, "YouTube", "com.google.android.youtube", false, uri);
        shareTo(player, R.id.txt_tiktok, "TikTok", "com.ss.android.ugc.trill", true, uri);
        // The chooser comes last, after every target has taken its own intents off the queue.
        shareMore(player, uri);
    }
}
