/*
 * Holds app-wide constants and small lookups: output and working directories chosen by Android API
 * level, file paths built from them, runtime permission sets chosen by SDK level, aspect-ratio
 * indices, and helpers that map an index to a numeric ratio or a string resource. Static fields
 * are set at class load in the order they are written, so paths built from other fields must come
 * after them. On API 30 and above, initialisation calls GOMMixApplication.getInstance(), so the
 * application instance must exist before this class is first used.
 */
package com.cyrono.gommix.common;

import android.Manifest;
import android.os.Build;
import android.os.Environment;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Configuration
 */
public class Config {
    private static final String TAG = "Config";

    public static final boolean IS_PROTO = false;

    /**
     * On API 30 and above the folder sits under the public Movies directory; below that it is a
     * folder at the external storage root.
     */
    public static String SAVE_DIR = Utils.isAndroidAPI30Over() ?
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/GOMMix" :
            Environment.getExternalStorageDirectory() + "/GOMMix";

    public static String SAVE_IMG_DIR = Utils.isAndroidAPI30Over() ?
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/GOMMix" :
            Environment.getExternalStorageDirectory() + "/GOMMix/IMG";

    public static String SAVE_AUDIO_DIR = Utils.isAndroidAPI30Over() ?
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/GOMMix" :
            Environment.getExternalStorageDirectory() + "/GOMMix/IMG";

    /**
     * On API 30 and above this is the app-specific external files directory for the Downloads
     * type; otherwise it is a dot-prefixed folder inside SAVE_DIR.
     */
    public static String SAVE_TEMP_DIR = Utils.isAndroidAPI30Over() ?
            GOMMixApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/tmp" :
            SAVE_DIR + "/.temp";

    public static String SAVE_4CUT_DIR = Utils.isAndroidAPI30Over() ?
            GOMMixApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/cut" :
            SAVE_DIR + "/.cut";

    /**
     * These are built from SAVE_TEMP_DIR, which is declared above, so it already holds its value
     * when they are initialised.
     */
    public static String FILE_WATERMARK_3 = SAVE_TEMP_DIR + "/img_watermark_3.png";
    public static String FILE_WATERMARK_2 = SAVE_TEMP_DIR + "/img_watermark_2.png";
    public static String FILE_WATERMARK_1 = SAVE_TEMP_DIR + "/img_watermark_1.png";
    public static String FILE_WATERMARK_0 = SAVE_TEMP_DIR + "/img_watermark_0.png";
    public static String FILE_SILENT_SOUND = SAVE_TEMP_DIR + "/s.mp3";

    public static String SAVE_DRAFT_DIR = Utils.isAndroidAPI30Over() ?
            GOMMixApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/draft" :
            SAVE_DIR + "/.draft";

    public static final String[] REQUIRED_PERMISSIONS_OLD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] REQUIRED_PERMISSIONS_OVER33 = {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO};
    /**
     * From SDK 33 the granular media-read permissions replace the storage read and write pair.
     */
    public static final String[] REQUIRED_PERMISSIONS = Build.VERSION.SDK_INT >= 33 ? REQUIRED_PERMISSIONS_OVER33: REQUIRED_PERMISSIONS_OLD;

    public static final String[] REQUIRED_PERMISSIONS_COLLAGE_OLD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    public static final String[] REQUIRED_PERMISSIONS_COLLAGE_OVER33 = {Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA};
    /**
     * The same selection as REQUIRED_PERMISSIONS, with CAMERA added to both sets.
     */
    public static final String[] REQUIRED_PERMISSIONS_COLLAGE = Build.VERSION.SDK_INT >= 33 ? REQUIRED_PERMISSIONS_COLLAGE_OVER33 : REQUIRED_PERMISSIONS_COLLAGE_OLD;


    public static final String KEYS_INTENT_FULLPATH = "KEYS_INTENT_FULLPATH";


    public static final int SCALE_RESIZE_NONE = 0;
    public static final int SCALE_RESIZE_FIT = 1;


    //AspectRatio variables
    public static final int ASPECT_RATIO_ORIGINAL = 0;
    public static final int ASPECT_RATIO_9_16 = 1;
    public static final int ASPECT_RATIO_16_9 = 2;
    public static final int ASPECT_RATIO_3_4 = 3;
    public static final int ASPECT_RATIO_4_3 = 4;
    public static final int ASPECT_RATIO_1_1 = 5;


    //인앱결제
    public static String LICENSE_KEY = "YOUR_LICENSE_KEY";
    public static String SUBSCRIBE_SKU = "gommix_yearly_payment_1";

    /**
     * The list order matches the constant values 0 to 5, so a position in the list equals its
     * aspect index.
     */
    public static ArrayList<Integer> getAspectRatioIndexs() {
        ArrayList<Integer> indexs = new ArrayList<>();
        indexs.add(ASPECT_RATIO_ORIGINAL);
        indexs.add(ASPECT_RATIO_9_16);
        indexs.add(ASPECT_RATIO_16_9);
        indexs.add(ASPECT_RATIO_3_4);
        indexs.add(ASPECT_RATIO_4_3);
        indexs.add(ASPECT_RATIO_1_1);
        return indexs;
    }

    /**
     * BigInteger.gcd returns a non-negative value, and 0 when both inputs are 0.
     */
    private static int gcdThing(int a, int b) {
        BigInteger b1 = BigInteger.valueOf(a);
        BigInteger b2 = BigInteger.valueOf(b);
        BigInteger gcd = b1.gcd(b2);
        return gcd.intValue();
    }

    /**
     * Dividing by the gcd is exact, so 1920 x 1080 (gcd 120) gives {16, 9}; a 0 x 0 size makes the
     * gcd 0, and the int division throws ArithmeticException.
     */
    private static float[] calcAspectRatio(int mWidth, int mHeight) {
        int maxCF = gcdThing(mWidth, mHeight);
        return new float[]{mWidth / maxCF, mHeight / maxCF};
    }

    /**
     * width and height are read only for ASPECT_RATIO_ORIGINAL; an index outside the listed cases
     * returns {0, 0}.
     */
    public static float[] getAspectRatio(int aspectIdx, int width, int height) {
        float[] aspectRatio = new float[2];
        switch (aspectIdx) {
            case Config.ASPECT_RATIO_1_1:
                aspectRatio[0] = 1;
                aspectRatio[1] = 1;
                break;
            case Config.ASPECT_RATIO_9_16:
                aspectRatio[0] = 9;
                aspectRatio[1] = 16;
                break;
            case Config.ASPECT_RATIO_3_4:
                aspectRatio[0] = 3;
                aspectRatio[1] = 4;
                break;
            case Config.ASPECT_RATIO_16_9:
                aspectRatio[0] = 16;
                aspectRatio[1] = 9;
                break;
            case Config.ASPECT_RATIO_4_3:
                aspectRatio[0] = 4;
                aspectRatio[1] = 3;
                break;
            case Config.ASPECT_RATIO_ORIGINAL:
                aspectRatio = calcAspectRatio(width, height);
                break;
        }
        return aspectRatio;
    }

    /**
     * ASPECT_RATIO_ORIGINAL and any unknown index both fall through to the default and get the
     * original-ratio string.
     */
    public static int getAspectRatioName(int aspectIdx) {
        int ratioId = 0;
        switch (aspectIdx) {
            case Config.ASPECT_RATIO_1_1:
                ratioId = R.string.ratio_1_1;
                break;
            case Config.ASPECT_RATIO_9_16:
                ratioId = R.string.ratio_9_16;
                break;
            case Config.ASPECT_RATIO_3_4:
                ratioId = R.string.ratio_3_4;
                break;
            case Config.ASPECT_RATIO_16_9:
                ratioId = R.string.ratio_16_9;
                break;
            case Config.ASPECT_RATIO_4_3:
                ratioId = R.string.ratio_4_3;
                break;
            default:
                ratioId = R.string.ratio_original;
                break;
        }
        return ratioId;
    }

}
