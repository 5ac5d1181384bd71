/*
 * Plays a video as a picture-in-picture sticker. A TextureView is added to the StickerView layout
 * and shows frames from a GExoPlayer, and draw copies the sticker's matrix (first mapped corner,
 * scale, angle) onto that view instead of painting on the canvas. init sizes the view from a saved
 * pip size or fits the video to the layout, then attaches the player. Playback follows the
 * timeline through availablePlaytime: start only arms haveToPlay, the next in-range tick seeks and
 * starts, and out-of-range ticks pause and hide the view. calcEncodingData turns the on-screen
 * placement into encoder coordinates stored on the TrackItem, and release removes the player and
 * the view.
 */
package sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.video.VideoSize;

public class VideoSticker extends Sticker implements Player.Listener {

  private static final String TAG = "VideoSticker";

  private final Context mContext;
  private TrackItem mTrackItem;
  private GExoPlayer mGExoPlayer;
  private TextureView mTextureView;
  private String mPath;
  private int mVideoWidth;
  private int mVideoHeight;
  /**
   * The StickerView size, captured once in init and read by adjustAspectRatio. It is 0 if that
   * layout has not been measured yet.
   */
  private int mViewWidth;
  private int mViewHeight;
  /**
   * While set, availablePlaytime reports false and keeps the view transparent, whatever the item's
   * range.
   */
  private boolean isHide;
  private boolean isEditing;
  /**
   * Allows the re-seek in onRenderedFirstFrame to run only once.
   */
  private boolean isFirst = true;
  /**
   * Checked by the 500 ms fallback in init, which skips its seek once a frame has rendered.
   */
  private boolean isOnRenderedFirstFrameCalled = false;
  /**
   * Set by start and cleared by pause. availablePlaytime consumes it on the first in-range tick.
   */
  private boolean haveToPlay = false;

  public VideoSticker(Context context, TrackItem item) {
    mContext = context;
    mTrackItem = item;
    init();
  }

  public VideoSticker(Context context, VideoFile videoFile, int startOffset, int totalPlayTime) {
    mContext = context;
    mTrackItem = Utils.generatorTrackItem(videoFile, startOffset, totalPlayTime);
    init();
  }

  private void init() {
    mPath = mTrackItem.path;

    mTextureView = new TextureView(mContext);

    // mContext must be the Activity that holds R.id.layout_sticker, or this cast fails.
    final StickerView stickerView = ((Activity) mContext).findViewById(R.id.layout_sticker);
    // Adding the view first gives it layout params from the StickerView. Both sizing branches
    // below cast those params to FrameLayout.LayoutParams and resize them.
    stickerView.addView(mTextureView);

    mViewWidth = stickerView.getWidth();
    mViewHeight = stickerView.getHeight();

    //mPipEncodingData 가 설정된 상태면 Draft 이므로 직접적인 변경은 하지  않는다.
    if (mTrackItem.getPipViewWidth() != 0) {
      // A nonzero saved width was stored by an earlier adjustAspectRatio, so that size is applied
      // without fitting the video again.
      mVideoWidth = mTrackItem.getPipViewWidth();
      mVideoHeight = mTrackItem.getPipViewHeight();

      FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();

      param.width = mVideoWidth;
      param.height = mVideoHeight;
      mTextureView.setLayoutParams(param);

      LOG.i(TAG, "Draft matrix mVideoWidth:" + mVideoWidth + " mVideoHeight:" + mVideoHeight);
    } else {
      mVideoWidth = mTrackItem.width;
      mVideoHeight = mTrackItem.height;

      //Landscape 는 가로 세로가 바뀔 필요가 없음
      if (mTrackItem.videoRotation % 180 != 0) {
        // For example, a 1920×1080 video with rotation 90 is treated as 1080 wide and 1920 tall.
        mVideoWidth = mTrackItem.height;
        mVideoHeight = mTrackItem.width;
      }

      //최초 View 에 영상 사이즈 조절
      adjustAspectRatio(mVideoWidth, mVideoHeight);

      LOG.e(TAG, "Draft matrix mViewWidth:" + mViewWidth + " mViewHeight:" + mViewHeight);
    }

    mGExoPlayer = new GExoPlayer(mContext);

    // Listener and surface are attached before the data source, so onRenderedFirstFrame can set
    // the flag that the delayed check reads.
    mGExoPlayer.addListener(VideoSticker.this);
    mGExoPlayer.setSurfaceView(mTextureView);
    mGExoPlayer.setDataSource(mPath, false);

    // If no frame has been rendered after 500 ms, nudge the player with a seek
    mTextureView.postDelayed(() -> {
      if (!isOnRenderedFirstFrameCalled) {
        if (mGExoPlayer != null) {
          int position = mGExoPlayer.getCurrentPosition();
          // Seeking one step ahead and then back leaves the position unchanged.
          mGExoPlayer.seekTo(position + 1);
          mGExoPlayer.seekTo(position);
        }
      }
    }, 500);
  }

  @Override
  public void calcEncodingData(int encWidth, int encHeight) {
    LOG.d(TAG, "onEncodingOptions calcEncodingData");

    // Converts the sticker's on-screen size, position and rotation into encoder pixels and stores
    // them on the TrackItem.
    final StickerView stickerView = ((Activity) mContext).findViewById(R.id.layout_sticker);
    float areaWidth = stickerView.getWidth() * 1.0f;
    float areaHeight = stickerView.getHeight() * 1.0f;

    float scale = getCurrentScale();
    float rotate = mTextureView.getRotation();


    // This writes the x and y fields shared with draw; later lines overwrite them with the
    // unrotated position.
    float[] mappedPoints = getMappedBoundPoints();
    x = mappedPoints[0];
    y = mappedPoints[1];

    LOG.d(TAG, "onEncodingOptions viewWidth:" + areaWidth + " viewHeight:" + areaHeight);
    LOG.d(TAG, "onEncodingOptions TviewWidth:" + mTextureView.getWidth() + " TviewHeight:" + mTextureView.getHeight());

    float ratio;
    // The ratio is taken along the longer side of the layout. For a 1080×1920 layout and encHeight
    // 1280, the ratio is 1280/1920 ≈ 0.667.
    if (areaWidth > areaHeight) {
      ratio = (float) encWidth / areaWidth;
    } else {
      ratio = (float) encHeight / areaHeight;
    }

    // Unscaled view size × sticker scale × ratio. For a 540×303 view at scale 1.5 with ratio
    // 0.667, the result is 540×303.
    int pipWidth = Math.round(mTextureView.getWidth() * scale * ratio);
    int pipHeight = Math.round(mTextureView.getHeight() * scale * ratio);

    int pipX = Math.round(this.x * ratio);
    int pipY = Math.round(this.y * ratio);
    LOG.d(TAG, "onEncodingOptions pipX-1:" + pipX + "(" + this.x + ") pipY:" + pipY + "(" + this.y + ")");

    // Position of the sticker with its rotation undone around the center
    PointF centerPoint = getMappedCenterPoint();
    Matrix localMatrix = new Matrix(getMatrix());
    localMatrix.postRotate(-rotate, centerPoint.x, centerPoint.y);

    float[] localMatrixValues = new float[9];
    localMatrix.getValues(localMatrixValues);

    // Entries 2 and 5 are the matrix's translation terms, meaning where the local origin lands
    // once the rotation is removed.
    this.x = localMatrixValues[2];
    this.y = localMatrixValues[5];

    pipX = Math.round(this.x * ratio);
    pipY = Math.round(this.y * ratio);
    LOG.d(TAG, "onEncodingOptions pipX-2:" + pipX + "(" + this.x + ") pipY:" + pipY + "(" + this.y + ")");

    LOG.d(TAG, "onEncodingOptions pipWidth:" + pipWidth + " pipHeight:" + pipHeight + " ratio:" + ratio + " scale:" + scale + " rotate:" + rotate);

    mTrackItem.setPipEncodingWidth(pipWidth);
    mTrackItem.setPipEncodingHeight(pipHeight);
    mTrackItem.setPipEncodingX(pipX);
    mTrackItem.setPipEncodingY(pipY);
    mTrackItem.setPipEncodingAngle(rotate);
  }

  public TrackItem getTrackItem() {
    return mTrackItem;
  }

  public void updateItem(TrackItem newItem) {
    this.mTrackItem = newItem;

    // The new path is used the next time the player reloads at STATE_ENDED.
    mPath = mTrackItem.path;

    Matrix matrix = new Matrix();
    matrix.setValues(mTrackItem.getMatrixValue());
    setMatrix(matrix);
  }

  @Override
  public boolean availablePlaytime(int playRealTime) {
    // While hidden, the player is neither started nor paused here.
    if (isHide) {
      mTextureView.setAlpha(0);
      return false;
    }

    final boolean available = mTrackItem.availablePlaytime(playRealTime);

    if (available) {
      // An armed start is consumed once: seek to the timeline position, then start, so playback
      // begins in sync.
      if (haveToPlay) {
        haveToPlay = false;
        seek(playRealTime);
        internalStart();
      }
    } else {
      // haveToPlay is not re-armed, so after leaving the range the player stays paused until start
      // is called again.
      internalPause();
    }

    mTextureView.setAlpha(available ? 1f : 0f);
    return available;
  }

  public void start() {
    // Only arms playback; the player starts on the next availablePlaytime call that falls inside
    // the item's range.
    haveToPlay = true;
    if (mGExoPlayer != null) {
      LOG.d(TAG, "start isEditing:" + isEditing);
    }
  }

  private void internalStart() {
    if (mGExoPlayer != null) {
      LOG.d(TAG, "internalStart isEditing:" + isEditing);
      updateVolume();
      mGExoPlayer.start();
    }
  }

  public void pause() {
    // Also disarms haveToPlay, so a pending start is cancelled.
    haveToPlay = false;
    if (mGExoPlayer != null && mGExoPlayer.isPlaying()) {
      mGExoPlayer.pause();

      LOG.e(TAG, "pause isEditing:" + isEditing);
    }
  }

  private void internalPause() {
    if (mGExoPlayer != null && mGExoPlayer.isPlaying()) {
      mGExoPlayer.pause();

      LOG.e(TAG, "internalPause isEditing:" + isEditing);
    }
  }

  public void seek(int position) {
    if (mGExoPlayer != null) {
      // Timeline time is mapped to file time. With startOffset 5000, playStartTime 2000 and
      // position 6000, the seek goes to 3000. Positions below 3000 give negative values and are
      // ignored, as are values past playEndTime.
      int pipPos = position - mTrackItem.getStartOffset() + mTrackItem.getPlayStartTime();
      if (pipPos >= 0 && pipPos <= mTrackItem.getPlayEndTime()) {
        LOG.d(TAG, "real seek:" + position + " pip seek:" + pipPos);
        mGExoPlayer.seekTo(pipPos);
      }
    }
  }

  public void changeSeekMode(SeekParameters seekParameters) {
    if (mGExoPlayer != null) {
      mGExoPlayer.changeSeekMode(seekParameters);
    }
  }

  public void updateVolume() {
    if (mGExoPlayer != null) {
      mGExoPlayer.setVolume(mTrackItem.volume);
    }
  }

  @Override
  public void setEditing(boolean editing) {
    LOG.d(TAG, "setEditing:" + editing);
    isEditing = editing;
  }

  /**
   * Written by draw on each frame; calcEncodingData overwrites x and y.
   */
  float x;
  float y;

  float scale;
  float angle;

  @Override
  public void draw(Canvas canvas) {
    float[] mappedPoints = getMappedBoundPoints();
    this.x = mappedPoints[0];
    this.y = mappedPoints[1];
    this.scale = getCurrentScale();
    this.angle = getCurrentAngle();

    // With the pivot at 0, scale and rotation act around the view's top-left corner, which is
    // placed at the first mapped bound point.
    mTextureView.setPivotX(0);
    mTextureView.setPivotY(0);
    mTextureView.setScaleX(scale);
    mTextureView.setScaleY(scale);

    mTextureView.setX(x);
    mTextureView.setY(y);
    mTextureView.setRotation(angle);
    // The angle is stored on each draw, so the TrackItem holds the latest rotation.
    mTrackItem.setPipEncodingAngle(angle);
  }

  @Override
  public int getWidth() {
    return mVideoWidth;
  }

  @Override
  public int getHeight() {
    return mVideoHeight;
  }

  @Override
  public Sticker setDrawable(Drawable drawable) {
    return null;
  }

  @Override
  public Drawable getDrawable() {
    // Snapshot of the current frame; each call creates a new drawable.
    return new BitmapDrawable(mTextureView.getBitmap());
  }

  @Override
  public Sticker setAlpha(int alpha) {
    // Maps 0–255 onto the view's 0–1 alpha; 128 gives about 0.5.
    if (mTextureView != null) mTextureView.setAlpha(alpha / 255f);
    return this;
  }

  public void hide() {
    isHide = true;
    mTextureView.setAlpha(0);
  }

  public void show() {
    // Alpha is not restored here; the next availablePlaytime call sets it from the item's range.
    isHide = false;
  }

  private void adjustAspectRatio(int videoWidth, int videoHeight) {
    int viewWidth = this.mViewWidth;
    int viewHeight = this.mViewHeight;

    // For a 1080×1920 layout and a 1920×1080 video, the ratio is 0.5625 and calculatedHeight is
    // 607. 1920 > 607, so the fit is 1080×607, halved below to 540×303.
    double aspectRatio = (double) videoHeight / videoWidth;
    LOG.i(TAG, "adjustAspectRatio videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " aspectRatio:" + aspectRatio);
    LOG.i(TAG, "adjustAspectRatio viewWidth:" + viewWidth + " viewHeight:" + viewHeight);

    /**
     * FIT_Center = Sticker 가 딱맞게 조정
     */
    int newWidth, newHeight;
    int calculatedHeight = (int) (viewWidth * aspectRatio);
    if (viewHeight > calculatedHeight) {
      newWidth = viewWidth;
      newHeight = calculatedHeight;
    } else {
      newWidth = (int) (viewHeight / aspectRatio);
      newHeight = viewHeight;
    }

    // FIT_CENTER를 기본으로 사용하되, 여백이 생기므로 적당히 더 줄임
    newWidth /= 2;
    newHeight /= 2;

    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();

    param.width = newWidth;
    param.height = newHeight;
    mTextureView.setLayoutParams(param);

    LOG.i(TAG, "Draft matrix adjustAspectRatio newWidth:" + newWidth + " newHeight:" + newHeight);

    mVideoWidth = newWidth;
    mVideoHeight = newHeight;

    // Storing the size makes a later init take the saved-size branch.
    mTrackItem.setPipViewWidth(newWidth);
    mTrackItem.setPipViewHeight(mVideoHeight);
  }

  @Override
  public void release() {
    super.release();

    LOG.e(TAG, "release");
    // The player is released before its surface view is removed. Nulling both makes repeated calls
    // skip them.
    if (mGExoPlayer != null) {
      mGExoPlayer.release();
      mGExoPlayer = null;
    }

    if (mTextureView != null) {
      StickerView stickerView = ((Activity) mContext).findViewById(R.id.layout_sticker);
      if (stickerView != null) {
        stickerView.removeView(mTextureView);
      }

      LOG.e(TAG, "release -------------------------------- removeView:" + mTextureView.isAvailable());
      mTextureView = null;
    }
  }

  @Override
  public void onPlaybackStateChanged(int state) {
    Player.Listener.super.onPlaybackStateChanged(state);

    if (mGExoPlayer != null) {
      switch (state) {
        case Player.STATE_READY:
          LOG.i(TAG, "onPlayerStateChanged STATE_READY " + " currentPosition:" + mGExoPlayer.getCurrentPosition());
          break;
        // At the end the player is stopped and mPath is reloaded, so it can be started again.
        case Player.STATE_ENDED:
          mGExoPlayer.stop();
          mGExoPlayer.setDataSource(mPath, false);
          break;
      }
    }
  }

  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    Player.Listener.super.onVideoSizeChanged(videoSize);
    LOG.d(TAG, "onVideoSizeChanged :" + videoSize.toBundle());
  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {
    Player.Listener.super.onSurfaceSizeChanged(width, height);
    LOG.d(TAG, "onSurfaceSizeChanged width:" + width + " height:" + height);
  }

  @Override
  public void onRenderedFirstFrame() {
    Player.Listener.super.onRenderedFirstFrame();
    LOG.d(TAG, "onRenderedFirstFrame");
    // Once set, the 500 ms fallback in init does nothing.
    isOnRenderedFirstFrameCalled = true;

    // On the first rendered frame, re-seek once to the current position
    if (isFirst) {
      isFirst = false;

      if (mGExoPlayer != null) {
        int position = mGExoPlayer.getCurrentPosition();
        mGExoPlayer.seekTo(position + 1);
        mGExoPlayer.seekTo(position);
      }
    }
  }
}
