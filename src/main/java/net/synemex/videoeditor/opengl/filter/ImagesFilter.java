/*
 * Draws up to two text bitmaps at once with one shader program that samples them from texture
 * units 2 and 3. The constructor picks the first two text items starting at or after the cut time,
 * and makeProgram creates their textures. drawFrame then walks on through the list, refilling a
 * slot with the next item once that slot's window has passed. setPosition must supply the quad
 * before the first drawFrame, and release frees the program and both textures.
 */
package net.synemex.videoeditor.opengl.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.daasuu.mp4compose.utils.GlUtils;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TextItem;

import java.util.ArrayList;

import net.synemex.videoeditor.opengl.gles.GlUtil;
import net.synemex.videoeditor.utils.BitmapUtil;
import net.synemex.videoeditor.utils.Watermark;

public class ImagesFilter extends NoFilter {

    private static final String TAG = "ImagesFilter";

    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 3 * FLOAT_SIZE_BYTES;
    /**
     * Size of a texture coordinate.
     */
    private static final int TEXTURE_VERTICES_DATA_STRIDE_BYTES = 2 * FLOAT_SIZE_BYTES;
    private static float textureCoordinates[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    /**
     * Converts milliseconds to nanoseconds to compare play windows with presentation times;
     * MILL_TO_MICRO converts play offsets to microseconds to compare them with cutTimeUs.
     */
    private static final int MILL_TO_NANO = 1000000;
    private static final int MILL_TO_MICRO = 1000;

    /**
     * Index in textItems of the item most recently placed in a slot. Both slots advance from this
     * one index, so later items alternate between the slots as each one expires.
     */
    private int offsetTextIdx;

    private ArrayList<TextItem> textItems = null;
    private TextItem textItem0 = null;
    private TextItem textItem1 = null;

    private Bitmap textBitmap0 = null;
    private Bitmap textBitmap1 = null;

    /**
     * Texture names for the two slots. A value of -1 marks a slot whose texture makeProgram must
     * create; an unfilled slot stays at 0, the default texture name.
     */
    private int textId0;
    private int textId1;

    private int textCountUniLoc;

    private int textTexUniform0;
    private int textTexUniform1;

    /**
     * Fills slot 0 with the first item whose offset in microseconds is at least cutTimeUs, fills
     * slot 1 with the next such item, and then stops. For offsets of 1000, 5000 and 9000 ms and a
     * cutTimeUs of 3000000, the first item is skipped, slot 0 gets index 1, slot 1 gets index 2,
     * and offsetTextIdx ends at 2. With a null or empty list, or no item late enough, both slots
     * stay empty.
     */
    public ImagesFilter(int videoWidth, int videoHeight, Watermark logoWatermark,
                        ArrayList<TextItem> textItems, long cutTimeUs) {
        this.width = videoWidth;
        this.height = videoHeight;
        this.textItems = textItems;

        if (textItems != null) {
            for (int i=0; i<textItems.size(); i++) {
                // textId0 starts at 0, so this branch runs until slot 0 is filled; from then on
                // every item goes to the slot 1 branch.
                if (textId0 != -1) {
                    if (textItems.get(i).getPlayOffset() * MILL_TO_MICRO >= cutTimeUs) {
                        // -1 marks the texture to be created in makeProgram()
                        textId0 = -1;
                        textItem0 = textItems.get(i);
                        textBitmap0 = BitmapUtil.loadBitmap(textItem0.getPath());
                        Log.d(TAG, "##### TEXT BMP W = " + textBitmap0.getWidth() + ", H = " + textBitmap0.getHeight());
                        offsetTextIdx = i;
                    }
                }
                else {
                    if (textItems.get(i).getPlayOffset() * MILL_TO_MICRO >= cutTimeUs) {
                        textId1 = -1;
                        textItem1 = textItems.get(i);
                        textBitmap1 = BitmapUtil.loadBitmap(textItems.get(i).getPath());
                        offsetTextIdx = i;
                        break;
                    }
                }
            }
        }

        makeProgram();
    }

    @Override
    protected void makeProgram() {
        // image shader program
        mProgramHandle2D = GlUtil.createProgram(
                GlUtil.readTextFileFromResource(GOMMixApplication.getInstance(), R.raw.default_vertex_shader),
                GlUtil.readTextFileFromResource(GOMMixApplication.getInstance(), R.raw.images_fragment_shader));
        maPositionLoc2D = GLES20.glGetAttribLocation(mProgramHandle2D, "aPosition");
        maTextureCoordLoc2D = GLES20.glGetAttribLocation(mProgramHandle2D, "aTextureCoord");
        muMVPMatrixLoc2D = GLES20.glGetUniformLocation(mProgramHandle2D, "uMVPMatrix");
        muTexMatrixLoc2D = GLES20.glGetUniformLocation(mProgramHandle2D, "uTexMatrix");

        textTexUniform0 = GLES20.glGetUniformLocation(mProgramHandle2D, "textImageTexture0");
        textTexUniform1 = GLES20.glGetUniformLocation(mProgramHandle2D, "textImageTexture1");
        textCountUniLoc = GLES20.glGetUniformLocation(mProgramHandle2D, "textCount");

        // Only slots that the constructor filled get a texture here.
        if (textId0 == -1)
            textId0 = GlUtils.loadTexture(textBitmap0, -1, false);

        if (textId1 == -1)
            textId1 = GlUtils.loadTexture(textBitmap1, -1, false);
    }

    /**
     * Unlike ImageFilter, this maps the top-left frame fractions straight to clip space, because
     * drawFrame uses an identity MVP. For x = y = 0.25 and both sizes 0.5, x runs from -0.5 to 0.5
     * and y from 0.5 down to -0.5.
     */
    public void setPosition(float x, float y, float drawWidth, float drawHeight) {

        float final_x = drawWidth + x;
        float final_y = drawHeight + y;

        float image_vertices[] = {
                x * 2 + -1, (1 - final_y * 2), 0.0f,
                final_x * 2 + -1, (1 - final_y * 2), 0.0f,
                x * 2 + -1, (1 - y * 2), 0.0f,
                final_x * 2 + -1, (1 - y * 2), 0.0f
        };

        mVertexArray = GlUtil.createFloatBuffer(image_vertices);

        mTexCoordArray = GlUtil.createFloatBuffer(textureCoordinates);
    }

    @Override
    public void drawFrame(long presentationTimeNs) {

        GlUtil.checkGlError("drawFrame");

        boolean textFlag0 = false;
        boolean textFlag1 = false;

        // A slot inside its window is drawn. Once a slot is past its end, it takes the next unused
        // item, which is drawn only on a later frame that falls inside that item's own window.
        if (textItem0 != null) {
            long startTimeNs0 = textItem0.getPlayOffset() * (long) MILL_TO_NANO;
            long endTimeNs0 = (textItem0.getPlayOffset() + textItem0.getPlayDuration()) * (long) MILL_TO_NANO;
            if (startTimeNs0 < presentationTimeNs && presentationTimeNs <= endTimeNs0) {
                textFlag0 = true;
            } else if (presentationTimeNs > endTimeNs0) {
                // Because the index is shared, whichever slot expires first takes the next item.
                offsetTextIdx++;
                if (textItems.size() > offsetTextIdx) {
                    textItem0 = textItems.get(offsetTextIdx);
                    textBitmap0 = BitmapUtil.loadBitmap(textItem0.getPath());
                    // The slot's current texture name is passed in together with the new bitmap,
                    // and the returned name replaces it.
                    textId0 = GlUtils.loadTexture(textBitmap0, textId0, false);
                }
                else {
                    // Once the list is used up, the slot stays empty and is skipped from then on.
                    textItem0 = null;
                }
            }
        }

        if (textItem1 != null) {
            long startTimeNs1 = textItem1.getPlayOffset() * (long) MILL_TO_NANO;
            long endTimeNs1 = (textItem1.getPlayOffset() + textItem1.getPlayDuration()) * (long) MILL_TO_NANO;
            if (startTimeNs1 < presentationTimeNs && presentationTimeNs <= endTimeNs1) {
                textFlag1 = true;
            } else if (presentationTimeNs > endTimeNs1) {
                offsetTextIdx++;
                if (textItems.size() > offsetTextIdx) {
                    textItem1 = textItems.get(offsetTextIdx);
                    textBitmap1 = BitmapUtil.loadBitmap(textItem1.getPath());
                    textId1 = GlUtils.loadTexture(textBitmap1, textId1, false);
                }
                else {
                    textItem1 = null;
                }
            }
        }

        // Encodes for the shader which slots are visible: 1 for slot 0, 2 for slot 1, 3 for both
        // and 0 for none. The draw call still runs when the value is 0.
        float textCount = 0.0f;
        if (textFlag0 && textFlag1)
            textCount = 3.0f;
        else if (textFlag0)
            textCount = 1.0f;
        else if (textFlag1)
            textCount = 2.0f;

        GLES20.glUseProgram(mProgramHandle2D);
        GlUtil.checkGlError("glUseProgram");

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUniform1f(textCountUniLoc, textCount);

        // first text texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textId0);
        GLES20.glUniform1i(textTexUniform0, 2);

        // second text texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textId1);
        GLES20.glUniform1i(textTexUniform1, 3);

        // With an identity MVP, the vertices from setPosition are used as clip-space positions as
        // they are.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc2D, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");
        GLES20.glUniformMatrix4fv(muTexMatrixLoc2D, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        mVertexArray.position(0);
        GLES20.glEnableVertexAttribArray(maPositionLoc2D);
        GLES20.glVertexAttribPointer(maPositionLoc2D, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVertexArray);
        GlUtil.checkGlError("glVertexAttribPointer");
        mTexCoordArray.position(0);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2D);
        GLES20.glVertexAttribPointer(maTextureCoordLoc2D, 2, GLES20.GL_FLOAT, false, TEXTURE_VERTICES_DATA_STRIDE_BYTES, mTexCoordArray);
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glDrawArrays(drawMode, 0, coordinatesCount);
        GLES20.glDisableVertexAttribArray(maPositionLoc2D);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2D);

        // Only unit 3's binding is cleared here, because it is the active unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * release
     * OpenGL resource release
     */
    public void release() {
        // Unlike ImageFilter, this releases no bitmaps; it deletes the program and both slot
        // textures.
        GLES20.glDeleteProgram(mProgramHandle2D);
        mProgramHandle2D = -1;
        GLES20.glDeleteTextures(2, new int[]{textId0, textId1}, 0);
        textId0 = 0;
        textId1 = 0;
    }

}
