/*
 * Stand-in for net.synemex.videoeditor.Transmitter of the in-house video engine (source not in the
 * tree), the GL compositor VideoFour drives: it gives each source a surface (a Surface on a
 * SurfaceTexture with its own texture name), holds the filters, and per processFrame draws the
 * sources' latest frames through the filters into the encoder. This stand-in makes no GL call and
 * draws nothing: processFrame takes each provider's waiting frames and passes the main source's
 * frame time to the encoder as the output frame time. release() releases the filters and
 * surfaces.
 */
package net.synemex.videoeditor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import net.synemex.videoeditor.encoder.Encoder;
import net.synemex.videoeditor.exceptions.ProcessException;
import net.synemex.videoeditor.exceptions.SetupException;
import net.synemex.videoeditor.opengl.gles.OpenGlUtils;
import net.synemex.videoeditor.pipeline.Provider;
import net.synemex.videoeditor.structs.Frame;
import net.synemex.videoeditor.utils.Filter;
import net.synemex.videoeditor.utils.FrameRatio;

public class Transmitter {

    private final Encoder encoder;
    private final int width;
    private final int height;
    private final int count;
    private final List<Integer> textureIds = new ArrayList<>();
    private final List<SurfaceTexture> surfaceTextures = new ArrayList<>();
    private final List<Surface> surfaces = new ArrayList<>();
    private final List<Filter> filters = new ArrayList<>();
    private Filter matrixFilter;
    private ArrayList<FrameRatio> frameRatios;
    private ArrayList<Provider<Frame>> providers;
    private int mainIdx;
    private long durationUs;

    public Transmitter(Encoder encoder, int width, int height, int count) {
        this.encoder = encoder;
        this.width = width;
        this.height = height;
        this.count = count;
    }

    public void setup() throws SetupException {
        for (int i = 0; i < count; i++) {
            int textureId = OpenGlUtils.getTexture2DTextureID();
            SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
            textureIds.add(textureId);
            surfaceTextures.add(surfaceTexture);
            surfaces.add(new Surface(surfaceTexture));
        }
    }

    public void setMultiFrameRatio(ArrayList<FrameRatio> frameRatios) {
        this.frameRatios = frameRatios;
    }

    public void setMultiFrameProvider(ArrayList<Provider<Frame>> providers, int mainIdx, long durationUs) {
        this.providers = providers;
        this.mainIdx = mainIdx;
        this.durationUs = durationUs;
    }

    public Surface getMultiSurface(int index) {
        return surfaces.get(index);
    }

    public List<Integer> getMultiSurfaceTextureId() {
        return textureIds;
    }

    public void addMatrixFilter(Filter filter) {
        matrixFilter = filter;
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public void processFrame() throws ProcessException {
        if (providers == null) {
            throw new ProcessException("Transmitter has no frame providers");
        }
        long outputTimeUs = -1;
        for (int i = 0; i < providers.size(); i++) {
            Frame frame;
            while ((frame = providers.get(i).dequeueOutputBuffer()) != null) {
                if (i == mainIdx) {
                    outputTimeUs = frame.presentationTimeUs;
                }
            }
        }
        if (outputTimeUs >= 0) {
            encoder.onInputFrame(outputTimeUs);
        }
    }

    public void release() {
        if (matrixFilter != null) {
            matrixFilter.release();
            matrixFilter = null;
        }
        for (Filter filter : filters) {
            filter.release();
        }
        filters.clear();
        for (Surface surface : surfaces) {
            surface.release();
        }
        surfaces.clear();
        for (SurfaceTexture surfaceTexture : surfaceTextures) {
            surfaceTexture.release();
        }
        surfaceTextures.clear();
    }
}
