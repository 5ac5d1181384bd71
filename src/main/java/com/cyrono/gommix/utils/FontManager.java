/*
 * Builds an ordered list of display fonts, each a label plus a loaded Typeface: an optional device
 * CJK font first, then twelve fonts bundled in app assets. A parallel list holds a Korean name for
 * the entry at the same index. getInstance returns one shared instance, and createDefaultFontList
 * must run with a Context before getFonts or getFontNameKO return anything; each run rebuilds both
 * lists.
 */
package com.cyrono.gommix.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.cyrono.gommix.R;

import java.util.ArrayList;

/**
 * 폰트 관리
 */
public class FontManager {

    /**
     * A non-static inner class, so each instance also holds a reference to the enclosing
     * FontManager.
     */
    public class GFont {
        private String display;
        private Typeface typeface;

        GFont(Context context, String display, String file) {
            this.display = display;
            // A bare file name loads from the assets folder default_fonts; a path loads from
            // device storage only under /system/fonts, and otherwise as an asset path taken as
            // given.
            if (!file.contains("/")) {
                typeface = Typeface.createFromAsset(context.getAssets(), "default_fonts/" + file);
            } else {
                if (file.startsWith("/system/fonts")) { // 노토샌스 시스템폰트 예외처리
                    typeface = Typeface.createFromFile(file);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), file);
                }
            }
        }

        public String getDisplay() {
            return display;
        }

        public Typeface getTypeface() {
            return typeface;
        }
    }

    private static final String TAG = "FontManager";
    private static FontManager gInstance;
    private final ArrayList<GFont> mDefaultFonts = new ArrayList<>();
    /**
     * Entry i names font i of mDefaultFonts, so both lists must be appended in the same order.
     */
    private final ArrayList<String> mFontNamesKo = new ArrayList<>();

    public static FontManager getInstance() {
        if (gInstance == null) {
            gInstance = new FontManager();
        }
        return gInstance;
    }

    public void createDefaultFontList(Context context) {
        // Clearing first keeps repeated calls from duplicating entries.
        mDefaultFonts.clear();
        mFontNamesKo.clear();

        // When present, this font takes index 0 in both lists and shifts every bundled font up by
        // one, so indexes differ across devices.
        if (FileUtils.isExists("/system/fonts/NotoSansCJK-Regular.ttc")) {
            LOG.i(TAG, "/system/fonts/NotoSansCJK-Regular.ttc");
            mDefaultFonts.add(new GFont(context, "NotoSansCJK-Regular", "/system/fonts/NotoSansCJK-Regular.ttc"));
            mFontNamesKo.add("NotoSansCJK-Regular");
        }

        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_NANUM_SQURE), "nanumsquareroundbr.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_NANUM_SQURE_BOLD), "nanumsquareroundbeb.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_YEONSUNG), "BMYEONSUNG.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_DOHYEON), "BMDOHYEON.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_HANNAAir), "BMHANNAAir.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_JUA), "BMJUA.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_BOMBARAM), "gabia_bombaram.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_NAPJAKBLOCK), "gabia_napjakBlock.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_SOLMEE), "gabia_solmee.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_MONSORI_BLACK), "TmonMonsori.otf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_HSGYOULNOONKOT), "hsgyoulnoonkot.ttf"));
        mDefaultFonts.add(new GFont(context, context.getString(R.string.font_DOVEMAYO), "dovemayo.otf"));

        mFontNamesKo.add("나눔스퀘어라운드 Regular");
        mFontNamesKo.add("나눔스퀘어라운드 Extra Bold");
        mFontNamesKo.add("연성체");
        mFontNamesKo.add("도현체");
        mFontNamesKo.add("한나체Air");
        mFontNamesKo.add("주아체");
        mFontNamesKo.add("봄바람체");
        mFontNamesKo.add("가비아 납작블록체");
        mFontNamesKo.add("가비아 솔미체");
        mFontNamesKo.add("TMON몬소리체");
        mFontNamesKo.add("HS겨울눈꽃");
        mFontNamesKo.add("둘기마요체");
    }

    public ArrayList<GFont> getFonts() {
        // Returns the live list, not a copy, so changes made by one caller are seen by every later
        // caller.
        return mDefaultFonts;
    }

    public String getFontNameKO(int index) {
        // An index at or past the end, such as 12 when the system font is absent, gives unknown; a
        // negative index still reaches get and throws.
        if (mFontNamesKo.size() > index) {
            return mFontNamesKo.get(index);
        }
        return "unknown";
    }
}
