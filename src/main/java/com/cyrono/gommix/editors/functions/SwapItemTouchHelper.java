/*
 * Turns ItemTouchHelper callbacks into OnItemMoveListener calls. Entering the drag state sends
 * onStartDrag, each accepted move sends onItemMove, and clearView sends onDropped when the gesture
 * ends. Items can only be dragged along the horizontal axis and cannot be swiped. The held view is
 * scaled to 1.1 while dragged and back to 1.0 on release.
 */
package com.cyrono.gommix.editors.functions;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

public class SwapItemTouchHelper extends ItemTouchHelper.Callback {
    private static final String TAG = "SwapItemTouchHelper";
    private OnItemMoveListener mOnItemMoveListener;

    public interface OnItemMoveListener {
        void onStartDrag(int selectedIndex);
        boolean onItemMove(int fromPosition, int toPosition);
        boolean onDropped();
    }

    public SwapItemTouchHelper(OnItemMoveListener listener) {
        mOnItemMoveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags START|END allow movement left and right only; swipe flags 0 mean onSwiped is
        // never triggered.
        return makeMovementFlags(ItemTouchHelper.START | ItemTouchHelper.END
                , 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returns true every time so ItemTouchHelper accepts each move; the listener's boolean is
        // not used.
        mOnItemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // swiping is disabled
    }

    @Override
    public void onMoved(final RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null) {
            // Scales up the held view and draws the highlight stroke on it directly, since
            // onStartDrag rebinds only the other rows.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mOnItemMoveListener.onStartDrag(viewHolder.getAdapterPosition());
                viewHolder.itemView.animate().rotation(0).scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
                if(viewHolder instanceof SwapAdapter.ViewHolder) {
                    ((SwapAdapter.ViewHolder)viewHolder).setBackground(R.drawable.bg_rounded_stroke_15);
                }
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs at the end of every drag, even one without moves; SwapAdapter.onDropped tells these
        // cases apart with its from/to check.
        viewHolder.itemView.animate().rotation(0).scaleX(1.0f).scaleY(1.0f).setDuration(30).start();
        super.clearView(recyclerView, viewHolder);
        mOnItemMoveListener.onDropped();
    }
}
