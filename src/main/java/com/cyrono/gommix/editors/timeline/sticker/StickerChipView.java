/*
 * A timeline chip that draws a rounded turquoise bar with a small icon, and in edit mode lets the
 * caller stretch the bar from either end by dragging handles. An edit runs in this order:
 * setEditMode(true) copies the view's hit rectangle into the bar, then touchDown picks the handle
 * that was hit. Repeated setDeltaX calls then move that edge, getCurrentWidth reports the result,
 * and touchUp clears the handle flags. In edit mode onDraw draws nothing, so the caller must call
 * drawView and drawHandle on a canvas that uses the parent's coordinates. When the bar is too
 * narrow or passes a drag limit, mMinimumRect replaces it for drawing, handle placement and the
 * reported width.
 */
package com.cyrono.gommix.editors.timeline.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class StickerChipView extends View{

    private static final String TAG = "StickerChipView";

    /**
     * Filled by getHitRect, so it holds the view's bounds in its parent's coordinates; refreshed
     * by setEditMode and by every setDeltaX call.
     */
    private Rect			mHitRect                = new Rect();
    /**
     * Hit-rect edges from the previous call; setDeltaX compares them with the new hit rect so that
     * a shift of the edge not being dragged is carried into the bar.
     */
    private int             mLeft;
    private int             mRight;

    /**
     * The bar itself, inset top and bottom by mBackgroundStroke; its left and right edges move
     * during an edit.
     */
    private RectF           mBackgroundRect;
    private Paint           mBackgroundPaint, mBackgroundEditorPaint;
    private int             mRounded, mBackgroundStroke;

    private Bitmap          mIconBitmap;
    private RectF           mIconRect;
    private float		    mIconLeftPadding, mIconTopPadding;

    /**
     * Hit areas for touchDown; drawHandle moves them on every call, so a touch is tested against
     * the positions from the latest drawHandle.
     */
    private Rect mRHandle = new Rect(), mLHandle = new Rect();

    private Paint mHandlePaint;

    private int mHandleWidth;

    /**
     * Raw pixels, unlike the other sizes, which pass through Utils.getDimensionToPixel.
     */
    private static final int MINIMUM_WIDTH = 30;
    private boolean isEditor;
    private boolean isTouchedRight;
    private boolean isTouchedLeft;

    /**
     * Substitute bar used whenever the width is clamped.
     */
    private Rect mMinimumRect = new Rect();
    private int mDraggingDeltaX = 0;

    private boolean isExpand = true;

    /**
     * Both limits are reset by setEditMode, so they must be set after edit mode is turned on.
     */
    private int mMinimumLeft = 0;
    /**
     * Compared against the bar's width in setDeltaX, not against a coordinate.
     */
    private int mMaximumRight = Integer.MAX_VALUE;


    public StickerChipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public StickerChipView(Context context) {
        this(context, null);
    }

    public StickerChipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getColor(R.color.DarkTurquoise_100_08D2E7));
        mBackgroundPaint.setAntiAlias(true);

        mBackgroundEditorPaint = new Paint();
        mBackgroundEditorPaint.setColor(Color.WHITE);
        mBackgroundEditorPaint.setAntiAlias(true);

        mBackgroundRect 	  = new RectF();
        mBackgroundStroke = Utils.getDimensionToPixel(getContext(), 2);
        mRounded = Utils.getDimensionToPixel(getContext(), 8);


        // mIconRect stays null until setAssets runs, so this default icon is not drawn before
        // that.
        mIconBitmap			  = BitmapFactory.decodeResource(getResources(), R.drawable.ico_small_text);
        mIconLeftPadding	  = Utils.getDimensionToPixel(getContext(), 9);


        mHandlePaint = new Paint();
        mHandlePaint.setAntiAlias(true);

        mHandleWidth = Utils.getDimensionToPixel(getContext(), 16);
        // Both handles start at the same rectangle; drawHandle gives them their real places.
        mRHandle.set(0, Utils.getDimensionToPixel(getContext(), 2),
                mHandleWidth, Utils.getDimensionToPixel(getContext(), 22));
        mLHandle.set(mRHandle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LOG.e(TAG, "onDetachedFromWindow");

        // After this, drawView skips the icon until setAssets supplies a new one.
        if(mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }

    // 드래그 시 이동 가능한 최소 위치
    public void setMinimumLeft(int minimumLeft) {
        mMinimumLeft = minimumLeft;
    }

    // 드래그 시 이동 가능한 최대의 위치
    public void setMaximumRight(int maximumRight) {
        mMaximumRight = maximumRight;
    }

    /**
     * Loads an image from the app assets and scales it to fit a square of 14 units, keeping its
     * aspect ratio.
     */
    public void setAssets(String assetPath) {
        try (InputStream in = getContext().getAssets().open(assetPath)) {

            Drawable d = Drawable.createFromStream(in, null);
            Bitmap origin = ((BitmapDrawable)d).getBitmap();
            float srcWidth = Utils.getDimensionToPixel(getContext(), d.getIntrinsicWidth());
            float srcHeight = Utils.getDimensionToPixel(getContext(), d.getIntrinsicHeight());
            float minHeight = Utils.getDimensionToPixel(getContext(), 14);
            float minWidth = minHeight;
            // scale the longer side down to the icon size, keeping the aspect ratio
            if (srcWidth >= srcHeight) {
                // Example: a 40x20 source with minHeight 14 gives a height of 20*14/40 = 7 and a
                // width of 14.
                srcHeight = srcHeight * minHeight / srcWidth;
            } else {
                // Example: a 20x40 source gives a width of 20*14/40 = 7 and a height of 14.
                minWidth = srcWidth * minHeight / srcHeight;
                srcHeight = minHeight;
            }
            mIconBitmap = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(origin, (int) minWidth, (int) srcHeight, true)).getBitmap();
            // createScaledBitmap can return the source itself when the size is unchanged, so the
            // original is recycled only when a new bitmap was made.
            if (mIconBitmap != origin) origin.recycle();
            // onSizeChanged and drawView use this rectangle's height to centre the icon
            // vertically.
            mIconRect = new RectF(0, 0, minWidth, srcHeight);

        } catch (IOException e) {
            // On a read failure the previous icon and rectangle are kept.
            e.printStackTrace();
        }
    }

    public boolean isEditMode() {
        return isEditor;
    }
    /**
     * Entering edit mode puts the bar in parent coordinates and stops clicks; leaving it puts the
     * bar back at the local 0..width.
     */
    public void setEditMode(boolean edit) {
        isEditor = edit;
        mDraggingDeltaX = 0;
        if(isEditMode()) {
            getHitRect(mHitRect); // 화면상에서 객체가 어느 위치에 있는지 (0과의 offset)

            setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);

            mLeft = mHitRect.left;
            mRight = mHitRect.right;

            setClickable(false);

            LOG.v(TAG, "setEditMode:"+mHitRect.toShortString());
        }
        else {
            setBackgroundRect(0, 0, getWidth(), getHeight());
            setClickable(true);
        }
        // Runs on both paths, which clears any limits set before this call.
        mMinimumLeft = 0;
        mMaximumRight = Integer.MAX_VALUE;
        invalidate();

    }

    /**
     * deltaX is the step since the previous call, applied to the touched edge. Example: a bar at
     * 100..200 dragged right by 15 becomes 100..215, 115 wide.
     */
    public void setDeltaX(int deltaX) {

        getHitRect(mHitRect);

        if(isTouchedRight) { // right

            // If the view's left moved from 100 to 90, diffLeft is 10 and the bar's left follows
            // it to 90.
            int diffLeft = mLeft - mHitRect.left;
            mLeft = mHitRect.left;

            mDraggingDeltaX += deltaX;

            mBackgroundRect.left -= diffLeft;
            mBackgroundRect.right += deltaX;


            // Below 30 the bar is pinned to 30 from the hit left. Above mMaximumRight it is pinned
            // to exactly that width. Otherwise mMinimumRect is left as it was.
            if(mBackgroundRect.width() < MINIMUM_WIDTH) {
                mMinimumRect.set(
                        mHitRect.left,
                        mHitRect.top + mBackgroundStroke,
                        mHitRect.left + MINIMUM_WIDTH,
                        mHitRect.bottom - mBackgroundStroke);
            } else if (mBackgroundRect.width() > mMaximumRight) {
                mMinimumRect.set(
                        mHitRect.left,
                        mHitRect.top + mBackgroundStroke,
                        mHitRect.left + mMaximumRight,
                        mHitRect.bottom - mBackgroundStroke);
            }



        }
        else if(isTouchedLeft) { // left

            // Mirror of the right-handle branch, with the right edge following view moves.
            int diffRight = mRight - mHitRect.right;
            mRight = mHitRect.right;

            mDraggingDeltaX += deltaX;

            mBackgroundRect.right -= diffRight;
            mBackgroundRect.left += deltaX;

            if(mBackgroundRect.width() < MINIMUM_WIDTH) {
                mMinimumRect.set(
                        mHitRect.right - MINIMUM_WIDTH,
                        mHitRect.top + mBackgroundStroke,
                        mHitRect.right,
                        mHitRect.bottom - mBackgroundStroke);
            } else if (mBackgroundRect.left < mHitRect.left - mMinimumLeft) {
                mMinimumRect.set(
                        mHitRect.left - mMinimumLeft,
                        mHitRect.top + mBackgroundStroke,
                        mHitRect.right,
                        mHitRect.bottom - mBackgroundStroke);
            }
        }
        else {
            // With no handle touched the bar follows the view's new position without changing
            // size.
            setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);

            mLeft = mHitRect.left;
            mRight = mHitRect.right;

        }

    }

	/**
	 * Both flags are cleared first; if the point lies in both handles, the left one wins.
	 */
	public void touchDown(int x, int y) {
        isTouchedLeft = false;
        isTouchedRight = false;

        if(mLHandle.contains(x, y)) {
            isTouchedLeft = true;
        }
        else if(mRHandle.contains(x, y)) {
            isTouchedRight = true;
        }
	}
	
	public void touchUp() {
        isTouchedLeft = false;
        isTouchedRight = false;
	}

    public boolean isTouched() {
        return isTouchedLeft || isTouchedRight;
    }
    public boolean isTouchedLeft() {
        return isTouchedLeft;
    }
    public boolean isTouchedRight() {
        return isTouchedRight;
    }

    public int getCurrentWidth() {

        // && binds tighter than ||, so the maximum is checked only while the right handle is
        // touched and the left limit only while the left one is touched. A too-narrow bar is
        // always clamped. Example: a bar shrunk to 20 reports 30.
        if (mBackgroundRect.width() < MINIMUM_WIDTH ||
                mBackgroundRect.width() > mMaximumRight && isTouchedRight ||
                mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft
        ) {
            int w = mMinimumRect.width();
            LOG.d(TAG, "EditMode getCurrentWidth :"+w);
            return w;
        }
        else {
            int w = (int) mBackgroundRect.width();
            LOG.e(TAG, "EditMode getCurrentWidth :"+w);
            return w;
        }
    }

    /**
     * Example: a height of 24 with a stroke of 2 gives a bar from 2 to 22. mMinimumRect is
     * refreshed only when the bar is too narrow.
     */
    private void setBackgroundRect(int left, int top, int right, int bottom) {
        mBackgroundRect.set(left, top+mBackgroundStroke, right, bottom-mBackgroundStroke);
        if (mBackgroundRect.width() < MINIMUM_WIDTH) {
            mMinimumRect.set(left, top+mBackgroundStroke, left+MINIMUM_WIDTH, bottom-mBackgroundStroke);
        }
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(mIconRect != null) {
			// Example: h 40 with a 14-high icon gives a top padding of 13.
			mIconTopPadding	  = (h - mIconRect.height())/2;
		}

        // This also resets the bar to local bounds while in edit mode.
        setBackgroundRect(0, 0, w, h);
        LOG.d(TAG, "onSizeChanged w:"+w+" h:"+h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        if(isEditMode()) {
            // In edit mode the caller draws the chip through drawView, so nothing is drawn here.
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            drawView(canvas);
        }

	}
	
	public void drawView(Canvas canvas) {

		canvas.save();
		
		int left = 0;
        // Same clamp test as getCurrentWidth, so the drawn width and the reported width agree.
        if (mBackgroundRect.width() < MINIMUM_WIDTH || mBackgroundRect.width() > mMaximumRight && isTouchedRight || mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft) {
            // In edit mode a white outline, widened by the stroke and the full view height, is
            // drawn under the bar. Clipping to it keeps the icon inside.
            if (isEditMode() && isExpand) {
                LOG.i(TAG, "drawView canvas height:"+canvas.getHeight()+ " mMinimumRect height:" + mMinimumRect.toShortString());
                RectF sketch = new RectF();
                sketch.set(mMinimumRect.left - mBackgroundStroke, 0, mMinimumRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(sketch, mRounded, mRounded, mBackgroundEditorPaint);
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(sketch);
            } else {
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mMinimumRect);
            }
            // Records where the bar starts so the icon can be placed relative to it.
            left = mMinimumRect.left;
        } else {
            if (isEditMode() && isExpand) {
                RectF sketch = new RectF();
                sketch.set(mBackgroundRect.left - mBackgroundStroke, 0, mBackgroundRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(sketch, mRounded, mRounded, mBackgroundEditorPaint);
                LOG.d(TAG, "drawView canvas height:"+canvas.getHeight()+ " mMinimumRect height:" + mBackgroundRect.toShortString());
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(sketch);
            } else {
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mBackgroundRect);
            }
            left = (int) mBackgroundRect.left;
        }

		if(mIconBitmap != null && mIconRect != null && isExpand) {

			// A padding of 0 is taken as not yet computed, so it is recomputed from the current
			// height.
			if(mIconTopPadding == 0) {
				mIconTopPadding	  = (getHeight() - mIconRect.height())/2;
			}
			
			// The icon is drawn at the bar's left plus the padding; restore() then undoes this
			// translation and the clip.
			canvas.translate(left + mIconLeftPadding, mIconTopPadding);
			canvas.drawBitmap(mIconBitmap, null, mIconRect, null);
		}

		canvas.restore();
	}

	/**
	 * Places each handle 4 pixels outside the bar, inset by the stroke once more. Example: a bar
	 * whose right edge is at 215 gets a right handle from 219 to 219 + mHandleWidth. When
	 * collapsed, the handles are neither moved nor drawn.
	 */
	public void drawHandle(Canvas canvas, Bitmap leftHandle, Bitmap rightHandle) {
	    if(isExpand) {
            if (mBackgroundRect.width() < MINIMUM_WIDTH || mBackgroundRect.width() > mMaximumRight && isTouchedRight || mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft) {
                mRHandle.set(mMinimumRect.right + 4,
                        mMinimumRect.top + mBackgroundStroke,
                        mMinimumRect.right + 4 + mHandleWidth,
                        mMinimumRect.bottom - mBackgroundStroke);
                mLHandle.set(mMinimumRect.left - 4 - mHandleWidth,
                        mMinimumRect.top + mBackgroundStroke,
                        mMinimumRect.left - 4,
                        mMinimumRect.bottom - mBackgroundStroke);
            } else {
                mRHandle.set((int) mBackgroundRect.right + 4,
                        (int) mBackgroundRect.top + mBackgroundStroke,
                        (int) mBackgroundRect.right + 4 + mHandleWidth,
                        (int) mBackgroundRect.bottom - mBackgroundStroke);
                mLHandle.set((int) mBackgroundRect.left - 4 - mHandleWidth,
                        (int) mBackgroundRect.top + mBackgroundStroke,
                        (int) mBackgroundRect.left - 4,
                        (int) mBackgroundRect.bottom - mBackgroundStroke);
            }

            if (rightHandle!= null && mRHandle != null)
                canvas.drawBitmap(rightHandle, null, mRHandle, mHandlePaint);

            if (leftHandle!= null && mLHandle != null)
                canvas.drawBitmap(leftHandle, null, mLHandle, mHandlePaint);

        }
    }

    /**
     * Collapsing hides the icon, the edit outline and the handles; the bar itself is still drawn.
     */
    public void setExpand(boolean expand) {
	    isExpand = expand;
	    invalidate();
    }
}
