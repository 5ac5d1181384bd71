/*
 * Maps each selectable image filter to a localized label and builds matching effect objects for
 * two rendering paths: GPUImage filters, wrapped as Glide transformations for still bitmaps, and
 * GlFilter objects from the mp4compose encoder filters. Both factory methods switch over the same
 * constants and decode the same drawable or raw resources, so adding a constant means adding a
 * case to each. Each call decodes its resources afresh and keeps no state between calls.
 * createGlFilterWatermark builds on createGlFilter and can add a watermark stage after the chosen
 * effect.
 */
package com.daasuu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Transformation;
import com.daasuu.epf.filter.GPUImageLookup3x3Filter;
import com.daasuu.mp4compose.encoderfilters.GlAlphaBlendFilter;
import com.daasuu.mp4compose.encoderfilters.GlFilter;
import com.daasuu.mp4compose.encoderfilters.GlGroupFilter;
import com.daasuu.mp4compose.encoderfilters.GlHazeFilter;
import com.daasuu.mp4compose.encoderfilters.GlInvertFilter;
import com.daasuu.mp4compose.encoderfilters.GlLookup3x3Filter;
import com.daasuu.mp4compose.encoderfilters.GlLookupFilter;
import com.daasuu.mp4compose.encoderfilters.GlSepiaFilter;
import com.daasuu.mp4compose.encoderfilters.GlToneCurveFilter;
import com.daasuu.mp4compose.encoderfilters.GlToonFilter;
import com.daasuu.mp4compose.encoderfilters.GlWatermarkFilter;
import com.cyrono.gommix.R;
import com.cyrono.gommix.glide.GPUImageFilterTransformation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

public enum FilterType {

    DEFAULT(R.string.filter_original),
    TONE_CURVE(R.string.filter_toneCurve),
    LOOKUP_CAMERA_FILM(R.string.filter_cameraFilm),
    LOOKUP_GING(R.string.filter_ging),
    LOOKUP_PASTEL(R.string.filter_pastel),
    LOOKUP_CLAREN(R.string.filter_claren),
    LOOKUP_TOPAZ(R.string.filter_topaz),
    LOOKUP_LUD(R.string.filter_lud),
    LOOKUP_JUN(R.string.filter_jun),
    LOOKUP_SAPPHIRE(R.string.filter_sapphire),
    HAZE(R.string.filter_haze),
    LOOKUP_AMATORKA(R.string.filter_amatorka),
    LOOKUP_TURQUOISE(R.string.filter_turquoise),
    CARTOON(R.string.filter_cartoon),
    LOOKUP_VINTAGE(R.string.filter_vintage),
    LOOKUP_OLD_PICTURE(R.string.filter_old_picture),
    SEPIA(R.string.filter_sepia),
    LOOKUP_CELLOPHANE(R.string.filter_cellophane),
    INVERT(R.string.filter_invert);

    /**
     * String resource id for the label, resolved on each display call so the text follows the
     * Context's current configuration.
     */
    private int displayResource;

    FilterType(int displayResource) {
        this.displayResource = displayResource;
    }

    public String display(Context context) {
        return context.getString(displayResource);
    }

    /**
     * Returns a new mutable ArrayList holding every constant in declaration order, so callers can
     * reorder or trim it without touching the enum's own values array.
     */
    public static List<FilterType> createFilterList() {
        List<FilterType> filters = new ArrayList<>();
        filters.addAll(Arrays.asList(FilterType.values()));
        return filters;
    }

    /**
     * DEFAULT yields null, which callers must treat as "no transformation". Every other constant
     * wraps the GPUImage filter from createGPUFilter, so the Glide path and the GPUImage path stay
     * in step.
     */
    public static Transformation<Bitmap> createTransformation(FilterType filterType, Context context) {
        switch (filterType) {
            case DEFAULT:
                return null;
            default:
                return new GPUImageFilterTransformation(context, createGPUFilter(filterType, context));
        }
    }

    /**
     * Returns null for DEFAULT and a freshly built GPUImage filter for each other constant. Lookup
     * cases decode their table bitmap on every call, and nothing is cached.
     */
    public static GPUImageFilter createGPUFilter(FilterType filterType, Context context) {
        switch (filterType) {
            case DEFAULT:
                return null;
            case TONE_CURVE:
                // The tone curve is read from a raw resource stream that the filter parses when
                // setFromCurveFileInputStream is called.
                InputStream is = context.getResources().openRawResource(R.raw.tone_cuver_sample);
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                toneCurveFilter.setFromCurveFileInputStream(is);
                return toneCurveFilter;
            case LOOKUP_CAMERA_FILM:
                // Most LOOKUP_ constants use the 3x3 lookup variant. Only AMATORKA uses the plain
                // GPUImageLookupFilter, and the GL path makes the same split.
                GPUImageLookup3x3Filter cameraFilmFilter = new GPUImageLookup3x3Filter();
                cameraFilmFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_film_01));
                return cameraFilmFilter;
            case LOOKUP_GING:
                GPUImageLookup3x3Filter gingFilter = new GPUImageLookup3x3Filter();
                gingFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_ging));
                return gingFilter;
            case LOOKUP_PASTEL:
                GPUImageLookup3x3Filter pastelFilter = new GPUImageLookup3x3Filter();
                pastelFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pastel_01));
                return pastelFilter;
            case LOOKUP_CLAREN:
                GPUImageLookup3x3Filter clarenFilter = new GPUImageLookup3x3Filter();
                clarenFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_claren));
                return clarenFilter;
            case LOOKUP_TOPAZ:
                GPUImageLookup3x3Filter topazFilter = new GPUImageLookup3x3Filter();
                topazFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.topaz_01));
                return topazFilter;
            case LOOKUP_LUD:
                GPUImageLookup3x3Filter ludFilter = new GPUImageLookup3x3Filter();
                ludFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_lud));
                return ludFilter;
            case LOOKUP_JUN:
                GPUImageLookup3x3Filter junFilter = new GPUImageLookup3x3Filter();
                junFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_jun));
                return junFilter;
            case LOOKUP_SAPPHIRE:
                GPUImageLookup3x3Filter sapphireFilter = new GPUImageLookup3x3Filter();
                sapphireFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sapphire_01));
                return sapphireFilter;
            case HAZE:
                return new GPUImageHazeFilter();
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter amatorkaFilter = new GPUImageLookupFilter();
                amatorkaFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorkaFilter;
            case LOOKUP_TURQUOISE:
                GPUImageLookup3x3Filter turquoiseFilter = new GPUImageLookup3x3Filter();
                turquoiseFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.turquoise_01));
                return turquoiseFilter;
            case CARTOON:
                return new GPUImageToonFilter();
            case LOOKUP_VINTAGE:
                GPUImageLookup3x3Filter vintageFilter = new GPUImageLookup3x3Filter();
                vintageFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage_01));
                return vintageFilter;
            case LOOKUP_OLD_PICTURE:
                GPUImageLookup3x3Filter oldPictureFilter = new GPUImageLookup3x3Filter();
                oldPictureFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.old_picture_01));
                return oldPictureFilter;
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case LOOKUP_CELLOPHANE:
                // Cellophane is an alpha blend of a fixed wallpaper bitmap over the image, not a
                // colour lookup.
                GPUImageAlphaBlendFilter cellophaneFilter = new GPUImageAlphaBlendFilter();
                cellophaneFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_01));
                // Blend weight for the overlay bitmap. Only this GPUImage path sets it explicitly.
                cellophaneFilter.setMix(.55f);
                return cellophaneFilter;
            case INVERT:
                return new GPUImageColorInvertFilter();
        }
        // Every current constant has a case above, so this is reached only if a new constant is
        // added without a case, and it then silently returns null. The compiler requires it
        // because the switch has no default.
        return null;
    }

    /**
     * When isWatermark is false this returns the same object as createGlFilter. When it is true,
     * the effect and a watermark bitmap placed at RIGHT_BOTTOM are combined in a GlGroupFilter,
     * with the effect added first and the watermark second.
     */
    public static GlFilter createGlFilterWatermark(Context context, FilterType filterType, boolean isWatermark) {
        GlFilter simpleFilter = createGlFilter(context, filterType);
        if (isWatermark) {
            GlWatermarkFilter watermarkFilter = new GlWatermarkFilter(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.img_watermark1),
                    GlWatermarkFilter.Position.RIGHT_BOTTOM,
                    48
            );
            // The group holds the effect before the watermark, so the effect filter sits ahead of
            // the watermark stage in the chain.
            GlGroupFilter filter = new GlGroupFilter();
            filter.addFilter(simpleFilter);
            filter.addFilter(watermarkFilter);
            return filter;

        } else {
            return simpleFilter;
        }

    }

    /**
     * Encoder counterpart of createGPUFilter with the same resource for each constant. Unlike the
     * GPUImage path, DEFAULT returns a plain GlFilter rather than null, so every constant listed
     * here yields a non-null filter that can be used directly or grouped.
     */
    public static GlFilter createGlFilter(Context context, FilterType filterType) {
        switch (filterType) {
            case DEFAULT:
                return new GlFilter();
            case TONE_CURVE:
                // The raw stream is handed straight to the filter's constructor, which reads the
                // curve data from it.
                InputStream is = context.getResources().openRawResource(R.raw.tone_cuver_sample);
                return new GlToneCurveFilter(is);
            case LOOKUP_CAMERA_FILM:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_film_01));
            case LOOKUP_GING:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_ging));
            case LOOKUP_PASTEL:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.pastel_01));
            case LOOKUP_CLAREN:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_claren));
            case LOOKUP_TOPAZ:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.topaz_01));
            case LOOKUP_LUD:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_lud));
            case LOOKUP_JUN:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_jun));
            case LOOKUP_SAPPHIRE:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.sapphire_01));
            case HAZE:
                return new GlHazeFilter();
            case LOOKUP_AMATORKA:
                return new GlLookupFilter(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
            case LOOKUP_TURQUOISE:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.turquoise_01));
            case CARTOON:
                return new GlToonFilter();
            case LOOKUP_VINTAGE:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage_01));
            case LOOKUP_OLD_PICTURE:
                return new GlLookup3x3Filter(BitmapFactory.decodeResource(context.getResources(), R.drawable.old_picture_01));
            case SEPIA:
                return new GlSepiaFilter();
            case LOOKUP_CELLOPHANE:
                // Uses the same wallpaper overlay as the GPUImage cellophane case, but no mix
                // value is set here.
                return new GlAlphaBlendFilter(BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_01));
            case INVERT:
                return new GlInvertFilter();
        }
        // Reached only for a constant without a case above, which is not the case for any current
        // constant. It keeps the method compilable.
        return null;
    }

}
