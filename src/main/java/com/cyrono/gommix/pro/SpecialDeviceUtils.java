/*
 * Gates a promotion on the device model and on a typed code: checkPromotionCode hashes the input
 * with md5, compares the lowercase hex digest to the stored PROMOTION_CODE digest ignoring case,
 * and records the result in Preferences.
 */
package com.cyrono.gommix.pro;

import android.os.Build;
import android.text.TextUtils;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.utils.Preferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SpecialDeviceUtils {

    public static final String PROMOTION_CODE = "cf50aa056921b7cdc94735d4f78f2e0b";

    /**
     * True only when the device model equals one of two hard-coded model strings, ignoring case.
     */
    public static boolean isSpecialDevice() {
        return android.os.Build.MODEL.equalsIgnoreCase("AGS-L09") || android.os.Build.MODEL.equalsIgnoreCase("AGS2-L09");
    }

    public static boolean checkPromotionCode(String promotionCode) {

        String md5 = md5(promotionCode);

        // An empty digest means hashing threw (a null code, for example), so the stored promotion
        // flag is left unchanged and false is returned.
        if(!TextUtils.isEmpty(md5)) {

            boolean match = PROMOTION_CODE.equalsIgnoreCase(md5);

            Preferences.setSpecialPromotion(GOMMixApplication.getInstance(), match);

            return match;
        }

        return false;
    }

    public static String md5(String str) {
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps a leading
                // zero: byte 0x0a gives 266, "10a", then "0a"; the & 0xff maps a negative byte
                // such as -1 to 255, giving "ff".
                hexString.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
