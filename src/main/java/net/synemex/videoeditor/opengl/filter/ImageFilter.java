/*
 * Draws one text or sticker bitmap as a textured quad over video frames, and only inside that
 * item's play window. The constructor loads the bitmap and builds the shader program. setPosition
 * then sizes the quad and stores its centre offset, which setTexCoordArray reads to build the
 * rotation and offset matrix, so these two must run in that order before drawFrame. drawFrame
 * uploads the bitmap to texture unit 2 on each visible frame and alpha-blends it over what is
 * already drawn. release frees the program, the texture and the bitmap.
 */
package net.synemex.videoeditor.opengl.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Parcelable;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.utils.LOG;

import java.io.IOException;
import java.io.InputStream;

import net.synemex.videoeditor.opengl.gles.GlUtil;
import net.synemex.videoeditor.opengl.gles.OpenGlUtils;
import net.synemex.videoeditor.utils.BitmapUtil;

public class ImageFilter extends NoFilter {

    private static final String TAG = "ImageFilter";

    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each position vertex holds x, y and z floats, so it takes 12 bytes; drawFrame reads only x
     * and y from each 12-byte step.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 3 * FLOAT_SIZE_BYTES;
    /**
     * Size of a texture coordinate.
     */
    private static final int TEXTURE_VERTICES_DATA_STRIDE_BYTES = 2 * FLOAT_SIZE_BYTES;
    /**
     * One (s, t) pair for each vertex built in setPosition, in the same order: bottom-left,
     * bottom-right, top-left, top-right, with t = 0 on the top edge.
     */
    private static float textureCoordinates[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    /**
     * Play offsets and durations are in milliseconds; multiplying by this gives nanoseconds to
     * compare with presentation times.
     */
    private static final int MILL_TO_NANO = 1000000;
    private static final int MILL_TO_MICRO = 1000;

    /**
     * Kept so drawFrame can read the play window on every frame; only a TextItem or a StickerItem
     * supplies one.
     */
    private Parcelable mItem = null;

    private Bitmap bitmap = null;

    private int imageTextureId;
    private float[] mMVPMatrix = new float[16];
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];

    /**
     * Centre offset of the quad, set by setPosition and turned into a translation by
     * setTexCoordArray.
     */
    private float move_x = 0.0f;
    private float move_y = 0.0f;

    /**
     * Leaves bitmap null if the item is neither kind or the sticker file cannot be read; drawFrame
     * then draws nothing for this filter.
     */
    public ImageFilter(int videoWidth, int videoHeight, Parcelable item) {
        this.width = videoWidth;
        this.height = videoHeight;
        this.mItem = item;

        if (item instanceof TextItem) {
            bitmap = BitmapUtil.loadBitmap(((TextItem) item).getPath());
        }
        else if (item instanceof StickerItem) {
            try {
                String path = ((StickerItem) item).getPath();
                // Paths under this prefix name bundled asset files and are read through the asset
                // manager; any other path is loaded from storage.
                if (path.startsWith("stickers/")) {
                    InputStream in = GOMMixApplication.getInstance().getAssets().open(path);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                else
                    bitmap = BitmapUtil.loadBitmap(path);
            } catch (IOException e) {
                LOG.e(TAG, "##### ImageFilter() STICKERITEM IOException = "+e);
            }
        }

        makeProgram();
    }

    @Override
    protected void makeProgram() {
        // image shader program
        mProgramHandle2D = GlUtil.createProgram(
                GlUtil.readTextFileFromResource(GOMMixApplication.getInstance(), R.raw.default_vertex_shader),
                GlUtil.readTextFileFromResource(GOMMixApplication.getInstance(), R.raw.image_fragment_shader));
        maPositionLoc2D = GLES20.glGetAttribLocation(mProgramHandle2D, "aPosition");
        maTextureCoordLoc2D = GLES20.glGetAttribLocation(mProgramHandle2D, "aTextureCoord");
        muMVPMatrixLoc2D = GLES20.glGetUniformLocation(mProgramHandle2D, "uMVPMatrix");
        muTexMatrixLoc2D = GLES20.glGetUniformLocation(mProgramHandle2D, "uTexMatrix");
        muUniformTexture2D = GLES20.glGetUniformLocation(mProgramHandle2D, "inputImage");

        // Texture name that drawFrame fills with the bitmap on unit 2 and release deletes.
        imageTextureId = OpenGlUtils.getTexture2DTextureID();
    }

    /**
     * x, y, drawWidth and drawHeight are fractions of the frame measured from its top-left corner.
     * For a 1920x1080 frame (ratio about 1.778) with x = y = 0.1, drawWidth 0.2 and drawHeight
     * 0.1: scaledWidth is about 0.356 and top is 0.45, so move_y = (0.45 - 0.1) * 2 = 0.7 and
     * move_x = (0.4 - 0.1) * 1.778 * 2, about 1.067.
     */
    public void setPosition(float x, float y, float drawWidth, float drawHeight) {

        float ratio = (float)width/height;

        float scaledWidth = drawWidth * ratio;

        // the quad is centered; the actual position is applied later through the matrix offset
        float left = (1 - scaledWidth) / 2;
        float top = (1 - drawHeight) / 2;

        move_y = (top - y) * 2;
        move_x = ((1 - drawWidth) / 2 - x) * ratio * 2;

        LOG.d(TAG, "##### IMAGEFILTER setPosition ratio = "+ratio + ", move_x = "+move_x + ", move_y = " + move_y);

        float final_x = left + scaledWidth;
        float final_y = drawHeight + top;

        // left * 2 - 1 reduces to -scaledWidth, final_x * 2 - 1 to scaledWidth, and the y values
        // to -drawHeight and drawHeight, so the quad sits centred on the origin whatever x and y
        // are.
        float image_vertices[] = {
                left * 2 + -1, (1 - final_y * 2), 0.0f,
                final_x * 2 + -1, (1 - final_y * 2), 0.0f,
                left * 2 + -1, (1 - top * 2), 0.0f,
                final_x * 2 + -1, (1 - top * 2), 0.0f
        };

        mVertexArray = GlUtil.createFloatBuffer(image_vertices);

    }

    /**
     * Despite its name, this builds mMVPMatrix: projection times view times a rotation of -angle
     * degrees about the z axis, with the translation entries taken from projection times view
     * times the move offset. It also sets the texture coordinates. It reads move_x and move_y, so
     * it must follow setPosition.
     */
    public void setTexCoordArray(float angle) {

        LOG.d(TAG, "##### IMAGEFILTER setTexCoordArray degree = "+angle);

        float ratio = (float)width/height;

        float[] rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setRotateM(rotationMatrix, 0, -angle, 0, 0, 1);

        float[] translationMatrix = new float[16];
        Matrix.setIdentityM(translationMatrix, 0);
        translationMatrix[12] = -move_x;
        translationMatrix[13] = move_y;

        // observation transformation
        float distanceProjectionNear = 3.0f;
        float distanceProjectionFar = distanceProjectionNear + 4.0f;
        float[] eye = {0.0f, 0.0f, -3.0f};
        float[] center = {0.0f, 0.0f, 0.0f};
        float[] up = {0.0f, 1.0f, 0.0f};
        Matrix.setLookAtM(mViewMatrix, 0, eye[0], eye[1], eye[2], center[0], center[1], center[2], up[0], up[1], up[2]);

        // MVP transformation
        Matrix.frustumM(mProjectionMatrix, 0, ratio, -ratio, -1.0f, 1.0f, distanceProjectionNear, distanceProjectionFar);
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, rotationMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mViewMatrix, 0, translationMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);

        // Copying only the translation entries of the projected offset into the rotation's matrix
        // moves the rotated quad without rotating the offset itself.
        this.mMVPMatrix[12] = this.mModelMatrix[12];
        this.mMVPMatrix[13] = this.mModelMatrix[13];

        mTexCoordArray = GlUtil.createFloatBuffer(textureCoordinates);
    }

    /**
     * The play window is computed in nanoseconds: an offset of 2000 ms and a duration of 3000 ms
     * give 2e9 to 5e9 ns. Other item types leave both bounds at -1, which is an empty window.
     */
    @Override
    public void drawFrame(long presentationTimeNs) {

        long startTimeNs = -1;
        long endTimeNs = -1;

        if (mItem instanceof TextItem) {
            startTimeNs = ((TextItem)mItem).getPlayOffset() * (long) MILL_TO_NANO;
            endTimeNs = (((TextItem)mItem).getPlayOffset() + ((TextItem) mItem).getPlayDuration()) * (long) MILL_TO_NANO;
        }
        else if (mItem instanceof StickerItem) {
            startTimeNs = ((StickerItem)mItem).getPlayOffset() * (long) MILL_TO_NANO;
            endTimeNs = (((StickerItem)mItem).getPlayOffset() + ((StickerItem) mItem).getPlayDuration()) * (long) MILL_TO_NANO;
        }

        // The window excludes its start and includes its end. Outside it, or without a bitmap,
        // nothing is drawn.
        if (bitmap != null && startTimeNs < presentationTimeNs && presentationTimeNs <= endTimeNs) {
            GlUtil.checkGlError("drawFrame");

            // image filter
            GLES20.glUseProgram(mProgramHandle2D);
            GlUtil.checkGlError("glUseProgram");

            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
            GLES20.glUniform1i(muUniformTexture2D, 2);

            // The bitmap is uploaded again on each visible frame, into the texture bound on unit
            // 2.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            GLES20.glUniformMatrix4fv(muMVPMatrixLoc2D, 1, false, mMVPMatrix, 0);
            GlUtil.checkGlError("glUniformMatrix4fv");
            // The texture matrix is the identity, so texture coordinates pass through unchanged.
            GLES20.glUniformMatrix4fv(muTexMatrixLoc2D, 1, false, GlUtil.IDENTITY_MATRIX, 0);
            GlUtil.checkGlError("glUniformMatrix4fv");

            mVertexArray.position(0);
            GLES20.glEnableVertexAttribArray(maPositionLoc2D);
            // Two components with a 12-byte stride read x and y and skip z.
            GLES20.glVertexAttribPointer(maPositionLoc2D, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVertexArray);
            GlUtil.checkGlError("glVertexAttribPointer");
            mTexCoordArray.position(0);
            GLES20.glEnableVertexAttribArray(maTextureCoordLoc2D);
            GLES20.glVertexAttribPointer(maTextureCoordLoc2D, 2, GLES20.GL_FLOAT, false, TEXTURE_VERTICES_DATA_STRIDE_BYTES, mTexCoordArray);
            GlUtil.checkGlError("glVertexAttribPointer");
            GLES20.glDrawArrays(drawMode, 0, coordinatesCount);
            GLES20.glDisableVertexAttribArray(maPositionLoc2D);
            GLES20.glDisableVertexAttribArray(maTextureCoordLoc2D);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * release
     * OpenGL resource release
     */
    public void release() {
        // After this, bitmap is null, so a later drawFrame draws nothing; the program handle is
        // reset to -1.
        GLES20.glDeleteProgram(mProgramHandle2D);
        mProgramHandle2D = -1;
        GLES20.glDeleteTextures(1, new int[]{imageTextureId}, 0);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
