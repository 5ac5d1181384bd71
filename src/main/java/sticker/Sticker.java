package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base of everything StickerView draws and moves: a box of getWidth() x getHeight() placed on the
 * view by a matrix (translate, scale, rotate, flip).
 */
public abstract class Sticker {

    /**
     * Bit flags for the first placement (StickerView.setStickerPosition). NONE keeps the matrix the
     * caller set. Callers also pass the raw values 1 (CENTER) and 2 (TOP).
     */
    @IntDef(flag = true, value = {
            Position.NONE,
            Position.CENTER,
            Position.TOP,
            Position.BOTTOM,
            Position.LEFT,
            Position.RIGHT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
        int NONE = 0;
        int CENTER = 1;
        int TOP = 1 << 1;
        int LEFT = 1 << 2;
        int RIGHT = 1 << 3;
        int BOTTOM = 1 << 4;
    }

    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final float[] boundPoints = new float[8];
    private final float[] mappedBounds = new float[8];
    private final float[] unrotatedCorners = new float[8];
    private final float[] unrotatedPoint = new float[2];
    private final RectF trappedRect = new RectF();

    private boolean isFlippedHorizontally;
    private boolean isFlippedVertically;

    public abstract void draw(@NonNull Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Sticker setDrawable(@NonNull Drawable drawable);

    @Nullable
    public abstract Drawable getDrawable();

    public abstract Sticker setAlpha(int alpha);

    /**
     * Whether the sticker is shown at this play time (ms). Stickers without a time range always are.
     */
    public boolean availablePlaytime(int playTime) {
        return true;
    }

    /**
     * Told when StickerView enters or leaves edit mode.
     */
    public void setEditing(boolean editing) {
    }

    /**
     * Works out the sticker's size and place in an output of encodingWidth x encodingHeight and
     * stores it in the sticker's item. Plain stickers have nothing to store.
     */
    public void calcEncodingData(int encodingWidth, int encodingHeight) {
    }

    /**
     * Frees what the sticker holds. The matrix stays, so a deleted sticker can still be read back.
     */
    public void release() {
    }

    public boolean isFlippedHorizontally() {
        return isFlippedHorizontally;
    }

    @NonNull
    public Sticker setFlippedHorizontally(boolean flippedHorizontally) {
        isFlippedHorizontally = flippedHorizontally;
        return this;
    }

    public boolean isFlippedVertically() {
        return isFlippedVertically;
    }

    @NonNull
    public Sticker setFlippedVertically(boolean flippedVertically) {
        isFlippedVertically = flippedVertically;
        return this;
    }

    /**
     * The live matrix: changes made to it move the sticker.
     */
    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Copies the given matrix; null means identity.
     */
    public Sticker setMatrix(@Nullable Matrix matrix) {
        if (matrix == null) {
            this.matrix.reset();
        } else {
            this.matrix.set(matrix);
        }
        return this;
    }

    @NonNull
    public float[] getBoundPoints() {
        float[] points = new float[8];
        getBoundPoints(points);
        return points;
    }

    /**
     * Corners of the unmapped box as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right. A flip swaps the sides, so the corners keep their on-screen meaning.
     */
    public void getBoundPoints(@NonNull float[] points) {
        float left = isFlippedHorizontally ? getWidth() : 0f;
        float right = isFlippedHorizontally ? 0f : getWidth();
        float top = isFlippedVertically ? getHeight() : 0f;
        float bottom = isFlippedVertically ? 0f : getHeight();
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = top;
        points[4] = left;
        points[5] = bottom;
        points[6] = right;
        points[7] = bottom;
    }

    @NonNull
    public float[] getMappedBoundPoints() {
        float[] dst = new float[8];
        getMappedPoints(dst, getBoundPoints());
        return dst;
    }

    @NonNull
    public float[] getMappedPoints(@NonNull float[] src) {
        float[] dst = new float[src.length];
        matrix.mapPoints(dst, src);
        return dst;
    }

    public void getMappedPoints(@NonNull float[] dst, @NonNull float[] src) {
        matrix.mapPoints(dst, src);
    }

    @NonNull
    public RectF getBound() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * The axis-aligned rectangle that holds the mapped box.
     */
    @NonNull
    public RectF getMappedBound() {
        RectF dst = new RectF();
        matrix.mapRect(dst, getBound());
        return dst;
    }

    @NonNull
    public PointF getCenterPoint() {
        PointF center = new PointF();
        getCenterPoint(center);
        return center;
    }

    public void getCenterPoint(@NonNull PointF dst) {
        dst.set(getWidth() / 2f, getHeight() / 2f);
    }

    @NonNull
    public PointF getMappedCenterPoint() {
        PointF center = new PointF();
        getMappedCenterPoint(center, new float[2], new float[2]);
        return center;
    }

    /**
     * Maps the box centre through the matrix into dst; mappedPoints and src are 2-float buffers.
     */
    public void getMappedCenterPoint(@NonNull PointF dst, @NonNull float[] mappedPoints, @NonNull float[] src) {
        getCenterPoint(dst);
        src[0] = dst.x;
        src[1] = dst.y;
        getMappedPoints(mappedPoints, src);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    public float getCurrentScale() {
        return getMatrixScale(matrix);
    }

    public float getCurrentWidth() {
        return getMatrixScale(matrix) * getWidth();
    }

    public float getCurrentHeight() {
        return getMatrixScale(matrix) * getHeight();
    }

    /**
     * Uniform scale of a matrix, unaffected by its rotation.
     */
    public float getMatrixScale(@NonNull Matrix matrix) {
        float scaleX = getMatrixValue(matrix, Matrix.MSCALE_X);
        float skewY = getMatrixValue(matrix, Matrix.MSKEW_Y);
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    public float getCurrentAngle() {
        return getMatrixAngle(matrix);
    }

    /**
     * Rotation of a matrix in degrees, (-180, 180], clockwise on screen.
     */
    public float getMatrixAngle(@NonNull Matrix matrix) {
        return (float) Math.toDegrees(-Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X),
                getMatrixValue(matrix, Matrix.MSCALE_X)));
    }

    public float getMatrixValue(@NonNull Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    public boolean contains(float x, float y) {
        return contains(new float[]{x, y});
    }

    /**
     * Hit test in view coordinates: the point and the mapped corners are turned back by the
     * sticker's angle, so the box becomes axis-aligned and a rectangle test suffices.
     */
    public boolean contains(@NonNull float[] point) {
        Matrix unrotate = new Matrix();
        unrotate.setRotate(-getCurrentAngle());
        getBoundPoints(boundPoints);
        getMappedPoints(mappedBounds, boundPoints);
        unrotate.mapPoints(unrotatedCorners, mappedBounds);
        unrotate.mapPoints(unrotatedPoint, point);
        StickerUtils.trapToRect(trappedRect, unrotatedCorners);
        return trappedRect.contains(unrotatedPoint[0], unrotatedPoint[1]);
    }
}
