/*
 * A corner icon for a selected sticker that is itself a Sticker, so its placement reuses the base
 * matrix while it draws a Drawable at its intrinsic size. The owner sets the centre and matrix,
 * calls the two-argument draw to paint a backing circle and then the icon, and forwards touch
 * phases. Each phase goes to an optional icon event, so actions such as deletion plug in without
 * subclassing.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An icon drawn at one corner of the selected sticker. StickerView sets its centre (x, y) and its
 * matrix on every draw; touches within twice the radius of the centre go to its icon event.
 */
public class BitmapStickerIcon extends Sticker implements StickerIconEvent {

    /**
     * Corner codes; the chosen one is only stored and reported, never used for drawing here.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private Drawable drawable;
    /**
     * Must track the drawable's intrinsic size, because draw uses it as the drawable's bounds; the
     * constructor and setDrawable both update it.
     */
    private final Rect realBounds;
    /**
     * Radius in pixels of the backing circle.
     */
    private float iconRadius = 30f;
    /**
     * Centre in view coordinates, used only for the circle. The icon itself is placed by the
     * matrix, so the caller must keep the two in step.
     */
    private float x;
    private float y;
    private final int position;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
        // getWidth and getHeight read the drawable, so it must be assigned before this line.
        realBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * A circle of the icon radius behind the icon, then the icon itself.
     */
    public void draw(Canvas canvas, Paint paint) {
        // The circle uses the caller's paint, so setAlpha on the icon does not affect it.
        canvas.drawCircle(x, y, iconRadius, paint);
        draw(canvas);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // Save and restore keep the icon's matrix from affecting later drawing on the same canvas.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(realBounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @Override
    public BitmapStickerIcon setDrawable(@NonNull Drawable drawable) {
        this.drawable = drawable;
        // A replacement drawable of another size gets matching bounds here.
        realBounds.set(0, 0, getWidth(), getHeight());
        return this;
    }

    @Nullable
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public BitmapStickerIcon setAlpha(int alpha) {
        // Without a drawable the alpha is dropped; this is still returned for chaining.
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        return this;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getIconRadius() {
        return iconRadius;
    }

    public void setIconRadius(float iconRadius) {
        this.iconRadius = iconRadius;
    }

    public int getPosition() {
        return position;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // With no icon event set, every touch phase does nothing.
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }

    @Override
    public String toString() {
        return "BitmapStickerIcon{position=" + position + ", x=" + x + ", y=" + y + ", radius=" + iconRadius + '}';
    }
}
