/*
 * Adds space pixels of horizontal inset before the first timeline cell and after the last one,
 * where the last is position thumbnailsCount - 1. setThumbnailsCount must follow the adapter's
 * count, or the end inset lands on the wrong cell.
 */
package com.cyrono.gommix.editors.timeline;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoThumbItemDecoration extends RecyclerView.ItemDecoration {

    private int thumbnailsCount;
    private int space;

    public VideoThumbItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
    }

    public void setThumbnailsCount(int thumbnailsCount) {
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cells between the ends leave outRect as RecyclerView passed it in. With a count of 1,
        // position 0 gets both insets.
        int itemPosition = parent.getChildAdapterPosition(view);

        if (itemPosition == 0) {
            outRect.left = space;
            outRect.right = itemPosition == this.thumbnailsCount - 1 ? space : 0;
        } else if (itemPosition == this.thumbnailsCount - 1) {
            outRect.left = 0;
            outRect.right = space;
        }
    }
}
