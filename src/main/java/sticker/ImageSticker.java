/*
 * Draws a sticker image from the app's assets and records where it sits for export. The image is
 * either an animated APNG or a static bitmap capped at 256 pixels wide. loadDrawable fills one of
 * the two drawable fields. draw, getWidth, getHeight, getDrawable and setAlpha all prefer the APNG
 * whenever it is set. Preview mode loads the static preview asset instead; confirm and
 * setPreviewContent release and reload when that mode changes. calcEncodingData turns the
 * on-screen size and unrotated position into values on the StickerItem, and availablePlaytime
 * moves the animation to the item's local time.
 */
package sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageData;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.linecorp.apng.ApngDrawable;
import com.linecorp.apng.decoder.ApngException;

import java.io.IOException;
import java.io.InputStream;

public class ImageSticker extends Sticker {
    private static final String TAG = "ImageSticker";
    /**
     * Kept for calcEncodingData, which casts it to an Activity to find the sticker view, so it
     * must be an Activity context by the time export data is computed.
     */
    private final Context mContext;
    /**
     * When true, loadDrawable takes the static branch even for APNG data and uses the preview
     * asset path when one is given.
     */
    private boolean isPreview;

    private ApngDrawable apngDrawable;
    private Drawable pngDrawable;
    /**
     * Rectangle from the origin to the loaded drawable's intrinsic size; it stays null until a
     * load succeeds, and while null draw paints nothing.
     */
    private Rect realBounds;
    private StickerImageData mStickerImageData;
    private StickerItem mStickerItem;

    public ImageSticker(Context context, StickerItem stickerItem) {
        this(context, stickerItem, false);
    }

    /**
     * Decodes the image right away, so the asset must be readable during construction.
     */
    public ImageSticker(Context context, StickerItem stickerItem, boolean isPreview) {
        mContext = context;
        mStickerItem = stickerItem;
        mStickerImageData = stickerItem.getData();
        this.isPreview = isPreview;
        loadDrawable(context);
    }

    /**
     * Only a preview sticker reloads here, switching to the full asset (the animated one for APNG
     * data); a non-preview sticker is left untouched.
     */
    public void confirm(Context context) {
        LOG.i(TAG, "confirm");
        if (isPreview) {
            isPreview = false;
            release();
            loadDrawable(context);
        }
    }

    public void setPreviewContent(Context context, boolean isPreview) {
        LOG.i(TAG, "setPreviewContent:" + isPreview);
        // Reloading is skipped when the mode is unchanged, which avoids decoding the asset twice.
        if (this.isPreview != isPreview) {
            this.isPreview = isPreview;
            release();
            loadDrawable(context);
        }
    }

    private void loadDrawable(Context context) {
        try {
            if (mStickerImageData.isApng() && !isPreview) {
                // Decoded once at full size only to read its dimensions; a second, scaled decode
                // replaces it when it is too wide.
                apngDrawable = ApngDrawable.Companion.decode(context.getAssets(), mStickerImageData.getPath(), null, null);
                int width = apngDrawable.getIntrinsicWidth();
                int height = apngDrawable.getIntrinsicHeight();
                int stickerWidth = 256;

                if (width > stickerWidth) {
                    // Keeps the aspect ratio with integer division. For example, 512x300 gives
                    // 300*256/512 = 150, and 1000x333 gives 85 because 85.248 is truncated.
                    int stickerHeight = height * stickerWidth / width;
                    // The full-size decode is recycled before the scaled one replaces it, so its
                    // frame memory is freed rather than left for the collector.
                    apngDrawable.recycle();
                    apngDrawable = ApngDrawable.Companion.decode(context.getAssets(), mStickerImageData.getPath(), stickerWidth, stickerHeight);
                }
            } else {
                String path = mStickerImageData.getPath();
                if (isPreview) {
                    String previewPath = mStickerImageData.getPreviewPath();
                    // An empty or null preview path falls back to the normal asset path.
                    if (!TextUtils.isEmpty(previewPath)) {
                        path = previewPath;
                    }
                }
                InputStream stream = context.getAssets().open(path);
                Drawable drawable = Drawable.createFromStream(stream, null);
                stream.close();

                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                // Sizes are converted through Utils.getDimensionToPixel before the 256-pixel width
                // cap is applied, so the cap acts on the converted values.
                int width = Utils.getDimensionToPixel(context, drawable.getIntrinsicWidth());
                int height = Utils.getDimensionToPixel(context, drawable.getIntrinsicHeight());
                int stickerWidth = 256;
                if (width > stickerWidth) {
                    height = height * stickerWidth / width;
                    width = stickerWidth;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                pngDrawable = new BitmapDrawable(context.getResources(), bitmap);
            }

            // Uses the intrinsic size of whichever drawable was just loaded, so the bounds match
            // the scaled image.
            realBounds = new Rect(0, 0, getWidth(), getHeight());
            LOG.i(TAG, "initLineAPNGTEST realBound:" + realBounds);
        } catch (IOException | ApngException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEditing(boolean editing) {
    }

    @Override
    public void calcEncodingData(int encodingWidth, int encodingHeight) {
        LOG.d(TAG, "onEncodingOptions calcEncodingData");
        StickerView stickerView = ((Activity) mContext).findViewById(R.id.layout_sticker);
        float viewWidth = stickerView.getWidth() * 1.0f;
        float viewHeight = stickerView.getHeight() * 1.0f;
        float imageWidth = getCurrentWidth();
        float imageHeight = getCurrentHeight();
        float rotate = getCurrentAngle();

        // One scale factor is used for both axes, taken from the view's longer side. For example,
        // a 1080x1920 view with an encoding height of 1280 gives 1280/1920 ≈ 0.667.
        float ratio;
        if (viewWidth > viewHeight) { // 가로
            ratio = encodingWidth / viewWidth;
        } else { // 세로
            ratio = encodingHeight / viewHeight;
        }

        int stickerEncodingWidth = Math.round(imageWidth * ratio);
        int stickerEncodingHeight = Math.round(imageHeight * ratio);

        float[] mappedBoundPoints = getMappedBoundPoints();
        float x = mappedBoundPoints[0];
        float y = mappedBoundPoints[1];
        int encodingX = Math.round(x * ratio);
        int encodingY = Math.round(y * ratio);

        LOG.d(TAG, "onEncodingOptions ratio:" + ratio);
        LOG.d(TAG, "onEncodingOptions viewWidth:" + viewWidth);
        LOG.d(TAG, "onEncodingOptions viewHeight:" + viewHeight);
        LOG.d(TAG, "onEncodingOptions imageWidth:" + imageWidth);
        LOG.d(TAG, "onEncodingOptions imageHeight:" + imageHeight);
        LOG.d(TAG, "onEncodingOptions encodingWidth:" + stickerEncodingWidth);
        LOG.d(TAG, "onEncodingOptions encodingHeight:" + stickerEncodingHeight);
        LOG.d(TAG, "onEncodingOptions rotate:" + rotate);
        LOG.d(TAG, "onEncodingOptions encodingX:" + encodingX);
        LOG.d(TAG, "onEncodingOptions encodingY:" + encodingY);

        PointF centerPoint = getMappedCenterPoint();

        Matrix mappedMatrix = new Matrix(getMatrix());
        // Undoing the rotation about the mapped center leaves a matrix whose translation is the
        // top-left corner of the unrotated sticker; the angle is stored separately.
        mappedMatrix.postRotate(-rotate, centerPoint.x, centerPoint.y);

        float[] values = new float[9];
        mappedMatrix.getValues(values);
        // Indices 2 and 5 of an Android Matrix are its x and y translation.
        float x1 = values[2];
        float y1 = values[5];

        int encodingX2 = Math.round(x1 * ratio);
        int encodingY2 = Math.round(y1 * ratio);

        LOG.d(TAG, "onEncodingOptions encodingX2:" + encodingX2);
        LOG.d(TAG, "onEncodingOptions encodingY2:" + encodingY2);

        // Width, height, unrotated position and angle all go to the item in encoding pixels, along
        // with the full asset path rather than the preview path.
        mStickerItem.setEncodingWidth(stickerEncodingWidth);
        mStickerItem.setEncodingHeight(stickerEncodingHeight);
        mStickerItem.setEncodingX(encodingX2);
        mStickerItem.setEncodingY(encodingY2);
        mStickerItem.setEncodingAngle(rotate);
        mStickerItem.setPath(mStickerImageData.getPath());
    }

    @Override
    public void draw(Canvas canvas) {
        if (realBounds == null) {
            LOG.e(TAG, "draw realBounds is null");
            return;
        }
        canvas.save();
        // Applying the sticker matrix to the canvas lets the drawable be drawn at its plain
        // bounds; save and restore keep that transform from leaking into later drawing.
        canvas.concat(getMatrix());

        if (apngDrawable != null) {
            apngDrawable.setBounds(realBounds);
            apngDrawable.draw(canvas);
        } else if (pngDrawable != null) {
            pngDrawable.setBounds(realBounds);
            pngDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Falls back to the item's data when the cached data is null.
     */
    public StickerImageData getStickerImageData() {
        if (mStickerImageData != null) {
            return mStickerImageData;
        }
        if (mStickerItem != null) {
            return mStickerItem.getData();
        }
        return null;
    }

    public StickerItem getStickerItem() {
        return mStickerItem;
    }

    public void setStickerItem(StickerItem stickerItem) {
        mStickerItem = stickerItem;
    }

    /**
     * Rebuilds the transform from the item's nine stored matrix values, replacing the current
     * position, scale and rotation.
     */
    public void updateItem(StickerItem stickerItem) {
        mStickerItem = stickerItem;
        Matrix matrix = new Matrix();
        matrix.setValues(mStickerItem.getMatrixValue());
        setMatrix(matrix);
    }

    @Override
    public boolean availablePlaytime(int time) {
        boolean available = true;
        if (mStickerItem != null) {
            available = mStickerItem.availablePlaytime(time);
            if (available && apngDrawable != null) {
                // Seeks only when the item is visible at this time, using time relative to the
                // item's start. For example, time 5000 with a play offset of 2000 seeks the
                // animation to 3000.
                time -= mStickerItem.getPlayOffset();
                apngDrawable.seekTo(time);
            }
        }
        return available;
    }

    public void saveBitmaps(int encodingWidth, int encodingHeight, int playOffset) {
    }

    @Override
    public Drawable getDrawable() {
        return apngDrawable != null ? apngDrawable : pngDrawable;
    }

    /**
     * The instance type decides the field, and the other field is not cleared, so a set APNG still
     * takes priority in getDrawable and draw.
     */
    @Override
    public ImageSticker setDrawable(Drawable drawable) {
        if (drawable instanceof ApngDrawable) {
            apngDrawable = (ApngDrawable) drawable;
        } else {
            pngDrawable = drawable;
        }
        return this;
    }

    @Override
    public ImageSticker setAlpha(int alpha) {
        if (apngDrawable != null) {
            apngDrawable.setAlpha(alpha);
        } else if (pngDrawable != null) {
            pngDrawable.setAlpha(alpha);
        }

        return this;
    }

    @Override
    public int getWidth() {
        Drawable drawable = null;
        if (apngDrawable != null) {
            drawable = apngDrawable;
        } else if (pngDrawable != null) {
            drawable = pngDrawable;
        }

        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        Drawable drawable = null;
        if (apngDrawable != null) {
            drawable = apngDrawable;
        } else if (pngDrawable != null) {
            drawable = pngDrawable;
        }

        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public String toString() {
        return "ImageSticker{" +
                ", StickerItem=" + mStickerItem +
                '}';
    }

    @Override
    public void release() {
        // The APNG is recycled to free its frames, while the static drawable is only dropped;
        // realBounds is kept.
        super.release();
        if (apngDrawable != null) {
            apngDrawable.recycle();
            apngDrawable = null;
        }
        if (pngDrawable != null) {
            pngDrawable = null;
        }
    }
}
