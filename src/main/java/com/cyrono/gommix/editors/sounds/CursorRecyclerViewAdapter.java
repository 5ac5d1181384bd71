/*
 * Binds a RecyclerView to a Cursor. mDataValid guards every cursor access: construction and
 * swapCursor set it, and the registered DataSetObserver sets it when the cursor reports changed
 * data and clears it when the data is invalidated. Each of these triggers a full rebind. Item ids
 * come from the cursor's _id column when it has one. Subclasses implement the Cursor form of
 * onBindViewHolder.
 */
package com.cyrono.gommix.editors.sounds;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one row per cursor row, bound through
 * onBindViewHolder(VH, Cursor) with the cursor already moved to that row. The cursor belongs to
 * its loader, so swapCursor never closes the old one.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    private Cursor mCursor;
    private boolean mDataValid;
    /**
     * This is -1 when the cursor has no _id column, since getColumnIndex returns -1 then, and
     * getItemId answers NO_ID.
     */
    private int mRowIdColumn;
    /**
     * This one observer is registered on the current cursor only, and swapCursor moves it from the
     * old cursor to the new one.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
            notifyDataSetChanged();
        }
    };

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        mDataValid = cursor != null;
        mRowIdColumn = mDataValid ? cursor.getColumnIndex("_id") : -1;
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as an empty list instead of throwing from getCount.
        if (mDataValid && mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // This moves the shared cursor, which is safe because onBindViewHolder positions it again
        // before every bind.
        if (mDataValid && mCursor != null && mRowIdColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return RecyclerView.NO_ID;
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!mDataValid || mCursor == null) {
            throw new IllegalStateException("onBindViewHolder without a valid cursor");
        }
        // If the cursor shrank without a notification, a stale position fails here instead of
        // binding the wrong row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(viewHolder, mCursor);
    }

    /**
     * Puts in a new cursor and returns the old one, which is not closed. Null empties the list.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the current cursor returns null, not the live cursor, so a caller that
        // closes the returned cursor cannot close the one in use.
        if (newCursor == mCursor) {
            return null;
        }
        final Cursor oldCursor = mCursor;
        if (oldCursor != null) {
            // Once unregistered, later changes to the old cursor no longer flip mDataValid or
            // rebind this adapter.
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
            // The _id column is looked up again because each cursor may place it in a different
            // column.
            mRowIdColumn = newCursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
        }
        notifyDataSetChanged();
        return oldCursor;
    }
}
