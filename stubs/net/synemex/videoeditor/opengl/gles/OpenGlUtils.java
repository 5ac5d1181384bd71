/*
 * Stand-in for net.synemex.videoeditor.opengl.gles.OpenGlUtils, part of the in-house video engine
 * whose source is not in the tree. No GL call: it hands out a new texture name each time.
 */
package net.synemex.videoeditor.opengl.gles;

import java.util.concurrent.atomic.AtomicInteger;

public class OpenGlUtils {

    private static final AtomicInteger nextTexture = new AtomicInteger(1);

    public static int getTexture2DTextureID() {
        return nextTexture.getAndIncrement();
    }
}
