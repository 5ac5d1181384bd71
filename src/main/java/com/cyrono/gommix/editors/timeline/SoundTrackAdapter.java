/*
 * Shows one sound item as a single timeline row, and the row's left margin places it in time. That
 * margin is half the display width, plus the play offset from setPlayOffset, plus the item's own
 * play offset converted to pixels. Row touches feed a shared GestureDetector, which reports single
 * and double taps to the track click listener only while expanded. As the move listener of
 * SoundItemTouchHelper, the adapter turns a finished drag into a new play offset, records an undo
 * entry from SoundTrackLayout's before and after item lists, and posts a redraw through its
 * Handler.
 */
package com.cyrono.gommix.editors.timeline;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.timeline.sound.SoundTrackLayout;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.utils.LOG;

public class SoundTrackAdapter extends RecyclerView.Adapter implements SoundItemTouchHelper.OnItemMoveListener {
  private static final String TAG = "SoundTrackAdapter";


  /**
   * Track index passed unchanged to the click callbacks.
   */
  private int mIndex;

  private SoundItem mSoundItem;

  private Context context;
  private LayoutInflater mInflater;
  private SoundTrackLayout mSoundTrackLayout;
  private GestureDetector mGestureDetector;
  private TrackLayouts.OnTrackClickListener mTrackClickListener;

  /**
   * Base left margin in pixels; every bind adds the item's converted play offset on top of it.
   */
  private int mLeftMargin;

  public SoundTrackAdapter(Context context,
                           int index,
                           SoundTrackLayout soundTrackLayout) {

    this.context = context;
    this.mInflater = LayoutInflater.from(context);
    this.mIndex = index;
    this.mSoundTrackLayout = soundTrackLayout;
    this.mLeftMargin = EditorActivity.HALF_DISPLAY_WIDTH;
    // One detector per adapter, shared by every holder's touch listener.
    mGestureDetector = new GestureDetector(context,
                                           new GestureDetector.SimpleOnGestureListener() {
                                             @Override
                                             public boolean onSingleTapConfirmed(MotionEvent e) {

                                               // Taps report only when expanded. The last argument
                                               // is true for a double tap and false for a single
                                               // tap; the first is always TRACK_TYPE_SOUND.
                                               if (isExpand) {
                                                 LOG.i(TAG, "onSingleTapConfirmed");
                                                 if (mTrackClickListener != null)
                                                   mTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_SOUND,
                                                                                    mIndex,
                                                                                    mSoundItem,
                                                                                    false);
                                               }
                                               return super.onSingleTapConfirmed(e);
                                             }

                                             @Override
                                             public boolean onSingleTapUp(MotionEvent e) {

                                               return true;
                                             }

                                             @Override
                                             public boolean onDoubleTap(MotionEvent e) {

                                               if (isExpand) {
                                                 LOG.i(TAG, "onDoubleTap");
                                                 if (mTrackClickListener != null)
                                                   mTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_SOUND,
                                                                                    mIndex,
                                                                                    mSoundItem,
                                                                                    true);
                                               }
                                               return super.onDoubleTap(e);
                                             }
                                           });

  }


  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                    int viewType) {

    return new ViewHolder(mInflater.inflate(R.layout.listitem_track_sound, parent, false));
  }

  public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener onTrackClickListener) {

    this.mTrackClickListener = onTrackClickListener;
  }

  public void setPlayOffset(int offset) {

    // Example: with HALF_DISPLAY_WIDTH 540 and offset 100, the base margin becomes 640. The rebind
    // is posted, so it happens after this call returns.
    mLeftMargin = EditorActivity.HALF_DISPLAY_WIDTH + offset;
    handler.post(mRunnable);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                               int position) {

    if (mSoundItem != null) {
      ViewHolder vh = (ViewHolder) holder;

      vh.txtTitle.setText(mSoundItem.title);
      // INVISIBLE rather than GONE, so a collapsed row keeps the space its title takes.
      vh.txtTitle.setVisibility(isExpand ? View.VISIBLE : View.INVISIBLE);

      // Example: a base margin of 640, a play offset of 2000 ms and PIXEL_MILLISECONDS 10 give a
      // left margin of 640 + 200 = 840 pixels.
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
      params.width = mSoundItem.getWidth();

      // play offset is converted to pixels by the timeline scale
      params.leftMargin = mLeftMargin + (int) (mSoundItem.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
      vh.itemView.setLayoutParams(params);
    }
  }

  public void setSoundItem(SoundItem item) {

    // Passing null empties the adapter (count 0). This redraw is immediate, unlike the posted one
    // in onItemMove.
    this.mSoundItem = item;
    notifyDataSetChanged();
  }

  /**
   * Gates the title's visibility and whether taps reach the gesture detector.
   */
  private boolean isExpand = true;

  public void setExpand(boolean isExpand) {

    this.isExpand = isExpand;
    notifyDataSetChanged();
  }


  @Override
  public int getItemCount() {

    // The adapter never holds more than one row.
    return mSoundItem != null ? 1 : 0;
  }

  @Override
  public void onItemMove(int adapterPosition,
                         float dX) {

    // A position of -1 (no drag started) or a missing item leaves everything unchanged and records
    // no history.
    if (adapterPosition >= 0 && mSoundItem != null) {

      SoundTrackHistory soundTrackHistory = new SoundTrackHistory(2);
      // The before snapshot is taken ahead of the offset change, and the after list only after the
      // change and the clamp, so the history entry spans exactly this move.
      mSoundTrackLayout.saveBeforeItems();
      soundTrackHistory.setBeforeItemList(mSoundTrackLayout.getBeforeItems());
      LOG.i(TAG, "onItemMove:" + dX);
      int diffPosition = mSoundTrackLayout.getDiffPosition();
      // dX pixels become milliseconds at PIXEL_MILLISECONDS per pixel, plus the layout's
      // diffPosition. Example: offset 1000, dX -150, PIXEL_MILLISECONDS 10 and diffPosition 0 give
      // -500, which the next line clamps to 0.
      mSoundItem.setPlayOffset(mSoundItem.getPlayOffset() + (int) (dX * EditorActivity.PIXEL_MILLISECONDS) + diffPosition);
      if (mSoundItem.getPlayOffset() < 0) mSoundItem.setPlayOffset(0);
      soundTrackHistory.setAfterItemList(mSoundTrackLayout.getSoundItems());
      EditHistory.getInstance().addHistory(soundTrackHistory);
      handler.post(mRunnable);
    }
  }

  /**
   * Bound to the constructing thread's Looper. Posting defers notifyDataSetChanged until the
   * current callback, such as the touch helper's idle transition, has returned.
   */
  private Handler handler = new Handler();

  private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {

      notifyDataSetChanged();
    }
  };

  public final class ViewHolder extends RecyclerView.ViewHolder {
    TextView txtTitle;

    ViewHolder(@NonNull View itemView) {

      super(itemView);
      txtTitle = (TextView) itemView.findViewById(R.id.txt_title);

      itemView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view,
                               MotionEvent motionEvent) {

          // Touches reach the detector only when expanded, yet they are consumed either way
          // because true is always returned.
          if (isExpand) {

            mGestureDetector.onTouchEvent(motionEvent);
          }
          return true;
        }
      });
    }

    /**
     * Dims the title and switches to the selected background when a drag starts; clear() reverts
     * both.
     */
    public void selected() {

      txtTitle.setAlpha(0.5f);
      itemView.setBackgroundResource(R.drawable.bg_sound_track_selected);
    }

    public void clear() {

      txtTitle.setAlpha(1.0f);
      itemView.setBackgroundResource(R.drawable.bg_sound_track);
    }
  }
}
