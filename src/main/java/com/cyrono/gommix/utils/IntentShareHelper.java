package com.cyrono.gommix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cyrono.gommix.R;

/**
 * Shares a finished file (content Uri from the FileProvider) with the hashtag as its text, either
 * to one app or through the system chooser. The per-app methods return false when that app is not
 * installed or cannot take the file, so the caller can offer its store page.
 */
public class IntentShareHelper {
    private static final String TAG = "IntentShareHelper";

    public static boolean shareOnFacebook(Activity activity, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        return shareOnPackage(activity, PackageUtils.PACKAGE_FACEBOOK, hashtag, uri, isImage, isAudio);
    }

    public static boolean shareOnInstagram(Activity activity, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        return shareOnPackage(activity, PackageUtils.PACKAGE_INSTAGRAM, hashtag, uri, isImage, isAudio);
    }

    public static boolean shareOnTwitter(Activity activity, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        return shareOnPackage(activity, PackageUtils.PACKAGE_TWITTER, hashtag, uri, isImage, isAudio);
    }

    public static boolean shareOnYoutube(Activity activity, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        return shareOnPackage(activity, PackageUtils.PACKAGE_YOUTUBE, hashtag, uri, isImage, isAudio);
    }

    public static boolean shareOnTikTok(Activity activity, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        return shareOnPackage(activity, PackageUtils.PACKAGE_TIKTOK, hashtag, uri, isImage, isAudio);
    }

    /**
     * Lets the user pick any app that takes the file.
     */
    public static void shareOnMore(Activity activity, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        Intent intent = createShareIntent(hashtag, uri, isImage, isAudio);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
        } catch (ActivityNotFoundException e) {
            LOG.e(TAG, "shareOnMore] " + e);
        }
    }

    private static boolean shareOnPackage(Activity activity, String packageName, String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        if (!PackageUtils.isInstalled(activity, packageName)) {
            return false;
        }
        Intent intent = createShareIntent(hashtag, uri, isImage, isAudio);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.e(TAG, "shareOnPackage] " + packageName + " " + e);
            return false;
        }
    }

    private static Intent createShareIntent(String hashtag, Uri uri, boolean isImage, boolean isAudio) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : isAudio ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (hashtag != null) {
            intent.putExtra(Intent.EXTRA_TEXT, hashtag);
        }
        // The receiving app reads the file through the FileProvider grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
