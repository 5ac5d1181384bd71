/*
 * Stand-in for com.daasuu.epf.PlayerScaleType of the app's fork of MasayukiSuda's ExoPlayerFilter
 * (JitPack only, not served here). The public enum has the first three; the fork adds RESIZE_FULL.
 */
package com.daasuu.epf;

public enum PlayerScaleType {
    RESIZE_FIT_WIDTH,
    RESIZE_FIT_HEIGHT,
    RESIZE_NONE,
    RESIZE_FULL,
}
