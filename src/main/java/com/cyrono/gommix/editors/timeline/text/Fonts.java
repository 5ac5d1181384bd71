/*
 * Lists the bundled typefaces, each pairing a display string with an asset file name, and loads a
 * Typeface from the app's assets when asked. getTypeface turns the stored name into an asset path,
 * and createDefaultFontList returns every constant in declaration order.
 */
package com.cyrono.gommix.editors.timeline.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Fonts {
    NANUM_SQURE("NanumSquareRound Regular", "nanumsquareroundbr.otf"),
    NANUM_SQURE_BOLD("NanumSquareRound Extra Bold", "nanumsquareroundbeb.otf"),
    YEONSUNG("YEONSUNG", "BMYEONSUNG.otf"),
    DOHYEON("DOHYEON", "BMDOHYEON.otf"),
    HANNAAir("HANNAAir", "BMHANNAAir.otf"),
    JUA("JUA", "BMJUA.otf"),
    BOMBARAM("BOMBARAM", "gabia_bombaram.otf"),
    NAPJAKBLOCK("NAPJAKBLOCK", "gabia_napjakBlock.otf"),
    SOLMEE("SOLMEE", "gabia_solmee.otf"),
    MONSORI("MONSORI BLACK", "TmonMonsori.otf"),
    HSGYOULNOONKOT("HS겨울눈꽃", "hsgyoulnoonkot.ttf"),
    DOVEMAYO("DOVEMAYO", "dovemayo.otf");

    private String display;
    private String path;

    Fonts(String display, String path) {
        this.display = display;
        this.path = path;
    }

    public String getDisplay() {
        return display;
    }

    public String getPath() {
        return path;
    }

    /**
     * A path without a slash is a bare file name under the default_fonts asset folder, so
     * "BMJUA.otf" loads "default_fonts/BMJUA.otf". A path with a slash is used as given. Each
     * constant shown holds a bare name, so each takes the first branch.
     */
    public Typeface getTypeface(Context context) {
        if (!path.contains("/")) {
            return Typeface.createFromAsset(context.getAssets(), "default_fonts/" + path);
        } else {
            return Typeface.createFromAsset(context.getAssets(), path);
        }
    }

    /**
     * Copies values() into a new ArrayList, so callers can add or remove entries without touching
     * the enum's own array.
     */
    public static List<Fonts> createDefaultFontList() {
        List<Fonts> list = new ArrayList<>();
        list.addAll(Arrays.asList(values()));
        return list;
    }
}
