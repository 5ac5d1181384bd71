/*
 * Stand-in for net.synemex.videoeditor.datasource.DataSource of the in-house video engine (source
 * not in the tree): a decoder that renders its frames into the surface it is configured with.
 */
package net.synemex.videoeditor.datasource;

import android.view.Surface;

import net.synemex.videoeditor.exceptions.ProcessException;
import net.synemex.videoeditor.exceptions.SetupException;

public interface DataSource {

    /** The surface to render into and a time offset in µs added to every frame time. */
    void config(Surface surface, long timeOffsetUs) throws SetupException;

    void setup() throws SetupException;

    /** Produces the next frame, if any is left. */
    void processFrame() throws ProcessException;

    /** True once every frame of the play window has been produced. */
    boolean useUp();

    void release();
}
