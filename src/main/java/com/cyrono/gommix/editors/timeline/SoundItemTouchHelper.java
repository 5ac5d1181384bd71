/*
 * Drives drag gestures on the sound track row shown by SoundTrackAdapter. When a drag starts,
 * onSelectedChanged styles the holder as selected, records its adapter position and reports mIndex
 * as selected. While dragging, onChildDraw keeps the latest horizontal offset. When the state
 * returns to idle, that position and offset go to OnItemMoveListener, the offset is reset and
 * mIndex is reported unselected, and clearView restores the holder's normal look. Holders must be
 * SoundTrackAdapter.ViewHolder, since both selection and clearing cast to it.
 */
package com.cyrono.gommix.editors.timeline;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.utils.LOG;

import java.util.List;

public class SoundItemTouchHelper extends ItemTouchHelper.Callback {
  private static final String TAG = "SoundItemTouchHelper";


  /**
   * Optional; it is told mIndex and true when a drag begins, and false when the touch helper goes
   * idle.
   */
  private OnSelectedChanged mOnSelectedChanged;

  public interface OnSelectedChanged {
    void onSelectedChanged(int index,
                           boolean isSelected);

  }

  public interface OnItemMoveListener {
    void onItemMove(int adapterPosition,
                    float dX);

  }

  private OnItemMoveListener mOnItemMoveListener;

  /**
   * Stays -1 until a drag begins and then keeps the last dragged position, because nothing resets
   * it on idle.
   */
  private int mAdapterPosition = -1;
  /**
   * Latest horizontal drag offset in pixels from onChildDraw; it is handed to the move listener at
   * idle and then zeroed.
   */
  private float mDx;
  /**
   * Zero, as the two-argument constructor leaves it, selects the default drag directions.
   */
  private int mMoveFlag;
  private int mIndex;

  public SoundItemTouchHelper(int index,
                              OnItemMoveListener listener) {
    this.mIndex = index;
    this.mOnItemMoveListener = listener;
  }

  /**
   * A moveFlag of 0 falls back to the default drag directions in getMovementFlags.
   */
  public SoundItemTouchHelper(int index,
                              OnItemMoveListener listener,
                              int moveFlag) {
    this.mIndex = index;
    this.mOnItemMoveListener = listener;
    this.mMoveFlag = moveFlag;
  }

  public void setOnSelectedChanged(OnSelectedChanged onSelectedChanged) {
    this.mOnSelectedChanged = onSelectedChanged;
  }

  @Override
  public boolean onMove(@NonNull RecyclerView recyclerView,
                        @NonNull RecyclerView.ViewHolder viewHolder,
                        @NonNull RecyclerView.ViewHolder viewHolder1) {

    // Accepts every drop target without reordering any data; the row's position change is applied
    // through onItemMove at idle.
    return true;
  }

  @Override
  public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                       int i) {

  }

  @Override
  public int getMovementFlags(@NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder) {

    // With mMoveFlag 0 the row can be dragged up, START or END but not down. Swipe flags are 0, so
    // swiping is off and onSwiped stays empty.
    return makeMovementFlags(mMoveFlag == 0 ? (ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END) : mMoveFlag,
                             0);
  }

  private boolean isLongPressDragEnabled = true;

  public void setLongPressDragEnabled(boolean longPressDragEnabled) {
    isLongPressDragEnabled = longPressDragEnabled;
  }

  @Override
  public boolean isLongPressDragEnabled() {

    return isLongPressDragEnabled;
  }

  @Override
  public void onMoved(@NonNull RecyclerView recyclerView,
                      @NonNull RecyclerView.ViewHolder viewHolder,
                      int fromPos,
                      @NonNull RecyclerView.ViewHolder target,
                      int toPos,
                      int x,
                      int y) {

    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
  }

  @Override
  public void onChildDraw(Canvas c,
                          RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          float dX,
                          float dY,
                          int actionState,
                          boolean isCurrentlyActive) {

    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    LOG.d(TAG,
          "onChildDraw x:" +
              dX +
              " dY:" +
              dY +
              " actionState:" +
              actionState +
              " itemView x:" +
              viewHolder.itemView.getX() +
              " canvas " +
              c.getWidth() +
              "/" +
              c.getHeight());
    // Stored after drawing so the offset at release is the value onSelectedChanged passes on.
    mDx = dX;
  }

  @Override
  public int getBoundingBoxMargin() {

    LOG.d(TAG, "getBoundingBoxMargin :" + super.getBoundingBoxMargin());
    // The value from super is only logged; a fixed 50-pixel margin is returned.
    return 50;
  }

  @Override
  public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected,
                                                  List<RecyclerView.ViewHolder> dropTargets,
                                                  int curX,
                                                  int curY) {

    return super.chooseDropTarget(selected, dropTargets, curX, curY);
  }

  @Override
  public int interpolateOutOfBoundsScroll(RecyclerView recyclerView,
                                          int viewSize,
                                          int viewSizeOutOfBounds,
                                          int totalSize,
                                          long msSinceStartScroll) {

    LOG.d(TAG,
          "interpolateOutOfBoundsScroll viewSize:" +
              viewSize +
              " viewSizeOutOfBounds:" +
              viewSizeOutOfBounds +
              " totalSize:" +
              totalSize);
    return super.interpolateOutOfBoundsScroll(recyclerView,
                                              viewSize,
                                              viewSizeOutOfBounds,
                                              totalSize,
                                              msSinceStartScroll);
  }

  @Override
  public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder,
                                int actionState) {

    super.onSelectedChanged(viewHolder, actionState);
    LOG.e(TAG, "onSelectedChanged viewHolder:" + viewHolder + " actionState:" + actionState);
    // Only the drag and idle states are handled, so a swipe-state change falls through both
    // branches.
    if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

      // This cast fails for any holder type other than SoundTrackAdapter.ViewHolder.
      SoundTrackAdapter.ViewHolder vh = (SoundTrackAdapter.ViewHolder) viewHolder;
      vh.selected();
      mAdapterPosition = viewHolder.getAdapterPosition();
      if (mOnSelectedChanged != null)
        mOnSelectedChanged.onSelectedChanged(mIndex, true);
    } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
      // Sent on every idle transition, so a -1 position reaches the listener if no drag has
      // started yet; SoundTrackAdapter ignores negative positions.
      if (mOnItemMoveListener != null)
        mOnItemMoveListener.onItemMove(mAdapterPosition, mDx);
      // Zeroed so a later idle event with no drawing in between reports no movement.
      mDx = 0;
      if (mOnSelectedChanged != null)
        mOnSelectedChanged.onSelectedChanged(mIndex, false);
    }
  }

  @Override
  public void clearView(@NonNull RecyclerView recyclerView,
                        @NonNull RecyclerView.ViewHolder viewHolder) {

    // Undoes selected() before super.clearView runs.
    SoundTrackAdapter.ViewHolder vh = (SoundTrackAdapter.ViewHolder) viewHolder;
    vh.clear();
    super.clearView(recyclerView, viewHolder);
  }

  /**
   * Returns -1 before the first drag, otherwise the position recorded when the last drag began.
   */
  public int getAdapterPosition() {

    return mAdapterPosition;
  }
}
