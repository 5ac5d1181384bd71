/*
 * Receives a measured keyboard height, 0 when closed, together with the current configuration
 * orientation.
 */
package com.cyrono.gommix.views;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
