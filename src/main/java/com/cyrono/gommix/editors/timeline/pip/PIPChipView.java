/*
 * Shows one picture-in-picture track item as a chip on a timeline. When the view is attached or
 * resized, a background thread loads evenly spaced video frames with Glide and joins them into one
 * strip bitmap, with 4000 ms of clip per 240 px thumbnail. drawView then draws the slice between
 * the item's play start and end times, plus a volume icon and percentage for video items. In edit
 * mode onDraw leaves the view transparent; callers use setEditMode, drawHandle, touchDown and
 * setDeltaX to drag the left or right handle, drawView to paint the chip in parent coordinates,
 * and getCurrentWidth to read the result. mBackgroundRect holds the live extent, and mMinimumRect
 * replaces it whenever the width drops below MINIMUM_WIDTH or a drag passes its limit.
 */
package com.cyrono.gommix.editors.timeline.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.Locale;

public class PIPChipView extends View {
	
	private final static String TAG = "PIPChipView";
	/**
	 * Width in raw pixels, not dp, because it is compared directly with rectangle widths; a
	 * narrower extent is drawn and reported through mMinimumRect.
	 */
	private final static int MINIMUM_WIDTH = 30;

	private TrackItem mTrackItem;

	/**
	 * mLeft and mRight hold the hit-rect edges from the previous setEditMode or setDeltaX call.
	 * setDeltaX compares them with the current hit rect to learn how far the view itself moved
	 * between drag steps.
	 */
	private int mLeft;
	private int mRight;
	/**
	 * Refreshed by getHitRect, so it holds the view's bounds in parent coordinates; edit-mode
	 * extents are measured against it.
	 */
	private Rect mHitRect = new Rect();
	private boolean isEditor;
	
	/**
	 * Only written when an extent falls below the minimum or passes a limit, so its value is stale
	 * whenever none of those conditions holds.
	 */
	private Rect mMinimumRect = new Rect();
	
	private Paint mBackgroundEditorPaint;
	/**
	 * Holds local coordinates (0, 0, width, height) outside edit mode and parent coordinates in
	 * edit mode, where it moves with each drag step.
	 */
	private RectF mBackgroundRect;
	private int mRounded;


	private Bitmap mIconVolumeBitmap;
	private Bitmap mIconVolumeNoBitmap;
	private RectF mIconRect;
	private int mIconLeftPadding;
	/**
	 * Zero means not yet computed; drawView fills it once from the view height on the first draw
	 * that shows the icon.
	 */
	private float mIconTopPadding;
	private int mIconBottomPadding;
	private String mTitle;

	private Paint mTextPaint;
	private int mTextSize;
	private int mDrawablePadding;
	private int m4dp;


	private Paint mHandlePaint;
	private int mHandleWidth;
	private Rect mRHandle = new Rect();
	private Rect mLHandle = new Rect();

	private boolean isTouchedLeft;
	private boolean isTouchedRight;

	/**
	 * Total of all shadow deltas since setEditMode last reset it to zero.
	 */
	private int mDraggingDeltaX = 0;

	private boolean isExpand = true;

	private Bitmap mThumbBitmapMerged = null;
	/**
	 * Keyed by thumbnail index from the loader thread; every index gets an entry, either a frame
	 * or a blank.
	 */
	private SparseArray<Bitmap> mBitmapList = new SparseArray<>();

	int mCurrentDuration = 0;
	int mPlayStartTime = 0;
	boolean alreadyThumb = false;
	
	/**
	 * Both limits are reset by setEditMode, so setMinimumLeft and setMaximumRight only take effect
	 * when called after it.
	 */
	private int mMinimumLeft = 0;
	private int mMaximumRight = Integer.MAX_VALUE;


	public PIPChipView(Context context) {
		this(context, null);
	}

	public PIPChipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PIPChipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		LOG.d(TAG, "init");

		mBackgroundEditorPaint = new Paint();
		mBackgroundEditorPaint.setColor(Color.WHITE);
		mBackgroundEditorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundEditorPaint.setAntiAlias(true);
		mBackgroundEditorPaint.setStrokeWidth(Utils.getDimensionToPixel(getContext(), 4));

		mBackgroundRect = new RectF();



		mRounded = Utils.getDimensionToPixel(getContext(), 8);


		int iconWidth = Utils.getDimensionToPixel(getContext(), 10);
		mIconRect = new RectF(0, 0, iconWidth, iconWidth);
		mIconVolumeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_volume);
		mIconVolumeNoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_no_volume);
		mIconLeftPadding = Utils.getDimensionToPixel(getContext(), 6);
		mIconBottomPadding = Utils.getDimensionToPixel(getContext(), 2);

		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextSize = Utils.getDimensionToPixel(getContext(),9);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setAntiAlias(true);
		mDrawablePadding = Utils.getDimensionToPixel(getContext(), 3);



		mHandlePaint = new Paint();
		mHandlePaint.setAntiAlias(true);
		mHandleWidth = Utils.getDimensionToPixel(getContext(),14);
		mRHandle.set(0, 0, mHandleWidth, 0);
		mLHandle.set(mRHandle);

		m4dp = Utils.getDimensionToPixel(getContext(), 4);


	}


	public void setCurrentDuration(int duration) {
		mCurrentDuration = duration;
	}

	public void setPlayStartTime(int playStartTime) {
		this.mPlayStartTime = playStartTime;
	}

	public void setItem(TrackItem item) {
		mTrackItem = item;
		LOG.i(TAG, "start offset:" + item.getStartOffset());
		LOG.i(TAG, "play offset:" + item.getPlayStartTime());
	}

	/**
	 * Does nothing if no item is set or a load has already started. The number of thumbnails
	 * rounds up: a 10000 ms clip gives 2 full intervals plus a remainder, so 3 thumbnails at 0,
	 * 4000 and 8000 ms.
	 */
	private void getBitmap(final Context context) {
		if(mTrackItem != null && !alreadyThumb) {

			// This is set before the thread starts, so repeated size changes do not load again.
			// It is reset on detach, so a reattached view loads thumbnails again.
			alreadyThumb = true;

			if (mBitmapList.size() > 0) {
				mBitmapList.clear();
			}


			new Thread(new Runnable() {
				@Override
				public void run() {
					int interval = 4000;
					int totalDuration = mTrackItem.getMaxDuration();
					int numThumbs = totalDuration / interval;
					numThumbs += (totalDuration % interval > 0) ? 1 : 0;
					int thumbHeight = Utils.getDimensionToPixel(PIPChipView.this.getContext(), 38);
					// At 16.67 ms per strip pixel, a 4000 ms interval is exactly 240 px, so
					// thumbnails of this width tile the strip without gaps.
					int thumbWidth = 240;

					LOG.d(TAG, "getBitmap mCurrentDuration:" + mCurrentDuration + " thumbCount:" + numThumbs + " interval:" + interval);

					for(int i = 0; i < numThumbs; i++){
						// The long cast keeps the product from overflowing int. Multiplying by
						// 1000 turns milliseconds into the microseconds that Glide's frame option
						// expects.
						long frameTime = interval * (long)i;
						long frame = frameTime * 1000;
						try {
							// submit().get() blocks this worker thread until the frame is decoded,
							// which is why the loop runs off the UI thread.
							Bitmap bitmap = Glide.with(context).asBitmap()
									.load(mTrackItem.path)
									.override(thumbWidth, thumbHeight)
									.frame(frame).submit().get();

							LOG.i(TAG, "getBitmap numThumbs:" + i + " frameTime:" + frameTime + " bitmap width:" + bitmap.getWidth()
									+ " bitmap height:" + bitmap.getHeight() + " frame:" + frame);

							mBitmapList.put(i, bitmap);
						} catch (Exception e) {
							e.printStackTrace();
							LOG.e(TAG, "getBitmap failed numThumbs:" + i + " frameTime:" + frameTime + " error:" + e);
							// The blank bitmap has the same size as a thumbnail, so later
							// thumbnails still land at their correct x in the strip.
							mBitmapList.put(i, Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
						}
					}

					// one pixel per 1/60 second of the clip
					int width = Math.round(mTrackItem.getMaxDuration() / 16.666666f);
					// A 10000 ms clip gives a 600 px strip; the three 240 px thumbnails cover 720
					// px, and the canvas crops the extra width.
					mThumbBitmapMerged = mergeMultiple(width, thumbHeight);

					LOG.i(TAG, "getBitmap width:" + mThumbBitmapMerged.getWidth() + " startOffset:" + mTrackItem.getStartOffset());

					// postInvalidate is needed because this runs on the worker thread, not the UI
					// thread.
					postInvalidate();

					ViewGroup parent = (ViewGroup) getParent();
					if (parent != null) {
						parent.postInvalidate();
					}
				}
			}).start();

		}
	}

	/**
	 * Paints an opaque rounded rectangle of radius mRounded, then draws the bitmap with SRC_IN, so
	 * only pixels inside the rounded shape remain.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = mRounded;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);



		return output;
	}
	
	/**
	 * Places the bitmaps left to right in index order and centres each one vertically. A 50 px
	 * tall bitmap in a 38 px strip gets y = -6, which crops 6 px from the top and the bottom.
	 */
	private Bitmap mergeMultiple(int width, int height) {
		Bitmap outbm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outbm);
		Paint paint = new Paint();
		
		int x = 0; 
		int y = 0;

		// Reading get(i) for i below size() relies on the keys running 0 to n-1, which the loader
		// ensures by putting every index.
		for(int i = 0; i < mBitmapList.size(); i++){
			Bitmap bitmap = mBitmapList.get(i);
			if(bitmap != null) {
				int bitmapHeight = bitmap.getHeight();
				if (bitmapHeight > height) {
					y = -(bitmapHeight - height) / 2;
				} else {
					y = (height - bitmap.getHeight()) / 2;
				}
				canvas.drawBitmap(bitmap, x, y, paint);
				x = x + bitmap.getWidth();
			}
		}
		return outbm;
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getBitmap(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LOG.e(TAG, "onDetachedFromWindow");
		alreadyThumb = false;
		if(mThumbBitmapMerged != null) {
			mThumbBitmapMerged.recycle();
			mThumbBitmapMerged = null;
		}

	}
	
	public void setMinimumLeft(int left){
		mMinimumLeft = left;
	}

	public void setMaximumRight(int right){
		mMaximumRight = right;
	}
	
	public boolean isEditMode(){
		return isEditor;
	}
	
	/**
	 * In edit mode the background moves to the hit rect in parent coordinates and the edge
	 * bookkeeping is taken from there. Leaving edit mode returns it to local bounds. Returns the
	 * new mode.
	 */
	public boolean setEditMode(boolean editMode){
		isEditor = editMode;

		mDraggingDeltaX = 0;


		if(isEditor){
			getHitRect(mHitRect);
			setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);

			mLeft = mHitRect.left;
			mRight = mHitRect.right;


			setClickable(false);

		} else {
			setBackgroundRect(0,0,getWidth(), getHeight());
			setClickable(true);
		}

		mMinimumLeft = 0;
		mMaximumRight = Integer.MAX_VALUE;

		invalidate();
		
		return isEditor;
	}
	
	/**
	 * Applies one drag step. Dragging the right handle moves the right edge by shadowDeltaX and
	 * shifts the left edge by however far the view's own left moved. For example, mLeft 100 and a
	 * hit left of 90 move the background left 10 px leftwards. The step then clamps to
	 * MINIMUM_WIDTH at the hit left, or to a width of mMaximumRight. Dragging the left handle
	 * mirrors this and clamps at mMinimumLeft px left of the hit rect. With no handle held, the
	 * background simply snaps to the hit rect.
	 */
	public void setDeltaX(int shadowDeltaX){

		getHitRect(mHitRect);
		
		if(isTouchedRight){

			int deltaLeft = mLeft - mHitRect.left;
			mLeft = mHitRect.left;

			mDraggingDeltaX += shadowDeltaX;

			mBackgroundRect.left -= deltaLeft;
			mBackgroundRect.right += shadowDeltaX;

			if (mBackgroundRect.width() < MINIMUM_WIDTH) {
				mMinimumRect.set(mHitRect.left, mHitRect.top, mHitRect.left + MINIMUM_WIDTH, mHitRect.bottom);
			} else if (mBackgroundRect.width() > mMaximumRight) {
				mMinimumRect.set(mHitRect.left, mHitRect.top, mHitRect.left + mMaximumRight, mHitRect.bottom);
			}

		} else if (isTouchedLeft) {

			int deltaRight = mRight - mHitRect.right;
			mRight = mHitRect.right;

			mDraggingDeltaX += shadowDeltaX;
			
			mBackgroundRect.right -= deltaRight;
			mBackgroundRect.left += shadowDeltaX;

			if (mBackgroundRect.width() < MINIMUM_WIDTH) {
				mMinimumRect.set(mHitRect.right - MINIMUM_WIDTH, mHitRect.top, mHitRect.right, mHitRect.bottom);
			} else if (mBackgroundRect.left < mHitRect.left - mMinimumLeft) {
				mMinimumRect.set(mHitRect.left - mMinimumLeft, mHitRect.top, mHitRect.right, mHitRect.bottom);
			}

		} else {

			setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);

			mLeft = mHitRect.left;
			mRight = mHitRect.right;

		}
		
	}

	/**
	 * Tests against the handle rectangles from the last drawHandle call, each widened 10 px
	 * outwards. The left handle is checked first, so where the two areas overlap the left handle
	 * wins. The touch point must be in the same coordinates as those rectangles.
	 */
	public void touchDown(int touchX, int touchY) {
		isTouchedLeft = false;
		isTouchedRight = false;

		Rect leftHandleTouchArea = new Rect(mLHandle);
		leftHandleTouchArea.left -= 10;

		Rect rightHandleTouchArea = new Rect(mRHandle);
		rightHandleTouchArea.right += 10;

		if (leftHandleTouchArea.contains(touchX, touchY)) {
			isTouchedLeft = true;
		} else if (rightHandleTouchArea.contains(touchX, touchY)) {
			isTouchedRight = true;
		}

	}

	public void touchUp() {
		isTouchedLeft = false;
		isTouchedRight = false;
	}

	public boolean isTouched() {
		return (isTouchedLeft || isTouchedRight);
	}

	public boolean isTouchedLeft(){
		return isTouchedLeft;
	}

	public boolean isTouchedRight() {
		return isTouchedRight;
	}
	
	/**
	 * Uses the same three-part test as drawView and drawHandle; for example, a 20 px background
	 * reports the 30 px width of mMinimumRect.
	 */
	public int getCurrentWidth(){
		if(mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
			int width = mMinimumRect.width();
			LOG.d(TAG, "EditMode getCurrentWidth :" + width);
			return width;
		}
		int width = (int) mBackgroundRect.width();
		LOG.e(TAG, "EditMode getCurrentWidth :" + width);
		return width;
	}

	/**
	 * Also sets mMinimumRect, anchored at left, whenever the new extent is narrower than
	 * MINIMUM_WIDTH.
	 */
	private void setBackgroundRect(int left, int top, int right, int bottom){
		mBackgroundRect.set(left, top, right, bottom);
		if (mBackgroundRect.width() < MINIMUM_WIDTH) {
			mMinimumRect.set(left, top, left + MINIMUM_WIDTH, bottom);
		}
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setBackgroundRect(0, 0, w, h);
		LOG.d(TAG, "onSizeChanged w:" + w + "(" + oldw + ")" + " h:" + h + "(" + oldh + ")");

		getBitmap(getContext());

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isEditMode()){
			canvas.drawColor(Color.TRANSPARENT);
		} else {
			drawView(canvas);
		}
	}
	
	public void drawView2(Canvas canvas) {
		LOG.i(TAG, "drawView2:" + mBackgroundRect.width());
	}

	/**
	 * mTrackItem must be set before this runs, since it is read unconditionally. Outside edit mode
	 * the source spans the play times in strip pixels: start 2000 ms and end 5000 ms give columns
	 * 120 to 300. In edit mode each source edge also shifts by how far that chip edge has moved
	 * from the hit rect; a left edge dragged 60 px right starts the source at column 180.
	 */
	public void drawView(Canvas canvas){
		LOG.d(TAG, "drawView startOffset:" + mTrackItem.getStartOffset() + " bitmap:" + mThumbBitmapMerged);

		int drawOffset = 0;
		canvas.save();

		if(mThumbBitmapMerged != null) {
			int trackIndex = mTrackItem.getPipTrackIndex();
			if(mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
				Rect src = new Rect(0, 0, mThumbBitmapMerged.getWidth(), getHeight());

				int startTime = mTrackItem.getPlayStartTime();
				int endTime = mTrackItem.getPlayEndTime();

				if(isEditMode()) {

					src.left = (mMinimumRect.left - mHitRect.left) + Math.round(startTime / 16.666666f);
					src.right = (mMinimumRect.right - mHitRect.right) + Math.round(endTime / 16.666666f);

					RectF dst = new RectF(mMinimumRect);

					canvas.drawBitmap(mThumbBitmapMerged, src, dst, null);

					LOG.d(TAG, "trackIndex:" + trackIndex + " drawView - 3 src:" + src + " / dst:" + dst + " mHitRect:" + mHitRect + " startTime:" + startTime + " endTime:" + endTime);



					// The white stroke marks the chip being edited, and the clip then keeps the
					// icon and text inside it.
					if(isExpand) {
						RectF rect = new RectF();
						rect.set(mMinimumRect.left, 0, mMinimumRect.right, getHeight());
						canvas.drawRect(rect, mBackgroundEditorPaint);
						canvas.clipRect(rect);
					}




				} else {

					src.left = Math.round(startTime / 16.666666f);
					src.right = Math.round(endTime / 16.666666f);

					RectF dst = new RectF(mBackgroundRect);

					canvas.drawBitmap(mThumbBitmapMerged, src, dst, null);

					LOG.e(TAG, "trackIndex:" + trackIndex + " drawView - 4 src:" + src + " dst:" + dst + " startOffset:" + mTrackItem.getStartOffset() + " startTime:" + startTime + " endTime:" + endTime);


					canvas.clipRect(mBackgroundRect);

				}

				// The volume icon is anchored to the left edge of whichever extent was drawn.
				drawOffset = mMinimumRect.left;


			} else {

				Rect src = new Rect(0, 0, mThumbBitmapMerged.getWidth(), getHeight());

				int startTime = mTrackItem.getPlayStartTime();
				int endTime = mTrackItem.getPlayEndTime();

				if(isEditMode()) {

					src.left = (int)(mBackgroundRect.left - mHitRect.left) + Math.round(startTime / 16.666666f);
					src.right = (int)(mBackgroundRect.right - mHitRect.right) + Math.round(endTime / 16.666666f);

					RectF dst = new RectF(mBackgroundRect);

					canvas.drawBitmap(mThumbBitmapMerged, src, dst, null);

					LOG.d(TAG, "trackIndex:" + trackIndex + " drawView - 1 src:" + src + " / dst:" + dst + " mHitRect:" + mHitRect + " startTime:" + startTime + " endTime:" + endTime);

					if(isExpand) {
						RectF rect = new RectF();
						rect.set(mBackgroundRect.left, 0, mBackgroundRect.right, getHeight());
						canvas.drawRect(rect, mBackgroundEditorPaint);
						canvas.clipRect(rect);
					}


				} else {

					src.left = Math.round(startTime / 16.666666f);
					src.right = Math.round(endTime / 16.666666f);

					RectF dst = new RectF(mBackgroundRect);

					canvas.drawBitmap(mThumbBitmapMerged, src, dst, null);

					LOG.e(TAG, "trackIndex:" + trackIndex + " drawView - 2 src:" + src + " dst:" + dst + " startOffset:" + mTrackItem.getStartOffset() + " startTime:" + startTime + " endTime:" + endTime);

					canvas.clipRect(mBackgroundRect);

				}

				drawOffset = (int) mBackgroundRect.left;

			}
		}

		if (mIconVolumeBitmap != null && mIconRect != null && isExpand && mTrackItem.isVideo) {
			if(mIconTopPadding == 0) {
				mIconTopPadding = getHeight() - mIconRect.height() - mIconBottomPadding;
			}



			canvas.translate(drawOffset + mIconLeftPadding, mIconTopPadding);

			canvas.drawBitmap(mIconVolumeBitmap, null, mIconRect, null);

			// ... video vol
			String volume = String.format(Locale.getDefault(), "%d%%", (int)(mTrackItem.volume * 100));



			// Moves past the icon and its padding, then down by the text size, so the text
			// baseline sits mTextSize minus 3 px below the icon's top.
			canvas.translate(mIconRect.width() + mDrawablePadding, mTextSize);
			canvas.drawText(volume, 0, -3, mTextPaint);
		}

		// Removes the translations and clips added above, so the caller's canvas is left as it
		// was.
		canvas.restore();

	}

	/**
	 * Places each handle 4 px outside the chip edge and inset by m4dp at the top and bottom. It
	 * stores these rectangles for touchDown, so handles must be drawn before a touch can select
	 * one.
	 */
	public void drawHandle(Canvas canvas, Bitmap leftHandleImage, Bitmap rightHandleImage) {

		if(isExpand){

			if(mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
				mRHandle.set(mMinimumRect.right + 4, mMinimumRect.top + m4dp, mMinimumRect.right + 4 + mHandleWidth, mMinimumRect.bottom - m4dp);
				mLHandle.set(mMinimumRect.left - 4 - mHandleWidth, mMinimumRect.top + m4dp, mMinimumRect.left - 4, mMinimumRect.bottom - m4dp);
			} else {
				mRHandle.set((int)mBackgroundRect.right + 4, (int)mBackgroundRect.top + m4dp, (int)mBackgroundRect.right + 4 + mHandleWidth, (int)mBackgroundRect.bottom - m4dp);
				mLHandle.set((int)mBackgroundRect.left - 4 - mHandleWidth, (int)mBackgroundRect.top + m4dp, (int)mBackgroundRect.left - 4, (int)mBackgroundRect.bottom - m4dp);

			}

			if(rightHandleImage != null && mRHandle != null) {
				canvas.drawBitmap(rightHandleImage, null, mRHandle, mHandlePaint);
			}

			if(leftHandleImage != null && mLHandle != null) {
				canvas.drawBitmap(leftHandleImage, null, mLHandle, mHandlePaint);
			}

		}
	}

	/**
	 * When collapsed, drawView skips the border and volume label and drawHandle draws no handles.
	 */
	public void setExpand(boolean expand) {
		isExpand = expand;
		invalidate();
	}



}
