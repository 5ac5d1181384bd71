/*
 * Stand-in for net.synemex.videoeditor.opengl.gles.GlUtil, part of the in-house video engine whose
 * source is not in the tree. readTextFileFromResource and createFloatBuffer do their real work on
 * the JVM (the raw shader text; a direct, native-order buffer). Like the renderer stand-ins it
 * makes no GL call: createProgram hands out a program name for two non-empty shader texts (0, the
 * GL failure value, otherwise) and checkGlError has no GL error to check.
 */
package net.synemex.videoeditor.opengl.gles;

import android.content.Context;
import android.opengl.Matrix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class GlUtil {

    public static final float[] IDENTITY_MATRIX = new float[16];

    private static final AtomicInteger nextProgram = new AtomicInteger(1);

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        if (vertexSource == null || vertexSource.isEmpty() || fragmentSource == null || fragmentSource.isEmpty()) {
            return 0;
        }
        return nextProgram.getAndIncrement();
    }

    public static void checkGlError(String op) {
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /** The raw resource as text, lines joined with '\n'; null when it cannot be read. */
    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return body.toString();
    }
}
