/*
 * Contract for an animated tab indicator: callers set its bounds, advance its play time, then draw
 * it onto a Canvas.
 */
package com.cyrono.gommix.views.tablayout;

import android.graphics.Canvas;

public interface AnimatedIndicatorInterface {
    long DEFAULT_DURATION = 500;

    void setCurrentPlayTime(long currentPlayTime);

    /**
     * The start takes four edges but the end only left and right, so top and bottom have one value
     * each.
     */
    void setIntValues(int startLeft, int startTop, int startRight, int startBottom, int endLeft, int endRight);

    void draw(Canvas canvas);

    void setSelectedTabIndicatorColor(int color);

    void setSelectedTabIndicatorHeight(int height);

    long getDuration();
}
