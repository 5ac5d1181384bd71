/*
 * Draws an audio waveform as one-pixel vertical bars mirrored around the middle of the view.
 * setSoundFile reads per-frame gains and smooths them. It rescales them between a noise floor and
 * a top cutoff taken from a 256-bucket histogram, squares them, and builds five resolution levels.
 * onDraw turns the current level into pixel half-heights, but only when the cache was cleared by a
 * new file or a size change. It then stretches or compresses those heights across the view width.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.CheapSoundFile;
import com.cyrono.gommix.utils.LOG;

import java.util.Arrays;

/**
 * Waveform main view.
 */

public class EWaveformView extends View {

    private static final String TAG = "EWaveformView";

    private CheapSoundFile mSoundFile;

    private Paint mWavePaint;

    /**
     * For each of the five levels: values in 0..1, the resolution factor relative to one value per
     * frame, and the array length.
     */
    private double[][] mValuesByZoomLevel;
    private double[] mZoomFactorByZoomLevel;
    private int[] mLenByZoomLevel;

    /**
     * Cached pixel half-heights for the current level. Null means stale, and the cache is rebuilt
     * on the next draw.
     */
    private int[] mHeightsAtThisZoomLevel;

    private int mStrokeSize;

    /**
     * Index into the level arrays. It is set only in computeDoublesForAllZoomLevels, and always to
     * 0.
     */
    private int mZoomLevel; // 0~4

    public EWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        mStrokeSize = 1;

        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(false);
        mWavePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.Black_10_000000, null));

        mSoundFile = null;
        mLenByZoomLevel = null;
        mValuesByZoomLevel = null;
        mHeightsAtThisZoomLevel = null;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        // A null file leaves the old arrays in place, but onDraw then returns early and draws
        // nothing.
        if (mSoundFile != null) {
            computeDoublesForAllZoomLevels();
            mHeightsAtThisZoomLevel = null;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Heights scale with the view height, so they are recomputed at the next draw.
        mHeightsAtThisZoomLevel = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width is 0 before the first layout, so there is nothing to map pixels onto.
        if (getWidth() == 0 || mSoundFile == null) {
            return;
        }

        if (mHeightsAtThisZoomLevel == null) {
            computeIntsForThisZoomLevel();
        }

        int height = getMeasuredHeight();
        int viewWidth = getWidth();
        int width = mHeightsAtThisZoomLevel.length;

        int h = height / 2;
        // Values per pixel: 2000 values across 500 px gives 4.0, so pixel x reads value 4x. With
        // fewer values than pixels the offset is below 1 and values repeat.
        float offset = width / (viewWidth * 1.0f);

        LOG.i(TAG, "onDraw width:" + width + " viewWidth:" + viewWidth + " offset:" + offset);

        for (int x = 0; x < viewWidth; x++) {
            int x1 = (int) (x * offset);
            // Guards the right edge, where rounding could reach past the last value.
            if (width > x1) {
                int measuredHeight = mHeightsAtThisZoomLevel[x1];
                float top = h - measuredHeight;
                float right = x + mStrokeSize;
                // The bar runs from h - v to h + 1 + v, so a zero value still draws a 1 px line at
                // the centre.
                float bottom = h + 1 + measuredHeight;
                canvas.drawRect(x, top, right, bottom, mWavePaint);
            }
        }
    }

    private void computeDoublesForAllZoomLevels() {
        int numFrames = mSoundFile.getNumFrames();
        int[] frameGains = mSoundFile.getFrameGains();
        // A three-point moving average, with each end averaged against its single neighbour: gains
        // 3, 6, 9 become 4.5, 6, 7.5. Zero frames leave the array empty.
        double[] smoothedGains = new double[numFrames];
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = ((frameGains[0] / 2.0) + (frameGains[1] / 2.0));
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (
                        (frameGains[i - 1] / 3.0) +
                                (frameGains[i] / 3.0) +
                                (frameGains[i + 1] / 3.0));
            }
            smoothedGains[numFrames - 1] = (
                    (frameGains[numFrames - 2] / 2.0) +
                            (frameGains[numFrames - 1] / 2.0));
        }

        // Find the max value of the smoothed gains.
        double max = 1.0;
        // Because max starts at 1.0, quiet audio is never scaled up.
        for (int i = 0; i < numFrames; i++) {
            double norm = smoothedGains[i];
            if (norm > max) {
                max = norm;
            }
        }

        // Normalize all gains.
        double multiplier = 1.0;
        // Scales down only: a peak of 510 gives a multiplier of 0.5, so everything fits in 0..255.
        if (max > 255.0) {
            multiplier = 255 / max;
        }

        // Bucket the histogram.
        int[] histogram = new int[256];
        double maxLogHistogram = 0.0;
        for (int i = 0; i < numFrames; i++) {
            int histogramOffset = (int) (smoothedGains[i] * multiplier);
            if (histogramOffset < 0) {
                histogramOffset = 0;
            }
            if (histogramOffset > 255) {
                histogramOffset = 255;
            }
            // maxLogHistogram ends this loop as the highest occupied bucket, on the same linear
            // scale as the gains.
            double logHistogramOffset = histogramOffset;

            if (logHistogramOffset > maxLogHistogram) {
                maxLogHistogram = logHistogramOffset;
            }
            histogram[histogramOffset]++;
        }

        // Find the place to center our background brightness.
        double noiseFloor = 0.0;
        int sum = 0;
        // Walks up from bucket 0 until about 5% of frames (numFrames / 20, rounded down) are
        // counted. The floor ends one past the bucket that reached the count, and with fewer than
        // 20 frames it stays 0.
        while (noiseFloor < 255.0 && sum < numFrames / 20) {
            sum += histogram[(int) noiseFloor];
            noiseFloor += 1.0;
        }

        // Find the maximum value to ignore.
        sum = 0;
        // Walks down from the top bucket until about 1% of frames are counted, never going below
        // 2. With fewer than 100 frames nothing is trimmed.
        while (maxLogHistogram > 2.0 && sum < numFrames / 100) {
            sum += histogram[(int) maxLogHistogram];
            maxLogHistogram -= 1.0;
        }

        // Shift the cutoff point and subtract the noise floor.
        double shiftedNoiseFloor = noiseFloor;
        double shiftedMaxGain = maxLogHistogram - shiftedNoiseFloor;

        // Normalize the smoothed gains to that range, and
        // also apply a gamma adjustment, which is desirable for this data.
        double[] gainsGammaNormalized = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            // Example: floor 10 and cutoff 210 give a range of 200. A scaled gain of 110 maps to
            // 0.5 and, after squaring, to 0.25. Values outside the range clamp to 0 or 1.
            double value = (smoothedGains[i] * multiplier - shiftedNoiseFloor) /
                    shiftedMaxGain;
            if (value < 0.0) {
                value = 0.0;
            }
            if (value > 1.0) {
                value = 1.0;
            }
            gainsGammaNormalized[i] = value * value;
        }

        // Create 5 different zoom levels.
        mLenByZoomLevel = new int[5];
        mZoomFactorByZoomLevel = new double[5];
        mValuesByZoomLevel = new double[5][];

        // Level 0 is doubled, with interpolated values between the real points.
        mLenByZoomLevel[0] = numFrames * 2;
        mZoomFactorByZoomLevel[0] = 2.0;
        mValuesByZoomLevel[0] = new double[mLenByZoomLevel[0]];
        if (numFrames > 0) {
            // Level 0 has two entries per frame: a midpoint with the previous value, then the real
            // value. The first frame's midpoint is taken against 0, so 0.2, 0.6 becomes 0.1, 0.2,
            // 0.4, 0.6.
            mValuesByZoomLevel[0][0] = 0.5 * gainsGammaNormalized[0];
            mValuesByZoomLevel[0][0 + 1] = gainsGammaNormalized[0];
        }

        for (int i = 1; i < numFrames; i++) {
            mValuesByZoomLevel[0][2 * i] = 0.5 * (gainsGammaNormalized[i - 1] + gainsGammaNormalized[i]);
            mValuesByZoomLevel[0][2 * i + 1] = gainsGammaNormalized[i];
        }

        // Level 1 is normal.
        mLenByZoomLevel[1] = numFrames;
        mValuesByZoomLevel[1] = new double[mLenByZoomLevel[1]];
        mZoomFactorByZoomLevel[1] = 1.0;
        for (int i = 0; i < mLenByZoomLevel[1]; i++) {
            mValuesByZoomLevel[1][i] = gainsGammaNormalized[i];
        }

        // Each subsequent level is half the resolution of the previous.
        for (int level = 2; level < 5; level++) {
            // Each level averages pairs from the one before. Integer halving drops an odd last
            // value: 7 values become 3.
            mLenByZoomLevel[level] = mLenByZoomLevel[level - 1] / 2;
            mValuesByZoomLevel[level] = new double[mLenByZoomLevel[level]];
            mZoomFactorByZoomLevel[level] = mZoomFactorByZoomLevel[level - 1] / 2.0;
            for (int i = 0; i < mLenByZoomLevel[level]; i++) {
                mValuesByZoomLevel[level][i] =
                        0.5 * (mValuesByZoomLevel[level - 1][2 * i] +
                                mValuesByZoomLevel[level - 1][2 * i + 1]);
            }
        }

        // Every new file starts at level 0, the doubled resolution.
        mZoomLevel = 0;
    }

    private void computeIntsForThisZoomLevel() {
        // Subtracting 1 keeps the bar inside the view. For a height of 100, halfHeight is 49, so a
        // value of 1.0 spans y 1 to 100 around the centre at 50.
        int halfHeight = (getMeasuredHeight() / 2) - 1;
        mHeightsAtThisZoomLevel = new int[mLenByZoomLevel[mZoomLevel]];
        for (int i = 0; i < mLenByZoomLevel[mZoomLevel]; i++) {
            mHeightsAtThisZoomLevel[i] =
                    (int) (mValuesByZoomLevel[mZoomLevel][i] * halfHeight);
        }

        LOG.i(TAG, "mHeightsAtThisZoomLevel:" + Arrays.toString(mHeightsAtThisZoomLevel));
    }
}
