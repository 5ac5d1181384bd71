/*
 * Stores app settings and state as typed values in the default SharedPreferences, with one getter
 * and setter pair per setting built on private typed helpers. Every setter writes through apply,
 * so later reads in the process see the value at once while the disk write finishes in the
 * background. Each getter names its default, returned until the key is first written, and some
 * derive values, such as the subscription check and the banner counter.
 */
package com.cyrono.gommix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.UUID;

public class Preferences {

    private static final String FIRST_START = "FIRST_START";
    private static final String LAST_SAVE_DRAFT_PATH = "LAST_SAVE_DRAFT_PATH";
    private static final String ENCODING_RESOLUTION = "ENCODING_RESOLUTION";
    private static final String ENCODING_QUALITY = "ENCODING_QUALITY";
    private static final String YEARLY_SUBSCRIBE = "YEARLY_SUBSCRIBE";
    private static final String SPECIAL_DEVICE_PROMOTION = "SPECIAL_DEVICE_PROMOTION";
    /**
     * Public key constants expose the stored key names to other classes; the private ones are used
     * only inside this class.
     */
    public static final String AD_BANNER_COUNT = "AD_BANNER_COUNT";
    public static final String IAP_ERROR = "IAP_ERROR";
    public static final String DEVICE_UUID = "DEVICE_UUID";
    public static final String CAMERA_LENS_FACING = "CAMERA_LENS_FACING";
    private static final String CAMERA_FACING_FRONT = "CAMERA_FACING_FRONT";
    public static final String EDIT_GUIDE_FIRST = "EDIT_GUIDE_FIRST";

    /**
     * Each setter opens a fresh editor, stores one key and applies it, so two setter calls make
     * two separate writes.
     */
    private static void setBoolean(Context ctx, String key, boolean val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }
    /**
     * Getters read without an editor and return the given default when the key has never been
     * written.
     */
    private static boolean getBoolean(Context ctx, String key, boolean def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(key, def);
    }

    private static void setInt(Context ctx, String key, int val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }
    private static int getInt(Context ctx, String key, int def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getInt(key, def);
    }

    private static void setLong(Context ctx, String key, long val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        editor.apply();
    }
    private static long getLong(Context ctx, String key, long def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(key, def);
    }

    private static void setFloat(Context ctx, String key, float val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, val);
        editor.apply();
    }
    private static float getFloat(Context ctx, String key, float def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getFloat(key, def);
    }

    private static void setString(Context ctx, String key, String val) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }
    private static String getString(Context ctx, String key, String def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(key, def);
    }

    public static boolean getFirstStart(Context ctx) {
        // Reads false on a fresh install until setFirstStart stores true.
        return getBoolean(ctx, FIRST_START, false);
    }

    public static void setFirstStart(Context ctx, boolean val) {
        setBoolean(ctx, FIRST_START, val);
    }

    public static String getLastSaveDraftPath(Context ctx) {
        // Null until a path is first saved.
        return getString(ctx, LAST_SAVE_DRAFT_PATH, null);
    }

    public static void setLastSaveDraftPath(Context ctx, String val) {
        setString(ctx, LAST_SAVE_DRAFT_PATH, val);
    }

    /**
     * Unset resolution and quality both read as 1.
     */
    public static int getEncodingResolution(Context ctx) {
        return getInt(ctx, ENCODING_RESOLUTION, 1);
    }

    public static void setEncodingResolution(Context ctx, int val) {
        setInt(ctx, ENCODING_RESOLUTION, val);
    }

    public static int getEncodingQuality(Context ctx) {
        return getInt(ctx, ENCODING_QUALITY, 1);
    }

    public static void setEncodingQuality(Context ctx, int val) {
        setInt(ctx, ENCODING_QUALITY, val);
    }

    /**
     * True when either the stored subscription flag or the special promotion flag is true, so
     * setting the promotion flag alone is enough to report a subscription.
     */
    public static boolean getYearlySubscribe(Context ctx) {
        boolean isSpecialPromotionDevice = getSpecialPromotion(ctx);
        return getBoolean(ctx, YEARLY_SUBSCRIBE, false) || isSpecialPromotionDevice;
    }

    public static void setYearlySubscribe(Context ctx, boolean val) {
        setBoolean(ctx, YEARLY_SUBSCRIBE, val);
    }
    public static boolean getSpecialPromotion(Context ctx) {
        return getBoolean(ctx, SPECIAL_DEVICE_PROMOTION, false);
    }

    public static void setSpecialPromotion(Context ctx, boolean val) {
        setBoolean(ctx, SPECIAL_DEVICE_PROMOTION, val);
    }

    /**
     * Reads the stored count and writes it back plus one: the first call stores 1, and the next
     * reads 1 and stores 2.
     */
    public static void setAddAdBannerCount(Context ctx) {
        int oriCount = getAddAdBannerCount(ctx);
        setInt(ctx, AD_BANNER_COUNT, ++oriCount);
    }
    public static int getAddAdBannerCount(Context ctx) {
        return getInt(ctx, AD_BANNER_COUNT, 0);
    }

    public static void setIAPError(Context ctx, boolean val) {
        setBoolean(ctx, IAP_ERROR, val);
    }
    public static boolean getIAPError(Context ctx) {
        return getBoolean(ctx, IAP_ERROR, false);
    }

    /**
     * Generates a random UUID only when none is stored or the stored value is empty, so once set
     * the same identifier is returned on every later call until the preferences are cleared.
     */
    public static void initUUID(Context ctx) {
        String uuid = getUUID(ctx);
        if (TextUtils.isEmpty(uuid)) {
            setString(ctx, DEVICE_UUID, UUID.randomUUID().toString());
        }
    }
    /**
     * Returns null before initUUID has stored an identifier.
     */
    public static String getUUID(Context ctx) {
        return getString(ctx, DEVICE_UUID, null);
    }

    public static void setCameraLensFacing(Context ctx, boolean val) {
        setBoolean(ctx, CAMERA_LENS_FACING, val);
    }
    /**
     * Defaults to true when never set.
     */
    public static boolean getCameraLensFacing(Context ctx) {
        return getBoolean(ctx, CAMERA_LENS_FACING, true);
    }

    public static void setEditGuideFirst(Context ctx, boolean val) {
        setBoolean(ctx, EDIT_GUIDE_FIRST, val);
    }
    /**
     * Reads true until a value is stored.
     */
    public static boolean isEditGuideFirst(Context ctx) {
        return getBoolean(ctx, EDIT_GUIDE_FIRST, true);
    }
}
