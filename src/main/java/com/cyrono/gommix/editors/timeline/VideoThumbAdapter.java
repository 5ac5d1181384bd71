/*
 * Feeds a horizontal timeline RecyclerView with thumbnail cells, each a VideoThumb tied to a track
 * by its trackIndex, all kept in one flat list. A track's cells are found by scanning that list
 * for the track's index. Binding looks up the track in the list given by setTrackItems to choose
 * the transition buttons, the volume label and the selection border, then loads a video frame into
 * the cell with Glide. setTrackItems must be called before any cell is bound. Touching a cell
 * pauses the host activity, and clicks reach the listener as track indices, not cell positions.
 */
package com.cyrono.gommix.editors.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class VideoThumbAdapter extends RecyclerView.Adapter {

    private static final String TAG = "VideoTrimmerAdapter";
    private OnVideoThumbClickListener mOnVideoThumbClickListener;
    private ArrayList<TrackItem> mTrackItems;
    /**
     * Cells of every track in display order; the adapter position is the index into this list, and
     * get(i) on a LinkedList walks the list.
     */
    private LinkedList<VideoThumb> mItems = new LinkedList<>();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The selection border is drawn only on cells whose trackIndex equals this value, and only
     * while isSelected is true.
     */
    private int mCurrentTrackIndex;
    /**
     * Thumbnail height in pixels handed to Glide, converted from 38 by Utils.getDimensionToPixel.
     */
    private int overrideSize = 0;
    private boolean isSelected;
    /**
     * The border is chosen by cell shape: square for a track that fits in one cell, start and end
     * for a track's first and last cell, center for the cells in between.
     */
    private final Drawable mDrawableStroke;
    private final Drawable mDrawableStrokeStart;
    private final Drawable mDrawableStrokeEnd;
    private final Drawable mDrawableStrokeMiddle;
    private int paddingRight;

    public VideoThumbAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        overrideSize = Utils.getDimensionToPixel(context, 38.0F);
        paddingRight = Utils.getDimensionToPixel(context, 8.0F);
        mDrawableStroke = AppCompatResources.getDrawable(context, R.drawable.square);
        mDrawableStrokeStart = AppCompatResources.getDrawable(context, R.drawable.start);
        mDrawableStrokeEnd = AppCompatResources.getDrawable(context, R.drawable.end);
        mDrawableStrokeMiddle = AppCompatResources.getDrawable(context, R.drawable.center);
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setTrackItems(ArrayList<TrackItem> trackItems) {
        mTrackItems = trackItems;
    }

    public void setOnVideoThumbClickListener(OnVideoThumbClickListener onVideoThumbClickListener) {
        this.mOnVideoThumbClickListener = onVideoThumbClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.video_trimming_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cell takes its own width from the VideoThumb, so cells can differ in width.
        final VideoThumb item = mItems.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        layoutParams.width = item.width;
        viewHolder.itemView.setLayoutParams(layoutParams);
        // mTrackItems must already be set and must hold an entry at item.trackIndex, or get
        // throws.
        TrackItem trackItem = mTrackItems.get(item.trackIndex);
        int trackIndex = item.trackIndex;
        viewHolder.viewGroup.setPadding(0, 0, 0, 0);

        final int transitionFirst = trackItem.getTransitionFirst();
        final int transitionLast = trackItem.getTransitionLast();

        // Holders are recycled, so both transition buttons are reset to the off icon and hidden
        // before the cell type decides what to show; otherwise a reused cell would keep another
        // track's state.
        viewHolder.viewTransitionFirst.setImageResource(R.drawable.btn_media);
        viewHolder.viewTransitionLast.setImageResource(R.drawable.btn_media);

        viewHolder.viewTransitionFirst.setVisibility(View.GONE);
        viewHolder.viewTransitionLast.setVisibility(View.GONE);

        // A START cell shows only the first-transition button, lit when transitionFirst is
        // non-zero. END mirrors this with the last button, and COMBINED shows both.
        if(item.thumbBorderType == VideoThumb.ThumbType.START) {
            if(transitionFirst != 0) {
                viewHolder.viewTransitionFirst.setImageResource(R.drawable.btn_media_on);
            }
            viewHolder.viewTransitionFirst.setVisibility(View.VISIBLE);
            viewHolder.thumbImageView.setForeground(isSelected && mCurrentTrackIndex == trackIndex ? mDrawableStrokeStart : null);
        } else if(item.thumbBorderType == VideoThumb.ThumbType.END) {
            if(transitionLast != 0) {
                viewHolder.viewTransitionLast.setImageResource(R.drawable.btn_media_on);
            }
            viewHolder.viewTransitionLast.setVisibility(View.VISIBLE);
            viewHolder.thumbImageView.setForeground(isSelected && mCurrentTrackIndex == trackIndex ? mDrawableStrokeEnd : null);
        } else if(item.thumbBorderType == VideoThumb.ThumbType.COMBINED){
            if(transitionFirst != 0) {
                viewHolder.viewTransitionFirst.setImageResource(R.drawable.btn_media_on);
            }
            if(transitionLast != 0) {
                viewHolder.viewTransitionLast.setImageResource(R.drawable.btn_media_on);
            }
            viewHolder.viewTransitionFirst.setVisibility(View.VISIBLE);
            viewHolder.viewTransitionLast.setVisibility(View.VISIBLE);

            viewHolder.thumbImageView.setForeground(isSelected && mCurrentTrackIndex == trackIndex ? mDrawableStroke : null);
        } else {
            viewHolder.thumbImageView.setForeground(isSelected && mCurrentTrackIndex == trackIndex ? mDrawableStrokeMiddle : null);
        }

        // The volume label goes only on a track's first cell (START or COMBINED) and only when the
        // track has audio. Volume is a fraction: 0.75 shows "75%", and the int cast truncates, so
        // 0.759 also shows "75%".
        viewHolder.viewVolume.setVisibility(View.GONE);
        if((item.thumbBorderType == VideoThumb.ThumbType.START || item.thumbBorderType == VideoThumb.ThumbType.COMBINED) && mTrackItems.size() > item.trackIndex) {
            if(trackItem.hasAudio) {
                viewHolder.viewVolume.setVisibility(View.VISIBLE);
                viewHolder.txtVolume.setText(String.format(Locale.getDefault(), "%d%%", (int) (trackItem.volume * 100)));
            }
        }

        LOG.i(TAG, "numThumbs:" + getItemCount() + " frame:" + item.currentPosition);
        // Loads the frame at item.currentPosition from item.path, a time that Glide's frame option
        // reads in microseconds. The image is scaled to THUMBNAIL_WIDTH by overrideSize.
        Glide.with(context).load(item.path).frame(item.currentPosition).override(EditorActivity.THUMBNAIL_WIDTH, overrideSize).into(viewHolder.thumbImageView);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Number of cells that belong to one track, or 0 if the track has none.
     */
    public int getItemCount(int trackIndex) {
        int count = 0;
        for (VideoThumb item : mItems) {
            if (item.trackIndex == trackIndex) {
                count++;
            }
        }
        return count;
    }

    /**
     * Position of the track's first cell, or -1 if it has none.
     */
    public int getTrackStartIndex(int trackIndex) {
        for (VideoThumb item : mItems) {
            if (item.trackIndex == trackIndex) {
                return mItems.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * Position of the track's last cell, or -1. For a track whose cells sit at 3, 4 and 5, start
     * is 3, end is 5 and getItemCount(track) is 3.
     */
    public int getTrackEndIndex(int trackIndex) {
        int result = -1;
        int numThumbs = mItems.size();
        for (int i=0; i<numThumbs; i++) {
            VideoThumb item = mItems.get(i);
            if (item.trackIndex == trackIndex) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Each mutator calls notifyDataSetChanged, so every visible cell is rebound.
     */
    public void addVideoThumb(VideoThumb videoThumb) {
        mItems.add(videoThumb);
        notifyDataSetChanged();
    }

    /**
     * index must be between 0 and the current size, or LinkedList.add throws.
     */
    public void addVideoThumb(VideoThumb videoThumb, int index) {
        mItems.add(index, videoThumb);
        notifyDataSetChanged();
    }

    /**
     * Drops every cell of the track; the trackIndex values of the other cells are left as they
     * are.
     */
    public void removeVideoThumb(int trackIndex) {
        Iterator iter = mItems.iterator();
        while(iter.hasNext()){
            if (((VideoThumb)iter.next()).trackIndex == trackIndex) {
                iter.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public VideoThumb getItem(int index) {
        // An index outside the list throws from get.
        return mItems != null ? mItems.get(index) : null;
    }

    /**
     * The full rebind moves the selection border onto the new track's cells.
     */
    public void setCurrentTrackIndex(int index) {
        this.mCurrentTrackIndex = index;
        notifyDataSetChanged();
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
        notifyDataSetChanged();
        LOG.i(TAG, "setSelected:" + selected);
    }

    private final class ViewHolder extends RecyclerView.ViewHolder {
        View viewGroup;
        ImageView thumbImageView;
        ImageView viewTransitionFirst;
        ImageView viewTransitionLast;
        View viewVolume;
        TextView txtVolume;

        ViewHolder(View itemView) {
            super(itemView);
            viewGroup = itemView.findViewById(R.id.view_group);
            thumbImageView = (ImageView) itemView.findViewById(R.id.thumb);
            viewTransitionFirst = (ImageView) itemView.findViewById(R.id.view_transition_first);
            viewTransitionLast = (ImageView) itemView.findViewById(R.id.view_transition_last);
            viewVolume = itemView.findViewById(R.id.lin_volume);
            txtVolume = itemView.findViewById(R.id.txt_volume);

            // ACTION_DOWN pauses playback, so the host must be an EditorActivity. Returning false
            // lets the event go on to the click and long-click handlers.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((EditorActivity) context).pause();
                    }
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LOG.i(TAG, "onClick");
                    if (mOnVideoThumbClickListener != null) {
                        // getAdapterPosition returns -1 while the cell is being removed or a
                        // layout is pending, and such taps are ignored.
                        int index = getAdapterPosition();
                        if (index >= 0) {
                            mOnVideoThumbClickListener.onVideoThumbClick(getItem(index).trackIndex);
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LOG.i(TAG, "onLongClick");
                    if (mOnVideoThumbClickListener != null) {
                        int index = getAdapterPosition();
                        if (index >= 0) {
                            mOnVideoThumbClickListener.onVideoThumbLongClick(getItem(index).trackIndex);
                        }
                    }
                    // Returning false leaves the long press unconsumed, so the click handler above
                    // still fires on release.
                    return false;
                }
            });
            // Both transition buttons send the same callback with only the track index, so the
            // listener cannot tell the first button from the last.
            viewTransitionFirst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnVideoThumbClickListener != null) {
                        int index = getAdapterPosition();
                        if (index >= 0) {
                            mOnVideoThumbClickListener.onVideoThumbTransitionClick(getItem(index).trackIndex);
                        }
                    }
                }
            });
            viewTransitionLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnVideoThumbClickListener != null) {
                        int index = getAdapterPosition();
                        if (index >= 0) {
                            mOnVideoThumbClickListener.onVideoThumbTransitionClick(getItem(index).trackIndex);
                        }
                    }
                }
            });
        }
    }

    /**
     * Every callback receives a track index taken from the tapped cell's VideoThumb.
     */
    public interface OnVideoThumbClickListener {
        void onVideoThumbClick(int index);
        void onVideoThumbLongClick(int index);
        void onVideoThumbTransitionClick(int index);
    }
}
