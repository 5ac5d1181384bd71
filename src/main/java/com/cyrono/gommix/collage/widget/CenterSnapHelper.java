package com.cyrono.gommix.collage.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.utils.LOG;

/**
 * Snaps the horizontal capture type list so that one item sits in the centre. When a swipe comes
 * to rest on an item that is not selected yet, that item is clicked, so it is chosen the same way
 * as by a tap.
 */
public class CenterSnapHelper extends LinearSnapHelper {
    private static final String TAG = "CenterSnapHelper";

    private RecyclerView mRecyclerView;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getLayoutManager() == null) {
                return;
            }
            View snapView = findSnapView(recyclerView.getLayoutManager());
            if (snapView != null && !snapView.isSelected()) {
                LOG.i(TAG, "snapped:" + recyclerView.getChildAdapterPosition(snapView));
                snapView.performClick();
            }
        }
    };

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        super.attachToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Brings the item at position to the centre. An item that is not laid out yet is first
     * scrolled into view.
     */
    public void scrollTo(int position, boolean smooth) {
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            if (smooth) {
                mRecyclerView.smoothScrollToPosition(position);
            } else {
                mRecyclerView.scrollToPosition(position);
            }
            return;
        }

        int[] distance = calculateDistanceToFinalSnap(layoutManager, view);
        if (distance == null || (distance[0] == 0 && distance[1] == 0)) {
            return;
        }
        if (smooth) {
            mRecyclerView.smoothScrollBy(distance[0], distance[1]);
        } else {
            mRecyclerView.scrollBy(distance[0], distance[1]);
        }
    }
}
