/*
 * Draws an animated APNG sticker over video frames. The constructor decodes the sticker from the
 * app assets, capping its width at 256, and renders each frame into a bitmap. It also sums the
 * frame durations into one loop length in nanoseconds and builds the GL program, so it needs a
 * current GL context. setPosition must run before setTexCoordArray, because it computes the quad
 * and the move_x/move_y offsets that setTexCoordArray turns into the MVP matrix. Within the item's
 * play window, drawFrame picks the frame for the looped time and uploads that bitmap into one
 * texture before drawing. release frees every GL and bitmap resource.
 */
package net.synemex.videoeditor.opengl.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.utils.LOG;
import com.linecorp.apng.ApngDrawable;
import com.linecorp.apng.decoder.ApngException;

import java.io.IOException;
import java.util.ArrayList;

import net.synemex.videoeditor.opengl.gles.GlUtil;
import net.synemex.videoeditor.opengl.gles.OpenGlUtils;

public class GifFilter extends NoFilter {
    private static final String TAG = "GifFilter";
    /**
     * Each vertex from setPosition holds x, y and z (3 floats × 4 bytes). drawFrame reads only x
     * and y with this stride, so z is skipped.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 3 * 4;
    private static final int TEXTURE_VERTICES_DATA_STRIDE_BYTES = 2 * 4;

    /**
     * Length of one animation loop in nanoseconds. It stays 0 when decoding fails.
     */
    private long totalDur = 0;
    private ApngDrawable apngDrawable;
    /**
     * One bitmap per decoded frame, indexed in the same order as getFrameDurations.
     */
    private ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
    private StickerItem item;
    private final static int FLOAT_SIZE_BYTES = 4;

    /**
     * The bottom vertices from setPosition get v = 1 and the top ones get v = 0, which matches the
     * top-first row order of a bitmap uploaded with GLUtils.texImage2D.
     */
    private static  float[] textureCoordinates = {
            0.0f,       1.0f,
            1.0f,       1.0f,
            0.0f,       0.0f,
            1.0f,       0.0f
    };

    private static final int MILL_TO_NANO = 1000000;
    private static final int MILL_TO_MICRO = 1000;

    private float[] mMVPMatrix = new float[16];
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];

    private float move_x = 0.0f;
    private float move_y = 0.0f;
    /**
     * The single texture that the current frame's bitmap is re-uploaded into on every drawn frame.
     */
    private int imageTextureId;

    /**
     * Replaces the inherited program with the image shader pair and looks up its attribute and
     * uniform locations. It needs a current GL context.
     */
    @Override
    protected void makeProgram() {
        mProgramHandle2D = GlUtil.createProgram(
                GlUtil.readTextFileFromResource(GOMMixApplication.getInstance(), R.raw.default_vertex_shader),
                GlUtil.readTextFileFromResource(GOMMixApplication.getInstance(), R.raw.image_fragment_shader));
        maPositionLoc2D = GLES20.glGetAttribLocation(mProgramHandle2D, "aPosition");
        maTextureCoordLoc2D = GLES20.glGetAttribLocation(mProgramHandle2D, "aTextureCoord");
        muMVPMatrixLoc2D = GLES20.glGetUniformLocation(mProgramHandle2D, "uMVPMatrix");
        muTexMatrixLoc2D = GLES20.glGetUniformLocation(mProgramHandle2D, "uTexMatrix");
        muUniformTexture2D = GLES20.glGetUniformLocation(mProgramHandle2D, "inputImage");
        imageTextureId = OpenGlUtils.getTexture2DTextureID();
    }

    public GifFilter(int width, int height, final StickerItem item) {
        this.width = width;
        this.height = height;
        this.item = item;
        LOG.d(TAG, "##### GIFFILTER  "  + item.toString());
        try {
            apngDrawable = ApngDrawable.Companion.decode(GOMMixApplication.getInstance().getAssets(), item.getData().getPath(), null, null);
            int apng_w = apngDrawable.getIntrinsicWidth();
            int apng_h = apngDrawable.getIntrinsicHeight();
            LOG.e(TAG, "##### GIFFILTER APNG WIDTH = " + apng_w + ", HEIGHT = " + apng_h);
            // Wide stickers are decoded again at width 256, keeping the aspect ratio with integer
            // division. For example, 512×384 becomes 256×192.
            if (apng_w > 256) {
                int req = 256;
                int req_h = (apng_h * req) / apng_w;
                apngDrawable.recycle();
                apngDrawable = ApngDrawable.Companion.decode(GOMMixApplication.getInstance().getAssets(), item.getData().getPath(), req, req_h);
            }
            // Durations are multiplied by MILL_TO_NANO as longs. For example, 10 frames of 100
            // each give a totalDur of 1,000,000,000.
            for (int i = 0; i < apngDrawable.getFrameDurations().size(); ++i) {
                totalDur += (apngDrawable.getFrameDurations().get(i) * (long) MILL_TO_NANO);
            }

        } catch (IOException e) {
            LOG.e(TAG, "##### GIFFILTER APNG IOException = " + e);
            // On failure apngDrawable is null, so frameCount is 0, bmpList stays empty and
            // drawFrame never draws.
            apngDrawable = null;
        } catch (ApngException e) {
            LOG.e(TAG, "##### GIFFILTER APNG ApngException = " + e);
            apngDrawable = null;
        }

        int frameCount = apngDrawable != null ? apngDrawable.getFrameCount() : 0;
        if (apngDrawable != null) apngDrawable.setLoopCount(1);
        LOG.e(TAG, "##### GIFFILTER frameCount = " + frameCount);
        for (int i = 0; i < frameCount; ++i) {
            // Each frame is selected in turn and copied out through drawableToBitmap.
            apngDrawable.seekToFrame(0, i);
            bmpList.add(drawableToBitmap(apngDrawable.getCurrent()));
        }

        LOG.e(TAG, "##### GIFFILTER GIF FOLDER = " + item.getData().getFolder());
        LOG.e(TAG, "##### GIFFILTER GIF FRAME SIZE = " + frameCount + ", DUR = " + totalDur);
        makeProgram();
    }

    /**
     * s_scale and s_scale_y give the quad's width and height as fractions, and s_x and s_y its
     * position. The quad is built centred, and move_x/move_y store the offset that
     * setTexCoordArray applies later. For example, at ratio 1 with both scales 0.5 and s_x = s_y =
     * 0.25, the quad spans -0.5..0.5 and both offsets are 0.
     */
    public void setPosition(float s_x, float s_y, float s_scale, float s_scale_y) {
        float ratio = ((float) width) / ((float) height);

        // The width is multiplied by ratio here because the projection in setTexCoordArray divides
        // x by ratio.
        float new_s_scale = s_scale * ratio;

        float view_sx = (1.0f - new_s_scale) * 0.5f;
        float view_sy = (1.0f - s_scale_y) * 0.5f;

        move_x = ((1.0f - s_scale) * 0.5f - s_x) * 2.0f;
        move_y = (s_y - view_sy) * 2.0f;

        // The sign flips so that a larger s_y gives a smaller move_y.
        move_y *= -1.0f;

        move_x *= ratio;

        LOG.d(TAG, "##### GIFFILTER setPosition ratio = " + ratio + ", move_x = " + move_x + ", move_y = " + move_y);

        float[] vertices = {
                -1.0f + 2.0f * view_sx,             1.0f - 2.0f * (s_scale_y + view_sy),        0.0f,
                -1.0f + 2.0f *(view_sx + new_s_scale),  1.0f - 2.0f * (s_scale_y + view_sy),     0.0f,
                -1.0f + 2.0f * view_sx,             1.0f - 2.0f * view_sy,            0.0f,
                -1.0f + 2.0f * (view_sx + new_s_scale), 1.0f - 2.0f * view_sy,         0.0f
        };
        mVertexArray = GlUtil.createFloatBuffer(vertices);
    }

    /**
     * The view and projection put the z = 0 quad exactly on the near plane at distance 3. With the
     * mirrored left/right bounds, they map (x, y) to (x / ratio, y), which undoes the ratio
     * factors from setPosition. Rotation by -degree about z is applied before projection.
     */
    public void setTexCoordArray(float degree) {
        LOG.d(TAG, "##### GIFFILTER setTexCoordArray degree = "+ degree);
        float ratio = ((float)width)/((float)height);

        // Set a matrix that contains only the rotation angle
        float[] rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setRotateM(rotationMatrix, 0, -degree, 0, 0, 1.0f);

        // Set a matrix that contains only the translation (positioning)
        float[] translationMatrix = new float[16];
        Matrix.setIdentityM(translationMatrix, 0);
        translationMatrix[12] = -move_x;
        translationMatrix[13] = move_y;

        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        Matrix.frustumM(mProjectionMatrix, 0, ratio, -ratio, -1, 1, 3, 7);

        // 1. rotate the position
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0 , rotationMatrix, 0);
        // 2. then apply the projection
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);

        // 2'. the translation through view and projection
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mViewMatrix, 0 , translationMatrix, 0);
        Matrix.multiplyMM(mModelMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);

        // take only the translation part into the rotated matrix
        mMVPMatrix[12] = mModelMatrix[12];
        mMVPMatrix[13] = mModelMatrix[13];

        // The texture coordinates are the same fixed array on every call; degree only affects
        // mMVPMatrix.
        mTexCoordArray = GlUtil.createFloatBuffer(textureCoordinates);

    }

    @Override
    public void drawFrame(final long time) {
        // Play offset and duration are multiplied by MILL_TO_NANO to compare with time. For
        // example, an offset of 2000 and a duration of 1000 draw only for 2e9 < time ≤ 3e9.
        long startTimeNs = item.getPlayOffset() * (long) MILL_TO_NANO;
        long endTimeNs = (item.getPlayOffset() + item.getPlayDuration()) * (long) MILL_TO_NANO;

        // bmpList is non-empty only while apngDrawable is non-null, because release clears both,
        // so the duration lookup below is reached only with a decoded drawable.
        if (!bmpList.isEmpty() && startTimeNs < time && time <= endTimeNs) {

            GlUtil.checkGlError("drawFrame");

            GLES20.glUseProgram(mProgramHandle2D);
            GlUtil.checkGlError("glUseProgram");

            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
            // Unit 2 is used, so the sampler uniform is set to 2 to match.
            GLES20.glUniform1i(muUniformTexture2D, 2);

            long frameTime = 0;
            long timeStamp = (time - startTimeNs);

            // Skips whole loops. The totalDur > 0 guard stops an endless loop when all durations
            // are 0. For example, with totalDur = 1e9 and timeStamp = 2.3e9, frameTime becomes
            // 2e9.
            while(totalDur > 0 && timeStamp >= (frameTime + totalDur)) {
                frameTime += totalDur;
            }

            int frameIdx = 0;
            // Picks the first frame whose cumulative end reaches timeStamp. Continuing the example
            // with 100 ms frames, 2.1e9, 2.2e9 and 2.3e9 give frame 2. If no frame qualifies,
            // frame 0 is used.
            for (int i = 0; i < apngDrawable.getFrameDurations().size(); ++i) {
                frameTime += (apngDrawable.getFrameDurations().get(i) * (long) MILL_TO_NANO);

                if (frameTime >= timeStamp) {
                    frameIdx = i;
                    break;
                }
            }

            // Re-uploads the chosen bitmap into imageTextureId on every drawn frame.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmpList.get(frameIdx), 0);

            GLES20.glUniformMatrix4fv(muMVPMatrixLoc2D, 1, false, mMVPMatrix, 0);
            GlUtil.checkGlError("glUniformMatrix4fv");
            // Identity is passed because the texture coordinates are already final.
            GLES20.glUniformMatrix4fv(muTexMatrixLoc2D, 1, false, GlUtil.IDENTITY_MATRIX, 0);
            GlUtil.checkGlError("glUniformMatrix4fv");


            mVertexArray.position(0);
            GLES20.glEnableVertexAttribArray(maPositionLoc2D);
            GLES20.glVertexAttribPointer(
                    maPositionLoc2D, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mVertexArray);
            GlUtil.checkGlError("glVertexAttribPointer");


            mTexCoordArray.position(0);
            GLES20.glEnableVertexAttribArray(maTextureCoordLoc2D);
            GLES20.glVertexAttribPointer(
                    maTextureCoordLoc2D, 2, GLES20.GL_FLOAT, false, TEXTURE_VERTICES_DATA_STRIDE_BYTES,
                    mTexCoordArray);
            GlUtil.checkGlError("glVertexAttribPointer");

            GLES20.glDrawArrays(drawMode, 0, coordinatesCount);

            GLES20.glDisableVertexAttribArray(maPositionLoc2D);
            GLES20.glDisableVertexAttribArray(maTextureCoordLoc2D);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void release() {
        GLES20.glDeleteProgram(mProgramHandle2D);
        mProgramHandle2D = -1;
        GLES20.glDeleteTextures(1, new int[]{imageTextureId}, 0);
        for (Bitmap bmp : bmpList) {
            bmp.recycle();
        }
        bmpList.clear();
        if (apngDrawable != null) {
            apngDrawable.recycle();
            apngDrawable = null;
        }
    }



    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it draws the drawable into
     * a new ARGB_8888 bitmap of its intrinsic size, or into a 1×1 bitmap when either dimension is
     * 0 or unknown.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are stretched to the canvas so the drawable fills the whole bitmap. This also
        // changes the drawable's own bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
