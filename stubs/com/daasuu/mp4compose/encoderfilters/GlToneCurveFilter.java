/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlToneCurveFilter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * Reads the Photoshop .acv curve stream it is given into memory; no GL.
 */
package com.daasuu.mp4compose.encoderfilters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlToneCurveFilter extends GlFilter {

    private byte[] curveData = new byte[0];

    public GlToneCurveFilter(InputStream input) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            curveData = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
