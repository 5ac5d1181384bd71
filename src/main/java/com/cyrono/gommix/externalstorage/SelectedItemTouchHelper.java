/*
 * Drives drag-to-reorder for the selected-items list: items can be dragged up, down, to the start
 * or to the end but not swiped, and each position change is passed to an OnItemMoveListener. A
 * dragged item is enlarged and given a stroke background when picked up, and restored when
 * released, after which onDropped tells the listener the drag ended. View holders are cast to
 * ExternalSelectedAdapter.ViewHolder, so this callback works only with that adapter.
 */
package com.cyrono.gommix.externalstorage;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

public class SelectedItemTouchHelper extends ItemTouchHelper.Callback {
    private static final String TAG = "SelectedItemTouchHelper";

    private OnItemMoveListener mOnItemMoveListener;

    public SelectedItemTouchHelper(OnItemMoveListener onItemMoveListener) {
        this.mOnItemMoveListener = onItemMoveListener;
    }

    /**
     * onItemMove receives each step of a drag as adapter positions; onDropped is called on each
     * release, after the view has been restored.
     */
    public interface OnItemMoveListener {
        boolean onItemMove(int fromPos, int toPos);
        boolean onDropped();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        // Swipe flags are zero, so swipes are not started.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // The listener's result is ignored; returning true tells ItemTouchHelper the move
        // happened, so it keeps tracking from the target position.
        mOnItemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Undoes the pick-up effect from onSelectedChanged: scale back to 1.0 over 30 ms and
        // background resource 0.
        viewHolder.itemView.animate()
                .rotation(0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(30)
                .start();
        ((ExternalSelectedAdapter.ViewHolder) viewHolder).setBackground(0);
        super.clearView(recyclerView, viewHolder);
        // Called after the base cleanup, so the listener hears of the drop once the view is reset.
        mOnItemMoveListener.onDropped();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag gets the highlight; idle and swipe states go straight to the
        // base class.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.animate()
                    .rotation(0f)
                    .scaleX(1.1f)
                    .scaleY(1.1f)
                    .setDuration(100)
                    .start();
            ((ExternalSelectedAdapter.ViewHolder) viewHolder).setBackground(R.drawable.bg_rounded_stroke_15);
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
