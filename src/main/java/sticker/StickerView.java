/*
 * Draws a list of image, text and video stickers over a frame layout, showing only those whose
 * play time covers the current playback position. It lets the user pick one "handling" sticker and
 * drag, pinch-zoom, rotate or flip it using corner icons. A touch passes from
 * onInterceptTouchEvent through onTouchEvent into onTouchDown, handleCurrentMode and onTouchUp,
 * and these share state across events: currentMode, downMatrix, moveMatrix, midPoint, oldDistance
 * and oldRotation. Each sticker's placement lives in its own Matrix, which drawing maps its
 * corners through and which onSizeChanged refits when the view is resized. Other methods add,
 * remove, reorder and export stickers, copy matrices to and from timeline items, and pass playback
 * commands on to video stickers.
 */
package sticker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.SeekParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * Stickers are drawn in dispatchDraw after the child views, so they always sit above the layout's
 * children. The view stays interactive only while it is not locked.
 */
public class StickerView extends AspectFrameLayout {

    private static final String TAG = "StickerView";

    /**
     * Bit flags for flip(); both may be OR-ed together so one call mirrors on both axes.
     */
    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 1 << 1;

    @IntDef(flag = true,
            value = {
                    FLIP_HORIZONTALLY,
                    FLIP_VERTICALLY
            })
    @Retention(RetentionPolicy.SOURCE)
    protected @interface Flip {

    }

    /**
     * Gesture states held in currentMode between touch events; ICON hands move and up events to
     * the touched icon's event object, and CLICK marks a touch that ended without moving.
     */
    @IntDef(value = {
            ActionMode.NONE,
            ActionMode.DRAG,
            ActionMode.ZOOM_WITH_TWO_FINGER,
            ActionMode.ICON,
            ActionMode.CLICK,
    })
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;
        int ZOOM_WITH_TWO_FINGER = 2;
        int ICON = 3;
        int CLICK = 4;
    }

    /**
     * Bounds on the sticker's matrix scale (as reported by getMatrixScale) after a pinch or
     * zoom-icon gesture; a gesture that would pass either bound is clamped to land exactly on it.
     */
    private static final float MINIMUM_SCALE_SIZE =  0.5f;
    private static final float MAXIMUM_SCALE_SIZE =  3.0f;
    /**
     * Milliseconds between two touch-ups below which the second tap on a sticker is reported as a
     * double tap.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;

    /**
     * Draw order: index 0 is drawn first (bottom) and the last entry on top; hit testing walks
     * from the end so the topmost sticker wins.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Icons are hit-tested in list order, so if two overlap the earlier one is chosen.
     */
    private final List<BitmapStickerIcon> icons = new ArrayList<>(4);

    private final Paint borderPaint = new Paint();
    private final Path borderPath = new Path();
    private final Paint iconPaint = new Paint();

    /**
     * Holds the bounds given by the last layout pass that reported a change, in the parent's
     * coordinates.
     */
    private final RectF stickerRect = new RectF();

    private final Matrix sizeMatrix = new Matrix();
    /**
     * Snapshot of the handling sticker's matrix at touch down; every move rebuilds moveMatrix from
     * it, so a gesture's offsets are absolute from the down point and rounding does not build up
     * over many move events.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();

    /**
     * Mapped corners of the handling sticker as four x,y pairs; the border and icon placement read
     * them in the order top-left, top-right, bottom-left, bottom-right.
     */
    private final float[] bitmapPoints = new float[8];
    private final float[] bounds = new float[8];
    /**
     * Scratch buffers passed to getMappedCenterPoint; tmp is also overwritten by isInStickerArea,
     * so neither may hold a value across those calls.
     */
    private final float[] point = new float[2];
    private final PointF currentCenterPoint = new PointF();
    private final float[] tmp = new float[2];
    /**
     * Pivot for zoom and rotation. onTouchDown sets it to the handling sticker's mapped center,
     * and flip overwrites it with the sticker's unmapped center.
     */
    private PointF midPoint = new PointF();
    private final float[] matrixValues = new float[9];

    /**
     * Baseline finger distance and angle for the current gesture: centre-to-finger after touch
     * down, finger-to-finger after a second pointer goes down.
     */
    private float oldDistance = 0f;
    private float oldRotation = 0f;
    private final int touchSlop;

    private @ActionMode
    int currentMode = ActionMode.NONE;

    /**
     * Currently selected sticker; it may also come from mDrawableStickerBeforeApply while editing,
     * so it is not guaranteed to be in stickers.
     */
    private Sticker handlingSticker;

    /**
     * Read once from XML attributes in the constructor; if showBorder and showIcons are both
     * false, no selection overlay is drawn.
     */
    private final boolean showIcons;
    private final boolean showBorder;
    private final boolean bringToFrontCurrentSticker;
    /**
     * When false, drawStickers draws nothing at all; toggled by hide() and show().
     */
    private boolean isDraw = true;

    private boolean isEditing;
    /**
     * When true, transformSticker treats every resize like a rotation and keeps each sticker's
     * scale.
     */
    private boolean lockTransform = false;

    /**
     * Playback position compared through availablePlaytime for both drawing and hit testing, so
     * stickers outside their time range are neither drawn nor touchable.
     */
    private int mCurrentPlayTime;

    private float downX;
    private float downY;
    /**
     * When true, touch events go to the superclass and no border or icons are drawn.
     */
    private boolean locked;
    /**
     * When true, a drag keeps the sticker's mapped center inside the view via constrainSticker.
     */
    private boolean constrained;
    /**
     * Time of the previous touch-up of any kind, used to detect double taps.
     */
    private long lastClickTime = 0;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;

    private BitmapStickerIcon currentIcon;
    /**
     * Selection candidates used instead of stickers while isEditing is true.
     */
    private ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();

    private OnStickerOperationListener onStickerOperationListener;
    private ExecutorService executorService;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes, configures the border and icon paints and installs the default
     * icons; the TypedArray is recycled in finally even if a lookup throws.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.StickerView);
            showIcons = a.getBoolean(R.styleable.StickerView_showIcons, false);
            showBorder = a.getBoolean(R.styleable.StickerView_showBorder, false);
            bringToFrontCurrentSticker = a.getBoolean(R.styleable.StickerView_bringToFrontCurrentSticker, false);

            borderPaint.setAntiAlias(true);
            borderPaint.setColor(a.getColor(R.styleable.StickerView_borderColor, Color.WHITE));
            borderPaint.setStrokeWidth(Utils.getDimensionToPixel(getContext(), 2f));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setPathEffect(new CornerPathEffect(Utils.getDimensionToPixel(getContext(), 3f)));
            // The border casts a soft shadow around the selection outline.
            borderPaint.setShadowLayer(Utils.getDimensionToPixel(getContext(), 3f),0,0, context.getColor(R.color.Black_40_000000));

            iconPaint.setAntiAlias(true);

            configDefaultIcons();
        }
        finally {
            if (a != null) {
                a.recycle();
            }
        }

        // Before API 28, hardware-accelerated drawing ignores Paint shadow layers on non-text
        // shapes, so the view falls back to a software layer to keep the border shadow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Replaces all icons with delete at top-left, edit at top-right and zoom at bottom-right; the
     * bottom-left corner gets no icon. Each hit radius is half the icon width, and
     * findCurrentIconTouched doubles it.
     */
    public void configDefaultIcons() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.btn_x_red),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        deleteIcon.setIconRadius(deleteIcon.getWidth() / 2);

        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.btn_edit),
                BitmapStickerIcon.RIGHT_TOP);
        editIcon.setIconEvent(new EditIconEvent());
        editIcon.setIconRadius(editIcon.getWidth() / 2);

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.btn_expand),
                BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        zoomIcon.setIconRadius(zoomIcon.getWidth() / 2);

        icons.clear();
        icons.add(deleteIcon);
        icons.add(editIcon);
        icons.add(zoomIcon);
    }

    /**
     * Stickers are drawn and hit-tested against this position, so even an unchanged sticker list
     * needs a redraw when the position moves.
     */
    public void setCurrentPlayTime(int playTime) {
        mCurrentPlayTime = playTime;
        // 옵젝 상관없이 재생하는 위치가 바뀌면 invalidate() 한다.
        invalidate();
    }

    /**
     * Returns null when index is at or past the end of the draw-order list.
     */
    public Sticker getSticker(int index) {
        if (stickers.size() > index)
            return stickers.get(index);
        else
            return null;
    }

    /**
     * Stops all sticker drawing and tells each video sticker to hide; show() reverses both steps.
     */
    public void hide() {
        isDraw = false;
        for (int i=0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            if (s instanceof VideoSticker) {
                ((VideoSticker) s).hide();
            }
        }
        invalidate();
    }
    public void show() {
        isDraw = true;
        for (int i=0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            if (s instanceof VideoSticker) {
                ((VideoSticker) s).show();
            }
        }
        invalidate();
    }
    /**
     * Entering edit mode flags only the selected sticker, or every video sticker when nothing is
     * selected; leaving it clears the flag on every sticker in the list.
     */
    public void setEditing(boolean edit) {
        isEditing = edit;
        if (isEditing) {
            if (handlingSticker != null) {
                handlingSticker.setEditing(true);
            }
            else {
                for (int i=0; i < stickers.size(); i++) {
                    Sticker s = stickers.get(i);
                    if (s instanceof VideoSticker) {
                        s.setEditing(true);
                    }
                }
            }
        }
        else {
            for (int i=0; i < stickers.size(); i++) {
                Sticker s = stickers.get(i);
                if (s != null) {
                    s.setEditing(false);
                }
            }
        }
        invalidate();
        LOG.i(TAG, "EditorActivity setEditing:" + edit);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it affect which
     * stickers can be picked while editing.
     */
    public void setDrawableStickerBeforeApply(ArrayList<ImageSticker> list) {
        mDrawableStickerBeforeApply = list;
    }
    /**
     * Only changes how later size changes are handled in transformSticker; current matrices are
     * left as they are.
     */
    public void lockTransform(boolean transform) {
        lockTransform = transform;
        invalidate();
        LOG.i(TAG, "transformSticker lockTransform:"+transform);
    }
    /**
     * Selects a sticker without adding it to the list; it gets the border and icons only if it is
     * within its play time.
     */
    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;

        invalidate();
    }

    public void removeHandlingSticker() {
        LOG.e(TAG, "EditorActivity removeHandlingSticker");
        handlingSticker = null;

        invalidate();
    }

    /**
     * Exchanges two draw-order positions, so the sticker at the higher index ends up drawn above
     * the other.
     */
    public void swapLayers(int sourceIndex, int destIndex) {
        if (stickers.size() >= sourceIndex && stickers.size() >= destIndex) {

            Collections.swap(stickers, sourceIndex, destIndex);

            invalidate();
        }
    }

    /**
     * Moves one sticker and shifts those in between by one, unlike swapLayers; for example,
     * [A,B,C] with source 0 and dest 2 becomes [B,C,A].
     */
    public void sendToLayer(final int sourceIndex, final int destIndex) {
        if (stickers.size() >= sourceIndex && stickers.size() >= destIndex) {

            Sticker sticker = stickers.get(sourceIndex);
            stickers.remove(sourceIndex);
            stickers.add(destIndex, sticker);

            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            stickerRect.left = left;
            stickerRect.top = top;
            stickerRect.right = right;
            stickerRect.bottom = bottom;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    /**
     * @param canvas the canvas to draw the stickers
     */
    protected void drawStickers(Canvas canvas) {
        if (!isDraw) {
            // Drawing transparent with the default source-over mode leaves the canvas unchanged,
            // so the child views already drawn stay visible while the stickers vanish.
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null && sticker.availablePlaytime(mCurrentPlayTime)) {
                sticker.draw(canvas);
            }
        }

        if (handlingSticker != null && handlingSticker.availablePlaytime(mCurrentPlayTime) && !locked && (showBorder || showIcons)) {
            getStickerPoints(handlingSticker, bitmapPoints);

            float x1 = bitmapPoints[0];
            float y1 = bitmapPoints[1];
            float x2 = bitmapPoints[2];
            float y2 = bitmapPoints[3];
            float x3 = bitmapPoints[4];
            float y3 = bitmapPoints[5];
            float x4 = bitmapPoints[6];
            float y4 = bitmapPoints[7];

            if (showBorder) {
                // The path goes top-left, top-right, bottom-right, bottom-left so it traces the
                // outline without crossing itself, even when the sticker is rotated.
                borderPath.reset();
                borderPath.moveTo(x1, y1);
                borderPath.lineTo(x2, y2);
                borderPath.lineTo(x4, y4);
                borderPath.lineTo(x3, y3);
                borderPath.lineTo(x1, y1);

                canvas.drawPath(borderPath, borderPaint);
            }

            if (showIcons) {
                // Takes the angle of the bottom edge, bottom-right relative to bottom-left, so an
                // unrotated sticker gives 0 degrees and the icons turn with the sticker.
                float rotation = calculateRotation(x4, y4, x3, y3);

                // The edit icon is skipped while editing and for video or image stickers, so it
                // only appears on other sticker types.
                for (int i = 0; i < icons.size(); i++) {
                    BitmapStickerIcon icon = icons.get(i);
                    // 에디트 상태일 때는 편집 아이콘 제거
                    if (isEditing && icon.getIconEvent() instanceof EditIconEvent) {
                        continue;
                    }
                    // 비디오 스티커, 이미지 스티커일 경우 top-right의 펜제거
                    else if ((handlingSticker instanceof VideoSticker || handlingSticker instanceof ImageSticker) &&
                            icon.getIconEvent() instanceof EditIconEvent) {
                        continue;
                    }
                    switch (icon.getPosition()) {
                        case BitmapStickerIcon.LEFT_TOP:
                            configIconMatrix(icon, x1, y1, rotation);
                            break;

                        case BitmapStickerIcon.RIGHT_TOP:
                            configIconMatrix(icon, x2, y2, rotation);
                            break;

                        case BitmapStickerIcon.LEFT_BOTTOM:
                            configIconMatrix(icon, x3, y3, rotation);
                            break;

                        case BitmapStickerIcon.RIGHT_BOTTOM:
                            configIconMatrix(icon, x4, y4, rotation);
                            break;
                    }

                    icon.draw(canvas, iconPaint);
                }
            }
        }
    }

    /**
     * Rotates the icon about its own center, then shifts it so that center lands on the corner;
     * for a 40x40 icon at corner (100,50) the translation is (80,30). The x,y stored here are what
     * findCurrentIconTouched tests against.
     */
    protected void configIconMatrix(BitmapStickerIcon icon, float x, float y, float rotation) {
        icon.setX(x);
        icon.setY(y);
        icon.getMatrix().reset();

        icon.getMatrix().postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - icon.getWidth() / 2, y - icon.getHeight() / 2);
    }

    /**
     * Claims the gesture only on ACTION_DOWN, and only when a sticker or icon lies under the
     * finger, so touches on empty areas reach the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LOG.i(TAG, "onInterceptTouchEvent----- locked:" + locked + " ev.getAction():" + ev.getAction());
        if (locked) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both lookups below read downX and downY, so these must be stored first.
                downX = ev.getX();
                downY = ev.getY();

                return findHandlingSticker() != null || findCurrentIconTouched() != null;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returning false from ACTION_DOWN drops the rest of the gesture; every other event returns
     * true so the moves and ups keep arriving.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LOG.i(TAG, "onTouchEvent locked:" + locked + " event:" + MotionEvent.actionToString(event.getAction()));
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(event)) {
                    return false;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger resets the baseline to finger-to-finger distance and angle,
                // which the ZOOM_WITH_TWO_FINGER branch of handleCurrentMode compares against.
                oldDistance = calculateDistance(event);
                oldRotation = calculateRotation(event);

                // Pinch mode starts only if the second finger is inside the selected sticker and
                // the first touch was not on an icon; otherwise the earlier mode stays.
                if (handlingSticker != null && isInStickerArea(handlingSticker, event.getX(1), event.getY(1)) && findCurrentIconTouched() == null) {
                    currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                handleCurrentMode(event);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

            // Any pointer lifting ends the current mode, so a finger left on the screen does not
            // go on dragging.
            case MotionEvent.ACTION_POINTER_UP:
                if (currentMode == ActionMode.ZOOM_WITH_TWO_FINGER && handlingSticker != null) {
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                    }
                }
                currentMode = ActionMode.NONE;
                break;
        }
        return true;
    }

    /**
     * Resolves what the touch targets in this order: an icon (only with a sticker already
     * selected), an edit-mode candidate, or the sticker under the finger. It then snapshots the
     * matrix and notifies the listener, and returns false when neither an icon nor a sticker was
     * found.
     */
    protected boolean onTouchDown(MotionEvent event) {
        LOG.i(TAG, "onTouchDown-----");
        currentMode = ActionMode.DRAG;

        downX = event.getX();
        downY = event.getY();

        // The pivot, distance and angle are taken from the previously selected sticker before the
        // selection may change below; the zoom icon uses these as its centre-to-finger baseline.
        midPoint = calculateMidPoint();
        oldDistance = calculateDistance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = calculateRotation(midPoint.x, midPoint.y, downX, downY);

        currentIcon = findCurrentIconTouched();
        if (currentIcon != null && handlingSticker != null) {
            currentMode = ActionMode.ICON;
            currentIcon.onActionDown(this, event);
        } else if (isEditing) {
            if (mDrawableStickerBeforeApply != null && mDrawableStickerBeforeApply.size() > 0) {
                // Candidates are searched from last to first, so the last matching entry wins.
                for (int i = mDrawableStickerBeforeApply.size() - 1; i >= 0; i--) {
                    if (isInStickerArea(mDrawableStickerBeforeApply.get(i), downX, downY)) {
                        handlingSticker = mDrawableStickerBeforeApply.get(i);
                        break;
                    }
                }
            }
        } else {
            handlingSticker = findHandlingSticker();
        }

        if (handlingSticker != null) {
            downMatrix.set(handlingSticker.getMatrix());
            // Moving the sticker to the end of the list draws it on top and makes later hit tests
            // find it first.
            if (bringToFrontCurrentSticker) {
                stickers.remove(handlingSticker);
                stickers.add(handlingSticker);
            }
        }

        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerTouchedDown(handlingSticker);
        }

        if (currentIcon == null && handlingSticker == null) {
            invalidate();
            return false;
        }

        invalidate();
        return true;
    }

    /**
     * Ends the gesture: it fires the icon's up action, reports a click or double tap for a touch
     * that did not move, or reports the end of a drag. It then resets the mode and records the
     * release time.
     */
    protected void onTouchUp(MotionEvent event) {
        long currentTime = SystemClock.uptimeMillis();

        if (currentMode == ActionMode.ICON && currentIcon != null && handlingSticker != null) {
            // 삭제/편집 아이콘은 같은 아이콘 위에서 손을 뗐을 때만 실행한다.
            final StickerIconEvent ie = currentIcon.getIconEvent();
            // Delete and edit run only if the finger is released over an icon with the same event;
            // other icon events such as zoom always get the up.
            if (ie instanceof DeleteIconEvent || ie instanceof EditIconEvent) {
                BitmapStickerIcon releasedIcon = findCurrentIconTouched(event);
                if (releasedIcon != null && releasedIcon.getIconEvent() == ie) {
                    currentIcon.onActionUp(this, event);
                }
            }
            else {
                currentIcon.onActionUp(this, event);
            }
        }

        // Counts as a click only when the release point equals the down point exactly, so a
        // one-pixel move is treated as a drag. Setting CLICK also keeps the drag-finished callback
        // below from firing.
        if (currentMode == ActionMode.DRAG &&
                Math.abs(event.getX() - downX) == 0f && Math.abs(event.getY() - downY) == 0f &&
                handlingSticker != null) {
            currentMode = ActionMode.CLICK;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerClicked(handlingSticker);
            }

            // The click callback fires first, then the double tap if the previous release was
            // under minClickDelayTime ago; for example, a previous up at 1000 ms and this one at
            // 1150 ms gives 150 < 200, a double tap.
            if (currentTime - lastClickTime < minClickDelayTime) {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                }
            }
        }

        if (currentMode == ActionMode.DRAG && handlingSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDragFinished(handlingSticker);
        }

        currentMode = ActionMode.NONE;
        lastClickTime = currentTime;
    }

    /**
     * Applies one move event to the selected sticker according to currentMode, each time
     * rebuilding its matrix from downMatrix.
     */
    protected void handleCurrentMode(MotionEvent event) {
        switch (currentMode) {
            case ActionMode.NONE:
            case ActionMode.CLICK:
                break;

            case ActionMode.ZOOM_WITH_TWO_FINGER:
                if (handlingSticker == null) break;

                float newDistance = calculateDistance(event);
                float newRotation = calculateRotation(event);

                // Scale is the finger distance relative to the baseline set at
                // ACTION_POINTER_DOWN, applied about midPoint (the sticker's center at touch down)
                // rather than between the fingers.
                float scale = (newDistance / oldDistance);
                moveMatrix.set(downMatrix);
                moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

                float currentScale = handlingSticker.getMatrixScale(downMatrix);
                float newScale = handlingSticker.getMatrixScale(moveMatrix);

                // Clamps to the bounds from the starting scale; for example, starting at 2.0 with
                // fingers twice as far apart gives 4.0 > 3.0, so scale becomes 3.0 / 2.0 = 1.5 and
                // the result is exactly 3.0.
                if (newScale > MAXIMUM_SCALE_SIZE) {
                    moveMatrix.set(downMatrix);
                    scale = MAXIMUM_SCALE_SIZE / currentScale;
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                else if (MINIMUM_SCALE_SIZE > newScale) {
                    moveMatrix.set(downMatrix);
                    scale = MINIMUM_SCALE_SIZE / currentScale;
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
                LOG.d(TAG, "ZOOM_WITH_TWO_FINGER scale:" + scale + " currentScale:" + newScale);
                // Rotation is added after the clamp, so a clamped zoom still rotates by the full
                // change in finger angle.
                moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                handlingSticker.setMatrix(moveMatrix);
                break;

            case ActionMode.DRAG:
                if (handlingSticker == null) break;

                moveMatrix.set(downMatrix);
                // Offsets from the down point, not from the last move, so each event places the
                // sticker relative to where it started.
                moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                handlingSticker.setMatrix(moveMatrix);
                if (constrained) {
                    constrainSticker(handlingSticker);
                }
                break;

            case ActionMode.ICON:
                if (handlingSticker == null || currentIcon == null) break;
                currentIcon.onActionMove(this, event);
                break;
        }
    }

    /**
     * Zooms and rotates the current selection using one finger's position against the sticker
     * center; does nothing when nothing is selected.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        zoomAndRotateSticker(handlingSticker, event);
    }

    /**
     * Uses the centre-to-finger baseline from onTouchDown; a finger first 100 px from the center
     * and now 150 px away scales by 1.5, clamped by the same rules as the pinch. Rotation is the
     * change in the finger's angle around the center.
     */
    public void zoomAndRotateSticker(@Nullable Sticker sticker, MotionEvent event) {
        if (sticker != null) {
            float newDistance = calculateDistance(midPoint.x, midPoint.y, event.getX(), event.getY());
            float newRotation = calculateRotation(midPoint.x, midPoint.y, event.getX(), event.getY());

            float scale = (newDistance / oldDistance);
            moveMatrix.set(downMatrix);
            moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

            float currentScale = sticker.getMatrixScale(downMatrix);
            float newScale = sticker.getMatrixScale(moveMatrix);

            if (newScale > MAXIMUM_SCALE_SIZE) {
                moveMatrix.set(downMatrix);
                scale = MAXIMUM_SCALE_SIZE / currentScale;
                moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            }
            else if (MINIMUM_SCALE_SIZE > newScale) {
                moveMatrix.set(downMatrix);
                scale = MINIMUM_SCALE_SIZE / currentScale;
                moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            }
            LOG.d(TAG, "zoomAndRotateSticker scale:" + scale + " currentScale:" + newScale);
            moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
            sticker.setMatrix(moveMatrix);
        }
    }

    /**
     * Moves the sticker so that its center stays inside the StickerView`s bounds.
     *
     * @param sticker the current handling sticker
     */
    public void constrainSticker(Sticker sticker) {
        int width = getWidth();
        int height = getHeight();

        sticker.getMappedCenterPoint(currentCenterPoint, point, tmp);
        float dx = 0.0f;
        dx = currentCenterPoint.x < 0 ? -currentCenterPoint.x : dx;
        dx = currentCenterPoint.x > width ? width - currentCenterPoint.x : dx;

        float dy = 0.0f;
        dy = currentCenterPoint.y < 0 ? -currentCenterPoint.y : dy;
        dy = currentCenterPoint.y > height ? height - currentCenterPoint.y : dy;

        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * find the touched icon
     **/
    @Nullable
    protected BitmapStickerIcon findCurrentIconTouched() {
        LOG.i(TAG, "findCurrentIconTouched");
        for (BitmapStickerIcon icon : icons) {
            float x = icon.getX() - downX;
            float y = icon.getY() - downY;
            float distance_pow_2 = x * x + y * y;

            if (distance_pow_2 <= Math.pow(icon.getIconRadius() + icon.getIconRadius(), 2)) {
                LOG.i(TAG, "findCurrentIconTouched icon:" + icon);
                return icon;
            }
        }
        LOG.i(TAG, "findCurrentIconTouched icon is null");
        return null;
    }

    @Nullable
    protected BitmapStickerIcon findCurrentIconTouched(@NonNull MotionEvent event) {
        for (BitmapStickerIcon icon : icons) {
            float x = icon.getX() - event.getX();
            float y = icon.getY() - event.getY();
            float distance_pow_2 = x * x + y * y;

            if (distance_pow_2 <= Math.pow(icon.getIconRadius() + icon.getIconRadius(), 2)) {
                return icon;
            }
        }

        return null;
    }

    /**
     * find the touched handlingSticker.
     *
     * @return the touched handlingSticker. null if none is touched
     */
    @Nullable
    protected Sticker findHandlingSticker() {
        LOG.i(TAG, "findHandlingSticker");
        if (handlingSticker != null && isInStickerArea(handlingSticker, downX, downY)) {
            LOG.i(TAG, "findHandlingSticker - 1");
            return handlingSticker;
        } else {
            LOG.e(TAG, "findHandlingSticker - 1 - 1");
        }
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isInStickerArea(stickers.get(i), downX, downY)) {
                LOG.i(TAG, "findHandlingSticker - 2");
                return stickers.get(i);
            }
        }
        LOG.e(TAG, "findHandlingSticker - 2 - 1");
        return null;
    }

    /**
     * Writes the point into the shared tmp buffer and requires both a geometric hit and a play
     * time covering mCurrentPlayTime.
     */
    protected boolean isInStickerArea(@NonNull Sticker sticker, float downX, float downY) {
        tmp[0] = downX;
        tmp[1] = downY;
        return sticker.contains(tmp) && sticker.availablePlaytime(mCurrentPlayTime);
    }

    /**
     * calculate Middle Point between Points on the first and second finger
     *
     * @param event MotionEvent
     * @return PointF
     */
    @NonNull
    protected PointF calculateMidPoint(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }

    /**
     * calculate the mapped center point of the current handling sticker
     *
     * @return PointF
     */
    @NonNull
    protected PointF calculateMidPoint() {
        if (handlingSticker == null) {
            midPoint.set(0, 0);
            return midPoint;
        }
        handlingSticker.getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }

    /**
     * calculate rotation in line with two fingers and x-axis
     *
     * @param event MotionEvent
     * @return float
     */
    protected float calculateRotation(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * calculate rotation in line with two fingers and x-axis
     *
     * @param x1 x-coordinate of first finger
     * @param y1 y-coordinate of first finger
     * @param x2 x-coordinate of second finger
     * @param y2 y.coordinate of second finger
     * @return float
     */
    protected float calculateRotation(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * calculate Distance in two fingers
     *
     * @param event MotionEvent
     * @return float
     */
    protected float calculateDistance(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * calculate Distance between two points
     *
     * @param x1 x-coordinate of first point
     * @param y1 y-coordinate of first point
     * @param x2 x-coordinate of second point
     * @param y2 y-coordinate of second point
     * @return float
     */
    protected float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;

        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                transformSticker(sticker, w, h, oldw, oldh);

            }
        }
    }

    /**
     * Only logs each sticker's mapped center, translation and sizes; nothing is changed.
     */
    public void checkSticker() {
        for (Sticker sticker : stickers) {
            sticker.getMappedCenterPoint(currentCenterPoint, point, tmp);
            PointF centerMappedPoint = sticker.getMappedCenterPoint();
            sticker.getMatrix().getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            LOG.i(TAG, "checkSticker currentCenterPoint:" + currentCenterPoint.toString());
            LOG.i(TAG, "checkSticker centerMappedPoint:" + centerMappedPoint.toString());
            LOG.i(TAG, "checkSticker translateX:" + translateX + " translateY:" + translateY);
            LOG.i(TAG, "checkSticker sticker:" + sticker.getWidth() + "x" + sticker.getHeight() + "(" + sticker.getCurrentWidth()+ "x" + sticker.getCurrentHeight()+")");
            LOG.i(TAG, "checkSticker viewWidth:" + getWidth() + " viewHeight:" + getHeight());
        }
    }

    /**
     * Rotates each sticker back by its current angle around its own mapped center, so the angle
     * becomes 0 while the center stays put.
     */
    public void resetRotate() {
        for (Sticker sticker : stickers) {
//          1. 회전 리셋
            float rotate = sticker.getCurrentAngle();
            sticker.getMappedCenterPoint(currentCenterPoint, point, tmp);
            sticker.getMatrix().getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];

            sticker.getMatrix().postRotate(-rotate, currentCenterPoint.x, currentCenterPoint.y);

            LOG.i(TAG, "resetRotate currentCenterPoint:" + currentCenterPoint.toString() + " translateX:" + translateX + " translateY:" + translateY);
        }

        invalidate();
    }
    /**
     * Acts only on the first video sticker whose track item equals the given one. With a current
     * angle of 30 and a request of 90 it turns by 60, ending on 90. A negative angle such as -30
     * instead turns by 30 to reach 0, replacing the requested amount. The index is used only in
     * logs.
     */
    public void rotate(float rotate, int index, TrackItem  trackItem) {
        for (Sticker sticker : stickers) {

            if (sticker instanceof VideoSticker) {

                if (((VideoSticker) sticker).getTrackItem().equals(trackItem)) {

                    float currentRotate = sticker.getCurrentAngle();
                    sticker.getMappedCenterPoint(currentCenterPoint, point, tmp);
                    sticker.getMatrix().getValues(matrixValues);
                    float translateX = matrixValues[Matrix.MTRANS_X];
                    float translateY = matrixValues[Matrix.MTRANS_Y];

                    // Java's remainder keeps the sign of the angle, so -30 % 90 is -30, which
                    // selects the first branch.
                    float mod = currentRotate % 90;
                    if (mod < 0) {
                         rotate = -1 * mod;
                        LOG.i(TAG, "index - 1:" + index + " rotate:" + rotate);
                    } else {
                        rotate -= mod;
                        LOG.i(TAG, "index - 2:" + index + " rotate:" + rotate);
                    }
                    sticker.getMatrix().postRotate(rotate, currentCenterPoint.x, currentCenterPoint.y);

                    LOG.i(TAG, "index - 3:" + index + " rotate:" + rotate + " currentAngle:" + currentRotate + " mod:" + mod + " currentCenterPoint:" + currentCenterPoint.toString() + " translateX:" + translateX + " translateY:" + translateY);

                    break;
                }
            }
        }

        invalidate();
    }
    /**
     * Scales every sticker by the same rate about its own mapped center, so the centers stay put
     * while the sizes change.
     */
    public void scale(float scaleRate) {
        for (Sticker sticker : stickers) {
            sticker.getMappedCenterPoint(currentCenterPoint, point, tmp);
            sticker.getMatrix().postScale(scaleRate, scaleRate, currentCenterPoint.x, currentCenterPoint.y);
        }

        invalidate();
    }
    /**
     * transform the sticker according to the width/height ratio changes
     *
     * @param sticker the sticker needed to be transformed
     * @param w width
     * @param h height
     * @param oldw old width
     * @param oldh old height
     */
    protected void transformSticker(@Nullable Sticker sticker, float w, float h, float oldw, float oldh) {
        if (sticker == null) {
            LOG.e(TAG, "transformSticker: the bitmapSticker is null or the bitmapSticker bitmap is null");
            return;
        }

        if (w == 0 || h == 0 || oldw == 0 || oldh == 0) {
            LOG.e(TAG, "transformSticker newSize("+w+"x"+h+", oldSize("+oldw+"x"+oldh+")");
            return;
        }

        // 1. get Previous ratio, in the same orientation as the new ratio
        float oldRatio = (w > h ? oldw <= oldh : oldw > oldh) ? oldh / oldw : oldw / oldh;

        // 3. check changed ratio
        float newPercent = (float) Math.floor((w / h) * 100);
        float oldPercent = (float) Math.floor(oldRatio * 100);
        boolean changeRatio = newPercent != oldPercent;
        boolean isRotate = false;

        // An unchanged ratio with a swapped orientation counts as a rotation; for example,
        // 1080x1920 to 1080x1080 gives 100 against 56, so it counts as a ratio change and not a
        // rotation.
        if (!changeRatio) {
            boolean newIsVertical = w < h;

            if (newIsVertical)
                isRotate = oldw > oldh;
            else
                isRotate = oldh > oldw;
        }

        // 4. when transform is locked, keep the sticker size as in rotation
        if (lockTransform) {
            isRotate = true;
        }
        LOG.i(TAG, "transformSticker newRatio:"+newPercent+" oldRatio:"+oldPercent+" changeRatio:"+changeRatio+" isRotate:"+isRotate + " lockTransform:" + lockTransform);

        // 5. get Width, height Ratio
        float ratio = w / oldw;
        float hratio = h / oldh;

        LOG.v(TAG, "transformSticker w:" + w + " h:" + h);
        LOG.v(TAG, "transformSticker oldW:" + oldw + " oldH:" + oldh);
        LOG.d(TAG, "transformSticker ratio:" + ratio + " hratio:" + hratio);
        float currentScale = sticker.getCurrentScale();
        LOG.d(TAG, "transformSticker currentScale:" + currentScale);
        float ratioScale = currentScale * ratio;
        LOG.d(TAG, "transformSticker ratioScale:" + ratioScale);

        PointF currentCenterPoint = sticker.getMappedCenterPoint();
        float currentAngle = sticker.getCurrentAngle();
        float translateX = 0;
        float translateY = 0;

        sticker.getMatrix().getValues(matrixValues);
        translateX = matrixValues[Matrix.MTRANS_X];
        translateY = matrixValues[Matrix.MTRANS_Y];

        // Sticker size enters the offset math only in the rotation case; otherwise these stay 0
        // and the position scales with the view.
        float currentWidth = isRotate ? sticker.getCurrentWidth() : 0;
        float currentHeight = isRotate ? sticker.getCurrentHeight() : 0;

        // Removes the rotation around the mapped center, so the translation below is that of the
        // unrotated sticker.
        if (currentAngle != 0) {
//          1. 회전 리셋
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.setValues(matrixValues);

            rotateMatrix.postRotate(-currentAngle, currentCenterPoint.x, currentCenterPoint.y);

            float[] rotateMatrixValues = new float[9];
            rotateMatrix.getValues(rotateMatrixValues);

            translateX = rotateMatrixValues[Matrix.MTRANS_X];
            translateY = rotateMatrixValues[Matrix.MTRANS_Y];
            LOG.e(TAG, "transformSticker newTranslateX:" + translateX + " newTranslateY:" + translateY);
        }

        // Position as a fraction of the free space; without rotation this is translateX / oldw, so
        // ratioOffsetX becomes translateX * w / oldw.
        float offsetX = translateX / (oldw - currentWidth);
        float offsetY = translateY / (oldh - currentHeight);

        float ratioTranslateX = translateX * ratio;
        float ratioTranslateY = translateY * ratio;

        float ratioOffsetX = (w - currentWidth) * offsetX;
        float ratioOffsetY = (h - currentHeight) * offsetY;

        float heightByRatio = sticker.getCurrentHeight() * ratio;
        float heightByHratio = sticker.getCurrentHeight() * hratio;
        LOG.i(TAG, "transformSticker scaleStickerWidth:" + heightByRatio + " scaleStickerHeight:" + heightByHratio);

        // rotate 가 아닌 경우 스케일 차이만큼 세로 위치 보정
        float diffRatioOffset = isRotate ? 0 : heightByRatio / 2 - heightByHratio / 2;
        LOG.i(TAG, "transformSticker sticker :" + sticker.getWidth() + "x" + sticker.getHeight() +"(" + sticker.getCurrentWidth() + "x" + sticker.getCurrentHeight()+")");
        LOG.i(TAG, "transformSticker translateX:" + translateX + " translateY:" + translateY +" / offsetX:" + offsetX +" offsetY:" + offsetY);
        LOG.i(TAG, "transformSticker ratioTranslateX:" + ratioTranslateX + " ratioTranslateY:" + ratioTranslateY);
        float diffRatioOffsetY = ratioOffsetY - diffRatioOffset;
        LOG.i(TAG, "transformSticker ratioOffsetX:" + ratioOffsetX + " ratioOffsetY:" + ratioOffsetY +" diffRatioOffsetY:" + diffRatioOffsetY);

        // 6. rotate 인 경우 사이즈 변경 하지 않음.
        float scale = isRotate ? currentScale : ratioScale;
        // setScale replaces the whole matrix, dropping the old translation and rotation, which the
        // steps below put back.
        sticker.getMatrix().setScale(scale, scale);

        // In the rotation case, the sticker center scales with the view; for example, a 200x100
        // sticker centered at (960,540) in 1920x1080 moves to (540,960) in 1080x1920, so it is
        // translated by (440,910).
        if (isRotate) {
            // 8. 중심점 이동
            float currentImageCenterX = (translateX * 2 + currentWidth) / 2;
            float currentImageCenterY = (translateY * 2 + currentHeight) / 2;
            LOG.d(TAG, "transformSticker currentImageCenterX:" + currentImageCenterX + " currentImageCenterY:" + currentImageCenterY);
            LOG.d(TAG, "transformSticker currentCenterPoint:" + currentCenterPoint.toString());

            // 9. 이전 가로 세로 크기 정보 구함.
            float oldHalfWidth = oldw/2;
            float oldHalfHeight = oldh/2;
            // 10. 이동 offset 계산.
            float newImageCenterX = (w / 2) * (currentImageCenterX / oldHalfWidth);
            float newImageCenterY = (h / 2) * (currentImageCenterY / oldHalfHeight);
            LOG.d(TAG, "transformSticker newImageCenterX:" + newImageCenterX + " newImageCenterY:" + newImageCenterY);

            ratioOffsetX = newImageCenterX - currentWidth / 2;
            diffRatioOffsetY = newImageCenterY - currentHeight / 2;
        }
        LOG.i(TAG, "transformSticker ratioOffsetX:" + ratioOffsetX + " ratioOffsetY:" + diffRatioOffsetY);
        sticker.getMatrix().postTranslate(ratioOffsetX, diffRatioOffsetY);

        PointF newCenterPoint = sticker.getMappedCenterPoint();
        LOG.i(TAG, "transformSticker center:" + currentWidth/2 +"x"+ currentHeight/2 + " centerMap:" + newCenterPoint.toString() + " currentAngle:" + currentAngle);
        // 11. 원래 각도로 다시 회전.
        sticker.getMatrix().postRotate(currentAngle, newCenterPoint.x, newCenterPoint.y);
        invalidate();
    }

    public void flipCurrentSticker(int direction) {
        flip(handlingSticker, direction);
    }

    /**
     * Pre-scaling mirrors the sticker in its own coordinates around its own center, so it stays in
     * place and the flip follows its rotation. Each flag is toggled, so flipping twice restores
     * the original state.
     */
    public void flip(@Nullable Sticker sticker, @Flip int direction) {
        if (sticker != null) {
            sticker.getCenterPoint(midPoint);
            if ((direction & FLIP_HORIZONTALLY) > 0) {
                sticker.getMatrix().preScale(-1, 1, midPoint.x, midPoint.y);
                sticker.setFlippedHorizontally(!sticker.isFlippedHorizontally());
            }
            if ((direction & FLIP_VERTICALLY) > 0) {
                sticker.getMatrix().preScale(1, -1, midPoint.x, midPoint.y);
                sticker.setFlippedVertically(!sticker.isFlippedVertically());
            }

            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerFlipped(sticker);
            }

            invalidate();
        }
    }

    /**
     * Matches by reference and stops after the first match; breaking right after the removal keeps
     * the for-each loop from running on the changed list.
     */
    public void remove(@Nullable TextItem textItem) {
        for (Sticker sticker : stickers) {
            if (sticker instanceof TextSticker) {
                if (textItem == ((TextSticker) sticker).getTextItem()) {
                    sticker.release();
                    stickers.remove(sticker);
                    if (sticker == handlingSticker)
                        handlingSticker = null;
                    break;
                }
            }
        }

        invalidate();
    }

    /**
     * Removes with the iterator so that stickers can be dropped mid-loop; each removed sticker is
     * released, and the selection is cleared if it was one of them.
     */
    public void removeTextItems() {
        Iterator<Sticker> iter = stickers.iterator();
        while (iter.hasNext()) {
            Sticker sticker = iter.next();

            if (sticker instanceof TextSticker) {
                sticker.release();
                iter.remove();
                if (sticker == handlingSticker)
                    handlingSticker = null;
            }
        }

        invalidate();
    }

    /**
     * Removes only the first video sticker whose track item equals the given one, and releases it
     * after taking it out of the list.
     */
    public void removePIPItem(TrackItem trackItem) {
        for (Sticker sticker : stickers) {

            if (sticker instanceof VideoSticker) {

                if (trackItem.equals(((VideoSticker) sticker).getTrackItem())) {

                    stickers.remove(sticker);

                    sticker.release();

                    if (sticker == handlingSticker)
                        handlingSticker = null;
                    break;
                }
            }
        }

        invalidate();
    }

    public void removePIPItems() {
        Iterator<Sticker> iter = stickers.iterator();
        while (iter.hasNext()) {
            Sticker sticker = iter.next();

            if (sticker instanceof VideoSticker) {
                sticker.release();
                iter.remove();
                if (sticker == handlingSticker)
                    handlingSticker = null;
            }
        }
        invalidate();
    }

    public void removeStickerImageItems() {
        Iterator<Sticker> iter = stickers.iterator();
        while (iter.hasNext()) {
            Sticker sticker = iter.next();

            if (sticker instanceof ImageSticker) {
                sticker.release();
                iter.remove();
                if (sticker == handlingSticker)
                    handlingSticker = null;
            }
        }

        invalidate();
    }

    /**
     * Unlike removePIPItem this keeps scanning, so every image or text sticker whose item equals
     * the given one is released and removed.
     */
    public void removeDecoItem(DecoItem item) {
        Iterator<Sticker> iter = stickers.iterator();
        while (iter.hasNext()) {
            Sticker sticker = iter.next();

            if (sticker instanceof ImageSticker) {
                if (((ImageSticker) sticker).getStickerItem().equals(item)) {
                    sticker.release();
                    iter.remove();
                    if (sticker == handlingSticker)
                        handlingSticker = null;
                }
            }
            else if (sticker instanceof TextSticker) {
                if (((TextSticker) sticker).getTextItem().equals(item)) {
                    sticker.release();
                    iter.remove();
                    if (sticker == handlingSticker)
                        handlingSticker = null;
                }
            }
        }

        invalidate();
    }

    /**
     * Writes each sticker's matrix into its item's array in place, which Matrix.getValues needs to
     * hold at least 9 floats; updatePIP reads the video ones back.
     */
    public void setMatrixItems() {
        for (Sticker sticker : stickers) {
            if (sticker != null) {
                if (sticker instanceof TextSticker) {
                    TextItem textItem = ((TextSticker) sticker).getTextItem();
                    if (textItem != null) {
                        sticker.getMatrix().getValues(textItem.getMatrixValue());
                        LOG.d(TAG, "EditorActivity setMatrixItems TextSticker matrix:" + Arrays.toString(textItem.getMatrixValue()) + " width:" + getWidth());
                    }
                } else if (sticker instanceof VideoSticker) {
                    TrackItem trackItem = ((VideoSticker) sticker).getTrackItem();
                    if (trackItem != null) {
                        sticker.getMatrix().getValues(trackItem.getMatrixValue());
                    }
                } else if (sticker instanceof ImageSticker) {
                    StickerItem stickerItem = ((ImageSticker) sticker).getStickerItem();
                    if (stickerItem != null) {
                        sticker.getMatrix().getValues(stickerItem.getMatrixValue());
                        LOG.d(TAG, "EditorActivity setMatrixItems ImageSticker matrix:" + Arrays.toString(stickerItem.getMatrixValue()) + " width:" + getWidth());
                    }
                }
            }
        }
    }

    /**
     * @param sticker the sticker want to remove
     * @return true if remove successfully
     */
    public boolean remove(@Nullable Sticker sticker) {
        return remove(sticker, true);
    }

    /**
     * Releases the sticker and takes it out of the list, notifies the listener when asked, and
     * clears the selection if it was selected. Returns false, changing nothing, for null or a
     * sticker not in the list.
     */
    public boolean remove(@Nullable Sticker sticker, boolean isCallback) {
        if (sticker != null && stickers.contains(sticker)) {
            // 삭제된 스티커는 메모리 해제 한다.
            sticker.release();
            stickers.remove(sticker);
            if (onStickerOperationListener != null && isCallback) {
                onStickerOperationListener.onStickerDeleted(sticker);
            }

            if (handlingSticker == sticker)
                handlingSticker = null;

            invalidate();

            return true;
        }
        else {
            LOG.d(TAG, "remove: the sticker is not in this StickerView");
            return false;
        }
    }

    /**
     * Drops the sticker at that draw index without releasing it or notifying the listener;
     * out-of-range indexes change nothing but still redraw.
     */
    public void remove(int index) {
        if (index >= 0 && stickers.size() > index) {
            Sticker sticker = stickers.remove(index);
            if (handlingSticker == sticker)
                handlingSticker = null;
        }

        invalidate();
    }

    /**
     * @return true if the current handling sticker is removed successfully
     * else false
     */
    public boolean removeCurrentSticker() {
        LOG.e(TAG, "removeCurrentSticker");
        return remove(handlingSticker);
    }

    /**
     * remove all stickers in this StickerView
     */
    public void removeAllStickers() {
        for (Sticker sticker : stickers) {
            if (sticker != null && sticker != handlingSticker) {
                sticker.release();
            }
        }
        stickers.clear();
        if (handlingSticker != null) {
            handlingSticker.release();
            handlingSticker = null;
        }
        invalidate();
    }

    @NonNull
    public StickerView addSticker(@NonNull Sticker sticker) {
        return addSticker(sticker, (Matrix) null);
    }

    @NonNull
    public StickerView addSticker(@NonNull Sticker sticker, @Nullable Matrix matrix) {
        sticker.setMatrix(matrix);
        if (matrix != null) {
            return addSticker(sticker, Sticker.Position.NONE);
        }

        return addSticker(sticker, Sticker.Position.CENTER);
    }

    @NonNull
    public StickerView addSticker(@NonNull final Sticker sticker, final int position) {
        if (ViewCompat.isLaidOut(this)) {
            addStickerImmediately(sticker, position, 0, getHeight());
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    addStickerImmediately(sticker, position, 0, getHeight());
                }
            });
        }

        return this;
    }

    @NonNull
    public StickerView addSticker(@NonNull final Sticker sticker, final int position, final int index, final int height) {
        if (ViewCompat.isLaidOut(this)) {
            addStickerImmediately(sticker, position, index, height);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    addStickerImmediately(sticker, position, index, height);
                }
            });
        }

        return this;
    }

    /**
     * @param sticker the sticker you want to add
     */
    protected void addStickerImmediately(@NonNull Sticker sticker, int position, int index, int height) {
        setStickerPosition(sticker, position, index, height);

        stickers.add(sticker);
        if (position != Sticker.Position.NONE) {
            handlingSticker = sticker;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerAdded(sticker);
            }
        }
        invalidate();
    }

    /**
     * Folds an offset back into range: a negative value is mirrored to positive and one past the
     * right edge bounces back. The half is checked because setStickerPosition halves it later when
     * centering. With width 1000 and sticker 200, 1700 overshoots (850 + 200 > 1000) and becomes
     * 1500, which lands at x = 750.
     */
    private float calcLimitOffsetX(float offsetSum, float width, float stickerWidth) {
        boolean isOverOffset = offsetSum < 0;
        boolean isHalfOverLimit = (offsetSum / 2f + stickerWidth) > width;
        if (isOverOffset) {
            return calcLimitOffsetX(Math.abs(offsetSum), width, stickerWidth);
        }
        if (isHalfOverLimit) {
            return calcLimitOffsetX((width - stickerWidth) * 2 + (width - (offsetSum / 2f + stickerWidth)) * 2, width, stickerWidth);
        }
        return offsetSum;
    }

    /**
     * Same folding for y without halving; with height 1000 and sticker 200, an offset of 890
     * overshoots by 90 and becomes 710.
     */
    private float calcLimitOffsetY(float offsetSum, float height, float stickerHeight) {
        boolean isOverOffset = offsetSum < 0;
        boolean isOverLimit = (offsetSum + stickerHeight) > height;
        if (isOverOffset) {
            return calcLimitOffsetY(Math.abs(offsetSum), height, stickerHeight);
        }
        if (isOverLimit) {
            return calcLimitOffsetY((height - stickerHeight) + (height - (offsetSum + stickerHeight)), height, stickerHeight);
        }
        return offsetSum;
    }

    /**
     * set the position of the sticker according to the given position flags.
     *
     * @param sticker current handling sticker
     */
    protected void setStickerPosition(@NonNull Sticker sticker, int position, int index, int height) {
        float width = getWidth();
        float stickerWidth = sticker.getWidth();
        float stickerHeight = sticker.getHeight();
        float offsetX = width - stickerWidth;
        float offsetY = height - stickerHeight;

        // TOP
        if ((position & Sticker.Position.TOP) > 0) {
            // Each later index shifts a TOP sticker 180 px right (before halving) and 90 px down,
            // so consecutive stickers cascade instead of stacking.
            if (index == 0)
                offsetY = (offsetY / 10f);
            else {
                // index마다 아래로, 오른쪽으로 비켜서 배치
                offsetX = calcLimitOffsetX(offsetX + (180*index), width, stickerWidth);
                offsetY = calcLimitOffsetY((offsetY / 10f) + ((180*index)/2f), height, stickerHeight);
            }
            LOG.i(TAG, "onStickerAdd setStickerPosition width:" + width +" height:"+height + " offsetX:" + offsetX + " offsetY:" + offsetY);
        }
        // BOTTOM
        else if ((position & Sticker.Position.BOTTOM) > 0) {
            offsetY = offsetY * 0.75f;
        } else {
            offsetY = offsetY / 2f;
        }

        // LEFT
        if ((position & Sticker.Position.LEFT) > 0) {
            offsetX = offsetX / 4f;
        }
        // RIGHT
        else if ((position & Sticker.Position.RIGHT) > 0) {
            offsetX = offsetX * 0.75f;
        } else {
            offsetX = offsetX / 2f;
        }

        float[] tmp = new float[9];
        sticker.getMatrix().getValues(tmp);
        if (position != Sticker.Position.NONE) {
            sticker.getMatrix().postTranslate(offsetX, offsetY);
        }
    }

    /**
     * Returns a new array of 8 floats holding the four mapped corners.
     */
    public float[] getStickerPoints(@Nullable Sticker sticker) {
        float[] points = new float[8];
        getStickerPoints(sticker, points);
        return points;
    }

    /**
     * Get the coordinates of the sticker bounds in view coordinates.
     *
     * @param sticker the sticker you want to handle
     * @param dst the result
     */
    public void getStickerPoints(@Nullable Sticker sticker, @NonNull float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0);
            return;
        }

        sticker.getBoundPoints(bounds);
        sticker.getMappedPoints(dst, bounds);
    }

    /**
     * save and send to system gallery
     * @param file the file to save to
     */
    public void save(@NonNull File file) {
        try {
            StickerUtils.saveImageToGallery(file, createBitmap());
            StickerUtils.notifySystemGallery(getContext(), file);
        } catch (IllegalArgumentException | IllegalStateException e) {
        }
    }

    @Nullable
    public TrackItem getVideoStickerItem() {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            if (s instanceof VideoSticker) {
                return ((VideoSticker) s).getTrackItem();
            }
        }
        return null;
    }

    public void calcEncodingData(int width, int height) {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            s.calcEncodingData(width, height);
        }
    }
    /**
     * Renders only image and text stickers into a view-sized bitmap, ignoring play time and
     * selection, and writes it as a PNG. Returns the path, or null when no such sticker exists or
     * the write failed.
     */
    public String saveAllStickerImageAndText() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        boolean isDrawSticker = false;
        for (int i = 0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            if (s instanceof ImageSticker || s instanceof TextSticker) {
                s.draw(canvas);
                isDrawSticker = true;
            }
        }
        if (isDrawSticker) {

            String picturePath = FileUtils.generateFileName(Config.SAVE_4CUT_DIR, ".png");
            // Save referenced picture
            try (FileOutputStream out = new FileOutputStream(picturePath)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.delete(picturePath);
                picturePath = null;
            }

            b.recycle();

            return picturePath;
        }
        return null;
    }

    /**
     * 텍스트 스티커들을 전부 png로 저장
     */
    public void saveAllStickerToFiles(OnStickerFileSaveListener listener) {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker s = stickers.get(i);
            if (s instanceof TextSticker) {
                TextItem ti = ((TextSticker) s).getTextItem();
                if (ti != null) {
                    if (!TextUtils.isEmpty(ti.getPath())) {
                        FileUtils.delete(ti.getPath());
                    }

                    String picturePath = FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", i, ".png"));

                    Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);

                    s.draw(canvas);

                        // Save referenced picture
                        try (FileOutputStream out = new FileOutputStream(picturePath)) {
                            b.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            FileUtils.delete(picturePath);
                            ti.setPath(null);
                            continue;
                        }
                        ti.setPath(picturePath);
                        ti.setImageWidth(getWidth());
                        ti.setImageHeight(getHeight());

                        Utils.scanFile(getContext(), new File(picturePath));
                }
            }
        }

        if (listener != null) {
            listener.onStickerFileSaveEnd();
        }
    }

    /**
     * create Bitmap of current source
     *
     * @return Bitmap create bitmap from current canvas
     */
    @NonNull
    public Bitmap createBitmap() throws OutOfMemoryError {
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);
        return bitmap;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public int getImageStickerCount() {
        int cnt = 0;
        for (Sticker sticker : stickers) {
            if (sticker instanceof ImageSticker) {
                cnt++;
            }
        }
        return cnt;
    }
    public int getTextStickerCount() {
        int cnt = 0;
        for (Sticker sticker : stickers) {
            if (sticker instanceof TextSticker) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * True as soon as one image sticker's data reports isApng.
     */
    public boolean existsGifSticker() {
        for (Sticker sticker : stickers) {
            if (sticker instanceof ImageSticker) {
                if (((ImageSticker) sticker).getStickerImageData().isApng())
                    return true;
            }
        }
        return false;
    }

    public boolean isNoneSticker() {
        return getStickerCount() == 0;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * set the StickerView can handle the event or not
     *
     * @param locked if it is true, none of the sticker can be dragged ,scaled or rotated
     */
    @NonNull
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    @NonNull
    public StickerView setMinClickDelayTime(int time) {
        minClickDelayTime = time;
        return this;
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    public boolean isConstrained() {
        return constrained;
    }

    @NonNull
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        postInvalidate();
        return this;
    }

    @NonNull
    public StickerView setOnStickerOperationListener(@Nullable OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
        return this;
    }

    @Nullable
    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    @NonNull
    public List<BitmapStickerIcon> getIcons() {
        return icons;
    }

    /**
     * Copies the entries into the internal list; later changes to the argument list do not affect
     * the view.
     */
    public void setIcons(@NonNull List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void startPIP() {
        for (Sticker sticker : stickers) {
            if (sticker instanceof VideoSticker) {
                ((VideoSticker) sticker).start();
            }
        }
    }

    public void pausePIP() {
        for (Sticker sticker : stickers) {
            if (sticker instanceof VideoSticker) {
                ((VideoSticker) sticker).pause();
            }
        }
    }

    public void seekPIP(int seekTime) {
        for (Sticker sticker : stickers) {
            if (sticker instanceof VideoSticker) {
                ((VideoSticker) sticker).seek(seekTime);
            }
        }
    }

    public void changeSeekMode(SeekParameters params) {
        for (Sticker sticker : stickers) {
            if (sticker instanceof VideoSticker) {
                ((VideoSticker) sticker).changeSeekMode(params);
            }
        }
    }

    /**
     * Rebuilds each video sticker's matrix from the values stored in its track item, the reverse
     * of setMatrixItems.
     */
    public void updatePIP() {
        for (Sticker sticker : stickers) {
            if (sticker instanceof VideoSticker) {
                Matrix matrix = new Matrix();
                matrix.setValues(((VideoSticker) sticker).getTrackItem().getMatrixValue());
                sticker.setMatrix(matrix);
            }
        }

        invalidate();
    }

    /**
     * Pairs stickers with items by equal creation time and type, checking every sticker against
     * every item. It then clears the selection; the text is used only for logging.
     */
    public void updateDecoItems(ArrayList<DecoItem> items, String text) {
        LOG.i(TAG, "updateDecoItems addNow:"+text);
        for (DecoItem item : items) {
            for (Sticker sticker : stickers) {
                if ((sticker instanceof TextSticker) && item instanceof TextItem) {
                    if (((TextSticker) sticker).getTextItem().getCreatedTime() == item.getCreatedTime()) {
                        ((TextSticker) sticker).updateItem((TextItem)item);
                    }
                } else if ((sticker instanceof ImageSticker) && item instanceof StickerItem) {
                    if (((ImageSticker) sticker).getStickerItem().getCreatedTime() == item.getCreatedTime()) {
                        ((ImageSticker) sticker).updateItem((StickerItem)item);
                    }
                }
            }
        }
        removeHandlingSticker();
        invalidate();
    }
    public void updatePIPItems(ArrayList<TrackItem> items, String text) {
        LOG.i(TAG, "updatePIPItems addNow:"+text);
        for (TrackItem item : items) {
            for (Sticker sticker : stickers) {
                if (sticker instanceof VideoSticker) {
                    if (((VideoSticker) sticker).getTrackItem().getCreatedTime() == item.getCreatedTime()) {
                        ((VideoSticker) sticker).updateItem(item);
                    }
                }
            }
        }
        removeHandlingSticker();
        invalidate();
    }

    public void updateVolume() {
        for (Sticker sticker : stickers) {
            if (sticker instanceof VideoSticker) {
                ((VideoSticker) sticker).updateVolume();
            }
        }
    }

    /**
     * Sorts by creation time, oldest first, so newer stickers are drawn on top. Collections.sort
     * is stable, so equal times keep their order, and stickers of other types count as time 0 and
     * go first.
     */
    public void reorder() {
        Collections.sort(stickers, new Comparator<Sticker>() {
            @Override
            public int compare(Sticker s1, Sticker s2) {

                long s1Time = 0;
                if (s1 instanceof TextSticker) {
                    s1Time = ((TextSticker) s1).getTextItem().getCreatedTime();
                } else if (s1 instanceof ImageSticker) {
                    s1Time = ((ImageSticker) s1).getStickerItem().getCreatedTime();
                } else if (s1 instanceof VideoSticker) {
                    s1Time = ((VideoSticker) s1).getTrackItem().getCreatedTime();
                }

                long s2Time = 0;
                if (s2 instanceof TextSticker) {
                    s2Time = ((TextSticker) s2).getTextItem().getCreatedTime();
                } else if (s2 instanceof ImageSticker) {
                    s2Time = ((ImageSticker) s2).getStickerItem().getCreatedTime();
                } else if (s2 instanceof VideoSticker) {
                    s2Time = ((VideoSticker) s2).getTrackItem().getCreatedTime();
                }

                /*oldest to newest*/
                if (s1Time > s2Time) {
                    return 1;
                } else if (s1Time < s2Time) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        invalidate();
    }

    /**
     * Releases every sticker but leaves them in the list; a selected sticker that is not in the
     * list is not released.
     */
    public void release() {

        for (Sticker sticker : stickers) {
            if (sticker != null) {
                sticker.release();
            }
        }
    }

    public interface OnStickerFileSaveListener {
        void onStickerFileSaveEnd();
    }

    /**
     * Callbacks from this view: added from addStickerImmediately; touched down (possibly null)
     * from onTouchDown; clicked, double tapped and drag finished from onTouchUp; zoom finished on
     * a pointer up; flipped from flip; deleted from remove.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@Nullable Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerEditClicked(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
