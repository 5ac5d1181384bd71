/*
 * Stand-in for net.synemex.videoeditor.encoder.Encoder of the in-house video engine (source not in
 * the tree). onInputFrame is the stand-in's way of passing a frame time from the renderer (which
 * in the engine arrives through the encoder's input surface).
 */
package net.synemex.videoeditor.encoder;

import net.synemex.videoeditor.exceptions.ProcessException;
import net.synemex.videoeditor.exceptions.SetupException;

public interface Encoder {

    void setup() throws SetupException;

    /** A frame with this presentation time (µs) was rendered into the encoder's input. */
    void onInputFrame(long presentationTimeUs);

    void processFrame() throws ProcessException;

    long getLastEncoderOutputTimeUs();

    void release();
}
