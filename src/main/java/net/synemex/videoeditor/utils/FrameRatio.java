/*
 * Records how a frame rate compares with a reference (more, less or same) together with a
 * frameSkipped amount.
 */
package net.synemex.videoeditor.utils;

public class FrameRatio {
    public static final int MORE_THAN_REF_FRAME = 0;
    public static final int LESS_THAN_REF_FRAME = 1;
    public static final int SAME_AS_REF_FRAME = 2;

    public float frameSkipped;
    /**
     * Starts at 1.0 and is not set by the constructor.
     */
    public float frameCount = 1.0f;
    public int state;

    public FrameRatio(int state, float frameSkipped) {
        this.state = state;
        this.frameSkipped = frameSkipped;
    }

    public String toString() {
        return "##### FrameRatio state = " + state + ", frameSkipped = " + frameSkipped;
    }
}
