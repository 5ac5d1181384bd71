/*
 * Wraps one OpenGL sub-filter chosen by the mode given at construction, so a renderer can
 * configure, draw and release different overlay kinds through one object. One of the two setup
 * overloads builds and positions the sub-filter for that mode. setTexture or setPIPTexture then
 * supplies the input texture, and draw dispatches on the same mode each frame. setup must run
 * before draw for the matching mode, because draw calls the sub-filter field directly and that
 * field stays null until setup assigns it. release frees whichever sub-filters were created.
 */
package net.synemex.videoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;

import com.cyrono.gommix.collage.GOMMixLogo;
import com.cyrono.gommix.editors.timeline.StickerItem;

import net.synemex.videoeditor.opengl.filter.FourFilter;
import net.synemex.videoeditor.opengl.filter.GifFilter;
import net.synemex.videoeditor.opengl.filter.ImageFilter;
import net.synemex.videoeditor.opengl.filter.MatrixFilter;
import net.synemex.videoeditor.opengl.filter.PIPFilter;
import net.synemex.videoeditor.opengl.filter.WaterFilter;

public class Filter {
    private static final String TAG = "Filter";

    // Modes
    public static final int MATRIX = 100;
    /**
     * Mode values passed to the constructor; CROP and SET create no sub-filter in either setup and
     * have no draw case, so such a Filter draws nothing.
     */
    public static final int IMAGE = 110;
    public static final int GIF = 111;
    public static final int WATERMARK = 120;
    public static final int CROP = 190;
    public static final int SET = 191;
    /**
     * The three PIP modes are handled identically in setup and draw.
     */
    public static final int PIP0 = 200;
    public static final int PIP1 = 210;
    public static final int PIP2 = 220;
    /**
     * FOUR_MAIN and FOUR_ITEM differ only in that FOUR_MAIN also sets a background color from the
     * logo parameter.
     */
    public static final int FOUR_MAIN = 300;
    public static final int FOUR_ITEM = 310;

    // Private
    private int type;
    /**
     * Only the field matching the mode is assigned by setup; the others stay null, which release
     * relies on.
     */
    private MatrixFilter matrixFilter;
    private GifFilter gifFilter;
    private ImageFilter imageFilter;
    private WaterFilter waterFilter;
    private PIPFilter pipFilter;
    private FourFilter fourFilter;
    /**
     * Stays -1 unless the (type, frameIdx) constructor supplies one.
     */
    private int frameIdx = -1;
    /**
     * Input texture for MATRIX and the FOUR modes; PIP modes read pipTextureId instead.
     */
    private int textureId;
    private int pipTextureId;
    /**
     * fTransparent and fScaled reach only MatrixFilter.drawFrame; both default to 1.0 when never
     * set.
     */
    private float fTransparent = 1.0f;
    private float fScaled = 1.0f;
    private float fPIPTransparent = 1.0f;
    private float fPIPScaled = 1.0f;
    /**
     * Set only by the (type, createdTime) constructor, otherwise 0.
     */
    public long createdTime;
    private Bitmap watermarkBmp;
    private GOMMixLogo gomMixLogo;

    public void setGomMixLogo(GOMMixLogo gomMixLogo) {
        this.gomMixLogo = gomMixLogo;
    }

    public Filter(int type) {
        this.type = type;
    }

    public Filter(int type, long createdTime) {
        this.type = type;
        this.createdTime = createdTime;
    }

    public Filter(int type, int frameIdx) {
        this.type = type;
        this.frameIdx = frameIdx;
    }

    public int getFrameIdx() {
        return frameIdx;
    }

    /**
     * IMAGE 110
     * GIF 111
     * WATERMARK 120
     * FOUR_MAIN FOUR_ITEM 300 310
     */
    public void setup(int width,
                      int height,
                      float frameRatio,
                      int type,
                      float left,
                      float top,
                      float right,
                      float bottom,
                      float cropX,
                      float cropY,
                      float offsetX,
                      float offsetY,
                      GOMMixLogo param,
                      StickerItem item) {
        // Branches on the mode from the constructor, not the type argument, which is only
        // forwarded to the FourFilter constructor; MATRIX and PIP modes create nothing here.
        switch (this.type) {
            case Filter.IMAGE:
                imageFilter = new ImageFilter(width, height, item);
                imageFilter.setPosition(left, top, right, bottom);
                imageFilter.setTexCoordArray(frameRatio);
                break;
            case Filter.GIF:
                gifFilter = new GifFilter(width, height, item);
                gifFilter.setPosition(left, top, right, bottom);
                gifFilter.setTexCoordArray(frameRatio);
                break;
            case Filter.WATERMARK:
                // Builds a canvas the full output size and draws the logo on it, scaled to the
                // parameter's width and height, at its x and y, so WaterFilter gets one composed
                // bitmap covering the frame.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);

                Bitmap originBmp = BitmapUtil.loadBitmap(param.getPath());
                Bitmap scaledLogo = Bitmap.createScaledBitmap(originBmp, param.getWidth(), param.getHeight(), false);

                // draw watermark
                c.drawBitmap(scaledLogo, param.getX(), param.getY(), null);
                waterFilter = new WaterFilter(width, height);
                waterFilter.setPosition(left, top, right, bottom);
                waterFilter.setBitmap(bmp);
                break;
            case Filter.FOUR_MAIN:
                fourFilter = new FourFilter(width, height, type);
                fourFilter.setVertexArray(left, top, right, bottom);
                fourFilter.setTexCoordArray(frameRatio, cropX, cropY, offsetX, offsetY);
                fourFilter.setBackgroundColor(param.getColor());
                break;
            case Filter.FOUR_ITEM:
                fourFilter = new FourFilter(width, height, type);
                fourFilter.setVertexArray(left, top, right, bottom);
                fourFilter.setTexCoordArray(frameRatio, cropX, cropY, offsetX, offsetY);
                break;
            case Filter.CROP:
            default:
                break;
        }
    }

    public int getType() {
        return type;
    }

    public void setWatermark(Bitmap bitmap) {
        watermarkBmp = bitmap;
    }

    /**
     * MATRIX 100
     * PIP0 PIP1 PIP2 200 210 220
     * IMAGE 110
     * GIF 111
     */
    public void setup(int width,
                      int height,
                      float relativeFrameRatio,
                      boolean cameraFacing,
                      int type,
                      float left,
                      float top,
                      float right,
                      float bottom,
                      Watermark stickerInfo,
                      Parcelable stickerItem,
                      long time) {
        // Handles MATRIX, GIF, IMAGE and PIP modes; WATERMARK, FOUR and CROP modes fall through
        // without creating anything, and the type argument reaches only the MatrixFilter
        // constructor.
        switch (this.type) {
            case Filter.MATRIX:
                matrixFilter = new MatrixFilter(width, height, type);
                matrixFilter.setVertexArray(left, top, right, bottom);
                // cameraFacing goes into the texture coordinates, as it does for the PIP modes
                // below.
                matrixFilter.setTexCoordArray(relativeFrameRatio, cameraFacing);
                break;
            case Filter.GIF:
                // GifFilter takes a StickerItem, so the Parcelable is cast here, while ImageFilter
                // takes the Parcelable as is.
                gifFilter = new GifFilter(width, height, (StickerItem)stickerItem);
                gifFilter.setPosition(left, top, right, bottom);
                gifFilter.setTexCoordArray(relativeFrameRatio);
                break;
            case Filter.IMAGE:
                imageFilter = new ImageFilter(width, height, stickerItem);
                imageFilter.setPosition(left, top, right, bottom);
                imageFilter.setTexCoordArray(relativeFrameRatio);
                break;
            case Filter.PIP0:
            case Filter.PIP1:
            case Filter.PIP2:
                pipFilter = new PIPFilter(width, height);
                pipFilter.setVertexArray(left, top, right, bottom);
                pipFilter.setTexCoordArray(relativeFrameRatio, cameraFacing);
                break;

        }
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void setPIPTexture(int textureId) {
        pipTextureId = textureId;
    }

    public void setTransparent(float x) {
        fTransparent = x;
    }

    public void setScaled(float x) {
        fScaled = x;
    }

    public void setPIPTransparent(float x) {
        fPIPTransparent = x;
    }

    public void setPIPScaled(float x) {
        fPIPScaled = x;
    }

    /**
     * Draws with the sub-filter created by setup, passing the texture matrix st only in MATRIX,
     * PIP and FOUR modes and the time only in MATRIX, GIF and IMAGE modes.
     */
    public void draw(float[] st, long time) {
        switch (type) {
            case MATRIX:
                matrixFilter.drawFrame(textureId, st, fTransparent, fScaled, time);
                break;
            case GIF:
                gifFilter.drawFrame(time);
                break;
            case IMAGE:
                imageFilter.drawFrame(time);
                break;
            case WATERMARK:
                waterFilter.drawFrame();
                break;
            case PIP0:
            case PIP1:
            case PIP2:
                // PIP draws the second texture from setPIPTexture, not textureId.
                pipFilter.drawFrame(pipTextureId, st);
                break;
            case FOUR_MAIN:
            case FOUR_ITEM:
                fourFilter.drawFrame(textureId, st);
                break;
        }
    }

    /**
     * Null checks are needed because setup creates only the sub-filter for the current mode.
     */
    public void release() {
        if (matrixFilter != null)
            matrixFilter.release();

        if (gifFilter != null)
            gifFilter.release();

        if (imageFilter != null)
            imageFilter.release();

        if (pipFilter != null)
            pipFilter.release();

        if (fourFilter != null)
            fourFilter.release();

        if (waterFilter != null)
            waterFilter.release();
    }
}
