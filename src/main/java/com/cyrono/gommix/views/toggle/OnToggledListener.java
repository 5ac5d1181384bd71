/*
 * Callback told which ToggleableView switched and whether it is now on.
 */
package com.cyrono.gommix.views.toggle;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean on);
}
