/*
 * Callbacks for dragging an item and for entering or leaving its text edit mode, each identifying
 * the item by position and usually its view.
 */
package com.cyrono.gommix.editors.timeline.text;

import android.view.View;

public interface OnDraggingListener {

    void startDrag(int position, View view);

    void dragging(int position, View view, int x, int y);

    void endDrag(int position, View view);


    // 텍스트 수정모드를 나타냅니다.
    void startEditMode(int position, View view, boolean isLeft);

    void endEditMode(int position);

    void endEditMode(int position, View view);
}
