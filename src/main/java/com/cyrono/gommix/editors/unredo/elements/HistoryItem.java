/*
 * Base undo/redo entry that only carries an int function code, fixed when it is constructed.
 */
package com.cyrono.gommix.editors.unredo.elements;

public class HistoryItem {

    private final int function;

    public HistoryItem(int function) {
        this.function = function;
    }

    public int getFunction() {
        return function;
    }
}
