/*
 * Callback that receives a view and its new state as an int.
 */
package com.cyrono.gommix.views.toggle;

import android.view.View;

public interface OnStateChangedListener {
    void onStateChanged(View checkView, int state);
}
