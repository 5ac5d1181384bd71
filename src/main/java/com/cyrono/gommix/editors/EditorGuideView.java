/*
 * Runs a tap-through guide overlay. It inflates its own layout and starts on step 1, and each tap
 * or back() call hides the current step and shows the next one, in the order 1, 2, 4, 5. After
 * step 5 it hides the whole overlay. The visibility of the step views is the only state it keeps:
 * back() and setDimView() both read it in that order to find the current step. setDataPath fills
 * three rounded thumbnails, and setTimeLineHeight fits the swap panel to a timeline view after
 * that view has been laid out.
 */
package com.cyrono.gommix.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.glide.RoundedCornersTransformation;
import com.cyrono.gommix.utils.Utils;

public class EditorGuideView extends FrameLayout implements View.OnClickListener {
    /**
     * Whichever of the step views is VISIBLE is the current step; no separate step counter exists.
     */
    private View mViewStep1, mViewStep2, mViewStep4, mViewStep5, mViewStep4Submenu, mViewStep5Swap;
    /**
     * Dim layer; setDimView() anchors it above either the menu or the track centre.
     */
    private View mViewDIM;

    public EditorGuideView(@NonNull Context context) {
        this(context, null);
    }

    public EditorGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditorGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // Inflating with this view as parent attaches the layout here, so the findViewById calls
        // below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_guide, this);

        mViewStep1 = findViewById(R.id.view_guide_step1);
        mViewStep2 = findViewById(R.id.view_guide_step2);
        mViewStep4 = findViewById(R.id.view_guide_step4);
        mViewStep4Submenu = findViewById(R.id.view_guide_step4_submenu);
        mViewStep5 = findViewById(R.id.view_guide_step5);
        mViewStep5Swap = findViewById(R.id.layout_guide_track);
        mViewDIM = findViewById(R.id.layout_guide_dim);


        // Only step 1 starts shown. The swap panel is INVISIBLE rather than GONE, so it still
        // takes part in layout while hidden.
        mViewStep1.setVisibility(VISIBLE);
        mViewStep2.setVisibility(GONE);
        mViewStep4.setVisibility(GONE);
        mViewStep4Submenu.setVisibility(GONE);
        mViewStep5.setVisibility(GONE);
        mViewStep5Swap.setVisibility(INVISIBLE);

        // Clipping to the outline keeps each container's children inside the outline of that
        // container's background.
        findViewById(R.id.layout_guide_track_bg1).setClipToOutline(true);
        findViewById(R.id.layout_guide_track_bg2).setClipToOutline(true);
        findViewById(R.id.layout_guide_track_bg3).setClipToOutline(true);

        // A tap anywhere on the overlay advances one step through onClick.
        setOnClickListener(this);
    }

    /**
     * Loads one path into all three thumbnails with the same size and corner treatment.
     */
    public void setDataPath(String dataPath) {
        ImageView layout_guide_track_bg1_img = findViewById(R.id.layout_guide_track_bg1_img);
        ImageView layout_guide_track_bg2_img = findViewById(R.id.layout_guide_track_bg2_img);
        ImageView layout_guide_track_bg3_img = findViewById(R.id.layout_guide_track_bg3_img);

        // The transforms run in order: centre-crop first, then rounding of all corners with a
        // radius of 15 converted by Utils.getDimensionToPixel.
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCornersTransformation(Utils.getDimensionToPixel(getContext(), 15), 0, RoundedCornersTransformation.CornerType.ALL));

        // override(250) requests a 250x250 pixel result, and dontAnimate skips Glide's fade-in.
        Glide.with(layout_guide_track_bg1_img)
                .load(dataPath)
                .dontAnimate()
                .apply(options)
                .override(250)
                .into(layout_guide_track_bg1_img);

        Glide.with(layout_guide_track_bg2_img)
                .load(dataPath)
                .dontAnimate()
                .apply(options)
                .override(250)
                .into(layout_guide_track_bg2_img);

        Glide.with(layout_guide_track_bg3_img)
                .load(dataPath)
                .dontAnimate()
                .apply(options)
                .override(250)
                .into(layout_guide_track_bg3_img);
    }

    public void setTimeLineHeight(View view) {
        // Posting defers the work until after layout, so getHeight() returns the measured height
        // instead of 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                int trackHeight = view.getHeight();
                // The swap panel takes exactly the given view's height.
                ViewGroup.LayoutParams params = mViewStep5Swap.getLayoutParams();
                params.height = view.getHeight();
                mViewStep5Swap.setLayoutParams(params);

                // The base is 52 converted by Utils.getDimensionToPixel. A taller track pulls step
                // 5 down by half of the excess. For example, with a 200 px track and a 156 px
                // base, the margin is 44 and bottomMargin becomes -22; with a margin of 45,
                // integer division also gives -22.
                int defaultHeight = Utils.getDimensionToPixel(getContext(), 52);

                // If the track is not taller than the base, step 5 keeps its existing bottom
                // margin.
                if (trackHeight > defaultHeight) {
                    int margin = trackHeight - defaultHeight;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewStep5.getLayoutParams();
                    layoutParams.bottomMargin = -margin / 2;
                    mViewStep5.setLayoutParams(layoutParams);
                }

                setDimView();
            }
        });
    }

    /**
     * RelativeLayout keeps one subject per rule verb, so each addRule(ABOVE, ...) replaces the
     * previous anchor. Steps 1 and 4 anchor the dim layer above the menu, and steps 2 and 5 anchor
     * it above the track centre. When no step is visible, nothing changes.
     */
    private void setDimView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewDIM.getLayoutParams();
        if (mViewStep1.getVisibility() == VISIBLE) {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_guide_menu);
        } else if (mViewStep2.getVisibility() == VISIBLE) {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_guide_track_center);
            // Step 2 also shades the menu with a 50% black background.
            findViewById(R.id.layout_guide_menu).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.Black_50_000000));
        } else if (mViewStep4.getVisibility() == VISIBLE) {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_guide_menu);
        } else if (mViewStep5.getVisibility() == VISIBLE) {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_guide_track_center);
        }
    }

    /**
     * @return 화면을 더 이상 올린 상태를 유지할 필요가 없을 경우 true
     */
    public boolean back() {
        // Each call advances exactly one step and returns false, including the last step, which
        // hides the whole overlay. Only a call made after the guide has finished returns true.
        // Starting from step 1, five calls return false, false, false, false, true.
        if (mViewStep1.getVisibility() == VISIBLE) {
            mViewStep1.setVisibility(GONE);
            mViewStep2.setVisibility(VISIBLE);
        } else if (mViewStep2.getVisibility() == VISIBLE) {
            mViewStep2.setVisibility(GONE);
            mViewStep4.setVisibility(VISIBLE);
            mViewStep4Submenu.setVisibility(VISIBLE);
        } else if (mViewStep4.getVisibility() == VISIBLE) {
            mViewStep4.setVisibility(GONE);
            mViewStep4Submenu.setVisibility(GONE);
            mViewStep5.setVisibility(VISIBLE);
            // The swap panel appears with step 5 and is not hidden again; the overlay itself is
            // hidden on the following step.
            mViewStep5Swap.setVisibility(VISIBLE);
        } else if (mViewStep5.getVisibility() == VISIBLE) {
            mViewStep5.setVisibility(GONE);
            // Hiding the overlay ends the guide, so no step view is visible for the next call.
            setVisibility(GONE);
        } else {
            return true;
        }
        // Re-anchors the dim layer for the step just shown.
        setDimView();
        return false;
    }

    @Override
    public void onClick(View v) {
        // The finished/not-finished result is ignored for taps.
        back();
    }
}
