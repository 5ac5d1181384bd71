/*
 * Keeps one shared undo/redo history as two LinkedList stacks of HistoryItem, reached through a
 * lazily created singleton. addHistory pushes a new edit onto the undo stack and empties the redo
 * stack, so a fresh edit discards any undone steps. undo and redo move the newest entry between
 * the stacks and pass it to the registered listener, which applies the change; this class only
 * does the bookkeeping.
 */
package com.cyrono.gommix.editors.unredo;

import com.cyrono.gommix.editors.unredo.elements.HistoryItem;
import com.cyrono.gommix.utils.LOG;

import java.util.LinkedList;

public class EditHistory {
    private static final String TAG = "EditHistory";

    private static EditHistory gInstance = null;

    public LinkedList<HistoryItem> mHistoryUndoItems = new LinkedList<>();
    public LinkedList<HistoryItem> mHistoryRedoItems = new LinkedList<>();

    private OnHistoryListener mOnHistoryListener;

    private EditHistory() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * shares both stacks and the single listener.
     */
    public static EditHistory getInstance() {
        if (gInstance == null) {
            gInstance = new EditHistory();
        }
        return gInstance;
    }

    public void setHistoryListener(OnHistoryListener listener) {
        mOnHistoryListener = listener;
    }

    public void addHistory(HistoryItem item) {
        mHistoryUndoItems.addLast(item);
        LOG.e(TAG, "FUNCTION_ADD_STICKER addHistory:" + mHistoryUndoItems.size());

        mHistoryRedoItems.clear();

        if (mOnHistoryListener != null) {
            mOnHistoryListener.onAddHistory();
        }
    }

    /**
     * Drops the newest undo entry without moving it to redo or notifying the listener;
     * LinkedList.removeLast throws NoSuchElementException when the stack is empty.
     */
    public void removeHistory() {
        mHistoryUndoItems.removeLast();
        LOG.e(TAG, "FUNCTION_ADD_STICKER removeHistory:" +mHistoryUndoItems.size());
    }

    public boolean existsUndo() {
        return mHistoryUndoItems.size() > 0;
    }

    public boolean existsRedo() {
        return mHistoryRedoItems.size() > 0;
    }

    /**
     * The listener is still called when the undo stack was empty, and then it receives null; redo
     * behaves the same way.
     */
    public void undo() {
        HistoryItem historyItem = null;
        if (mHistoryUndoItems.size() > 0) {
            historyItem = mHistoryUndoItems.removeLast();
            mHistoryRedoItems.addLast(historyItem);
        }

        if (mOnHistoryListener != null) {
            mOnHistoryListener.onUndo(historyItem);
        }
    }

    public void redo() {
        HistoryItem historyItem = null;
        if (mHistoryRedoItems.size() > 0) {
            historyItem = mHistoryRedoItems.removeLast();
            mHistoryUndoItems.addLast(historyItem);
        }

        if (mOnHistoryListener != null) {
            mOnHistoryListener.onRedo(historyItem);
        }
    }

    /**
     * Empties both stacks without notifying the listener.
     */
    public void clear() {
        if (mHistoryUndoItems != null) {
            mHistoryUndoItems.clear();
        }

        if (mHistoryRedoItems != null) {
            mHistoryRedoItems.clear();
        }
    }

    public interface OnHistoryListener {
        void onAddHistory();
        void onUndo(HistoryItem item);
        void onRedo(HistoryItem item);
    }
}
