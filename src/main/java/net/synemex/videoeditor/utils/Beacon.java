/*
 * Shares video and audio positions through volatile fields, alongside a fixed DEVIATION constant.
 */
package net.synemex.videoeditor.utils;

public class Beacon {
    public static final long DEVIATION = 75000L;
    public volatile long videoTimeUs;
    public volatile long audioTimeUs;
}
