/*
 * Holds one media buffer with its index, size, offset, presentation time and flags.
 */
package net.synemex.videoeditor.structs;

import java.nio.ByteBuffer;

public class Frame {
    public ByteBuffer buffer;
    public int bufferIndex;
    public int size;
    public long presentationTimeUs;
    public int flags;
    public int offset;
}
