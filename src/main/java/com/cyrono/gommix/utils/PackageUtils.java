/*
 * Opens another app by package name, sending the user to its store listing when it cannot be
 * launched, and reads this app's own package information.
 */
package com.cyrono.gommix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtils {

    /**
     * Package names of other apps, usable as the packageName argument of the methods below.
     */
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_TWITTER = "com.twitter.android";
    public static final String PACKAGE_YOUTUBE = "com.google.android.youtube";
    public static final String PACKAGE_GOM_TV = "com.gretech.gomtv";
    public static final String PACKAGE_GOM_AUDIO = "com.gomtv.gomaudio";
    public static final String PACKAGE_GOM_PLAYER = "com.gretech.gomplayerko";
    public static final String PACKAGE_GOM_SAVER = "com.cyrono.gomsaver";
    public static final String PACKAGE_GOM_RECORDER = "com.cyrono.gomrecorder";
    public static final String PACKAGE_TIKTOK = "com.ss.android.ugc.trill";

    /**
     * Falls back to the store listing both when the package is missing and when it is installed
     * but declares no launch intent.
     */
    public static void openApp(Context context, String packageName) {
        if (isInstalled(context, packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                return;
            }
        }
        openPlayStore(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        // Tries the market: scheme first; if no activity on the device handles it, the same
        // listing is opened as a web URL.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Returns null only if looking up this app's own package fails.
     */
    public static PackageInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
