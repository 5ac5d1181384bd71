/*
 * Shows a full-screen dialog where the user picks an output resolution and quality, or audio-only
 * extraction, and sees an estimated file size for each resolution before confirming. The host
 * first calls setTrackItems, which stores the total duration in seconds, the frame aspect ratio
 * and a per-second audio term. onCreateView then fills both spinners from saved preferences and
 * asks the resolution adapter to compute sizes from getWidthHeight and calcBitRate; a change of
 * quality recomputes them. On confirm the dialog checks free storage, saves the choices and passes
 * width, height, bitrate and the audio-only flag to the host Activity through
 * OnEncodingOptionsListener.
 */
package com.cyrono.gommix.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.LabeledSwitch;
import com.cyrono.gommix.views.toggle.OnToggledListener;
import com.cyrono.gommix.views.toggle.ToggleableView;

import java.util.ArrayList;
import java.util.Locale;

public class EncodingOptionsDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG = "EncodingOptionsDialog";
    /**
     * Free-space reserve in bytes; confirm is refused unless available storage exceeds this plus
     * the estimated output size.
     */
    private static final long MINIMUM_STORAGE_SIZE = 104857600L;

    private Spinner encodingResolutionSpinner;
    private Spinner encodingQualitySpinner;

    private Typeface mTypefaceNormal;
    private Typeface mTypefaceBold;

    private TextView mTxtExtractVideo;
    private TextView mTxtExtractAudio;

    private LabeledSwitch mLabeledSwitch;

    private OnEncodingOptionsListener mListener;

    private Toaster mToaster = new Toaster();
    private SpinnerAdapter mSpinnerQualityAdapter;
    private SpinnerResolutionAdapter mSpinnerResolutionAdapter;
    /**
     * When true, the audio-only switch is on: both spinners are disabled, their adapters draw rows
     * in the dimmed colour, and the flag is passed to the listener on confirm.
     */
    private boolean isAudioOnly = false;
    /**
     * Sum of all track durations in seconds, set by setTrackItems; it stays 0 if that is not
     * called, and then only zero-duration estimates of 0.0MB are shown.
     */
    private int mMaxDuration = 0;
    /**
     * Added once per second of duration to the size estimate, in the same kilobyte unit as
     * bitrate/8; 0 until setTrackItems sets it.
     */
    private float mAudioBpsToKbyte = 0;
    /**
     * Frame proportions from Config.getAspectRatio, read by getWidthHeight as [width, height];
     * null selects the fixed 1080x720 fallback size.
     */
    private float[] mAspectRatio;

    public EncodingOptionsDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NORMAL;

        // The style has to be set in onCreate, before the Dialog is created, for the theme to
        // apply.
        setStyle(style, R.style.NoTitleFullScreenTransparentDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_encoding_options, null, false);

        mTxtExtractVideo = view.findViewById(R.id.txt_extract_video);
        encodingResolutionSpinner = view.findViewById(R.id.spn_encoding_resolution);
        encodingQualitySpinner = view.findViewById(R.id.spn_encoding_quality);
        mTxtExtractAudio = view.findViewById(R.id.txt_extract_audio);
        mLabeledSwitch = view.findViewById(R.id.btn_extract_audio);

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        View btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        // This order fixes what a selected position means: onClick maps positions 0 to 3 to target
        // heights 1080, 720, 540 and 360, and EncodingOptionItem.setDuration matches these labels
        // by exact string.
        ArrayList<EncodingOptionItem> resolutionItems = new ArrayList<>();
        resolutionItems.add(new EncodingOptionItem("1080p"));
        resolutionItems.add(new EncodingOptionItem("720p"));
        resolutionItems.add(new EncodingOptionItem("540p"));
        resolutionItems.add(new EncodingOptionItem("360p"));
        mSpinnerResolutionAdapter = new SpinnerResolutionAdapter(getContext(), resolutionItems);
        encodingResolutionSpinner.setAdapter(mSpinnerResolutionAdapter);
        // The saved positions restore the previous choice, so they must stay within the sizes of
        // these lists.
        encodingResolutionSpinner.setSelection(Preferences.getEncodingResolution(getContext()));

        // Positions 0, 1 and 2 are passed to calcBitRate as the quality, where 0 selects the
        // highest bits per pixel.
        ArrayList<String> qualityItems = new ArrayList<>();
        qualityItems.add(getString(R.string.quality_high));
        qualityItems.add(getString(R.string.quality_normal));
        qualityItems.add(getString(R.string.quality_low));
        mSpinnerQualityAdapter = new SpinnerAdapter(getContext(), qualityItems);
        encodingQualitySpinner.setAdapter(mSpinnerQualityAdapter);
        encodingQualitySpinner.setSelection(Preferences.getEncodingQuality(getContext()));

        encodingQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Size estimates depend on the quality position, so each change of quality
                // recomputes every resolution row with the current duration.
                mSpinnerResolutionAdapter.setMaxDuration(mMaxDuration);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // First estimate, using the duration from setTrackItems and the restored quality position.
        mSpinnerResolutionAdapter.setMaxDuration(mMaxDuration);

        mLabeledSwitch.setOn(isAudioOnly);
        // After the spinners are enabled or disabled, notifyDataSetChanged redraws the rows so
        // getView picks up the new isAudioOnly colours.
        mLabeledSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                isAudioOnly = isOn;
                encodingResolutionSpinner.setEnabled(!isOn);
                encodingQualitySpinner.setEnabled(!isOn);
                mSpinnerResolutionAdapter.notifyDataSetChanged();
                mSpinnerQualityAdapter.notifyDataSetChanged();
                changeExtractMode(isOn);
            }
        });

        mTypefaceNormal = ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbr);
        mTypefaceBold = ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbeb);

        return view;
    }

    /**
     * Resolution spinner adapter whose rows show each label with its estimated size; the
     * EncodingOptionItem objects hold the computed values.
     */
    private class SpinnerResolutionAdapter extends ArrayAdapter<EncodingOptionItem> {
        LayoutInflater inflater;

        private SpinnerResolutionAdapter(Context context, ArrayList<EncodingOptionItem> encodingOptionItem) {
            super(context, R.layout.spinner_item, encodingOptionItem);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Estimated size in megabytes as rounded by setDuration; onClick converts it to bytes for
         * the storage check.
         */
        public float getCapacity(int position) {
            return getItem(position).capacity;
        }

        /**
         * Recomputes every item with the quality spinner's current position, then refreshes the
         * spinner so the new sizes show.
         */
        public void setMaxDuration(int duration) {
            LOG.i(TAG, "setMaxDuration:" + duration);
            int count = getCount();
            for (int i = 0; i < count; i++) {
                getItem(i).setDuration(duration, encodingQualitySpinner.getSelectedItemPosition());
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.spinner_item, parent, false);

            TextView txtResolution = convertView.findViewById(android.R.id.text1);
            TextView txtCapacity = convertView.findViewById(android.R.id.text2);

            EncodingOptionItem item = getItem(position);
            txtResolution.setText(item.resolution);
            txtCapacity.setText(item.estimatedCapacity);

            // Both branches set colours because convertView may be a recycled row drawn in the
            // other mode; compound icons on the size text are tinted along with the text.
            if (isAudioOnly) {
                txtResolution.setTextColor(ContextCompat.getColor(getContext(), R.color.Black_50_000000));
                txtCapacity.setTextColor(ContextCompat.getColor(getContext(), R.color.Black_50_000000));

                for (Drawable icon : txtCapacity.getCompoundDrawablesRelative()) {
                    if (icon != null) {
                        icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(txtCapacity.getContext(), R.color.Black_50_000000), PorterDuff.Mode.SRC_IN));
                    }
                }
            } else {
                txtResolution.setTextColor(ContextCompat.getColor(getContext(), R.color.Mischka_100_A8A9B2));
                txtCapacity.setTextColor(Color.WHITE);

                for (Drawable icon : txtCapacity.getCompoundDrawablesRelative()) {
                    if (icon != null) {
                        icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                    }
                }
            }

            return convertView;
        }

        /**
         * Drop-down rows show the same label and size but are not tinted by mode.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.spinner_item_dropdown, parent, false);

            TextView txtResolution = convertView.findViewById(android.R.id.text1);
            TextView txtCapacity = convertView.findViewById(android.R.id.text2);

            EncodingOptionItem item = getItem(position);
            txtResolution.setText(item.resolution);
            txtCapacity.setText(item.estimatedCapacity);

            return convertView;
        }
    }

    /**
     * One resolution row: its label, the formatted size text and the numeric size in megabytes.
     */
    private class EncodingOptionItem {
        public String resolution;
        public String estimatedCapacity;
        public float capacity;

        public EncodingOptionItem(String res) {
            resolution = res;
        }

        /**
         * Example: 60 s at 720p for a 16:9 frame and quality 1 gives 1280x720 and 2160 from
         * calcBitRate, so 60*270 + 60*16.25 = 17175 KB, 16.77 MB, shown as 16.8MB. A label not
         * matched here leaves bitrate 0, so only the audio term counts.
         */
        public void setDuration(int duration, int quality) {
            int pixelWidth = 0;
            int pixelHeight = 0;
            int bitrate = 0;
            if (resolution.equals("1080p")) {
                int[] xy = getWidthHeight(1080);
                pixelWidth = xy[0];
                pixelHeight = xy[1];
                bitrate = calcBitRate(pixelWidth, pixelHeight, quality);
            } else if (resolution.equals("720p")) {
                int[] xy = getWidthHeight(720);
                pixelWidth = xy[0];
                pixelHeight = xy[1];
                bitrate = calcBitRate(pixelWidth, pixelHeight, quality);
            } else if (resolution.equals("540p")) {
                int[] xy = getWidthHeight(540);
                pixelWidth = xy[0];
                pixelHeight = xy[1];
                bitrate = calcBitRate(pixelWidth, pixelHeight, quality);
            } else if (resolution.equals("360p")) {
                int[] xy = getWidthHeight(360);
                pixelWidth = xy[0];
                pixelHeight = xy[1];
                bitrate = calcBitRate(pixelWidth, pixelHeight, quality);
            }

            // calcBitRate returns units of 1024 bits per second, so dividing by 8 gives kilobytes
            // per second, and multiplying by seconds gives kilobytes.
            capacity = (duration * ((float) bitrate / 8)) + (duration * mAudioBpsToKbyte);
            // Converts kilobytes to megabytes and rounds to one decimal place.
            capacity = (float) Math.round((capacity / 1024) * 10) / 10;
            estimatedCapacity = String.format(Locale.getDefault(), "%.1fMB", capacity);
            LOG.i(TAG, "resolution:" + resolution + " estimatedCapacity:" + estimatedCapacity + " duration:" + duration + " capacity:" + capacity);
        }
    }

    /**
     * When ratio[0] > ratio[1] the height takes the target and the width is scaled; otherwise,
     * square included, the width takes the target and the height is scaled. Example: 16:9 at 720
     * gives 1280x720, 9:16 at 720 gives 720x1280; scaled values are truncated to int.
     */
    private int[] getWidthHeight(int targetHeight) {
        int[] xy = new int[2];
        if (mAspectRatio != null) {
            if (mAspectRatio[0] > mAspectRatio[1]) {
                xy[0] = (int) (targetHeight * mAspectRatio[0] / mAspectRatio[1]);
                xy[1] = targetHeight;
            } else {
                xy[0] = targetHeight;
                xy[1] = (int) (targetHeight / mAspectRatio[0] * mAspectRatio[1]);
            }
        } else {
            // Without an aspect ratio the result is 1080x720 whatever the target height.
            xy[0] = 1080;
            xy[1] = 720;
        }

        // Each odd dimension is lowered by one so both come out even.
        if (xy[0] % 2 == 1) {
            xy[0] = xy[0] - 1;
        }

        if (xy[1] % 2 == 1) {
            xy[1] = xy[1] - 1;
        }

        return xy;
    }

    /**
     * Bits per pixel per frame (0.14 for quality 0, 0.1 for 1, 0.07 for any other) times 24 frames
     * times the pixel count, divided by 1024. Example: 1920x1080 at quality 1 gives
     * 0.1*24*2073600, about 4976640, returned as 4860.
     */
    public static int calcBitRate(int pixelWidth, int pixelHeight, int quality) {
        final int FRAME_RATE = 24;                  //24fps

        float bpp = 0.1F;
        if (quality == 0)
            bpp = 0.14F;
        else if (quality == 1)
            bpp = 0.1F;
        else
            bpp = 0.07F;

        int bitRate = (int) (bpp * FRAME_RATE * pixelWidth * pixelHeight);
        return bitRate / 1024;
    }

    /**
     * Quality spinner adapter that shows the quality label and dims the row in audio-only mode
     * like the resolution adapter; the text of the second view is never set here, only its
     * colours.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;

        private SpinnerAdapter(Context context, ArrayList<String> qualityOption) {
            super(context, R.layout.spinner_item, qualityOption);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.spinner_item, parent, false);

            TextView txtQuality = convertView.findViewById(android.R.id.text1);
            TextView txtBitrate = convertView.findViewById(android.R.id.text2);

            txtQuality.setText(getItem(position));
            if (isAudioOnly) {
                txtQuality.setTextColor(ContextCompat.getColor(getContext(), R.color.Black_50_000000));
                txtBitrate.setTextColor(ContextCompat.getColor(getContext(), R.color.Black_50_000000));

                for (Drawable icon : txtBitrate.getCompoundDrawablesRelative()) {
                    if (icon != null) {
                        icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(txtBitrate.getContext(), R.color.Black_50_000000), PorterDuff.Mode.SRC_IN));
                    }
                }
            } else {
                txtQuality.setTextColor(ContextCompat.getColor(getContext(), R.color.Mischka_100_A8A9B2));
                txtBitrate.setTextColor(Color.WHITE);

                for (Drawable icon : txtBitrate.getCompoundDrawablesRelative()) {
                    if (icon != null) {
                        icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
                    }
                }
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.spinner_item_dropdown, parent, false);

            TextView txtQuality = convertView.findViewById(android.R.id.text1);

            txtQuality.setText(getItem(position));

            return convertView;
        }
    }

    private void changeExtractMode(boolean isAudio) {
    }

    /**
     * Called before the view is built, these values feed the first estimate in onCreateView;
     * called later, they appear only after the quality changes. Durations are summed and divided
     * by 1000 with truncation, so 2500 and 1800 give 4. Dimensions come from the first track that
     * leaves videoWidth non-zero, swapped when its videoRotation is not a multiple of 180. An
     * empty list leaves the duration 0 and passes zero dimensions to Config.getAspectRatio.
     */
    public void setTrackItems(ArrayList<TrackItem> list) {
        int rotation = 0;
        int videoWidth = 0;
        int videoHeight = 0;
        mMaxDuration = 0;
        for (TrackItem trackItem : list) {
            mMaxDuration += trackItem.getCurrentDuration();
            if (videoWidth == 0) {
                rotation = trackItem.getAspectRatio();
                if ((trackItem.videoRotation % 180) != 0) {
                    videoWidth = trackItem.height;
                    videoHeight = trackItem.width;
                }
                else {
                    videoWidth = trackItem.width;
                    videoHeight = trackItem.height;
                }
            }
        }
        mMaxDuration /= 1000;

        mAudioBpsToKbyte = 16.25F;
        mAspectRatio = Config.getAspectRatio(rotation, videoWidth, videoHeight);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener comes only from a host Activity that implements the interface; otherwise
        // confirm does nothing.
        if (context instanceof OnEncodingOptionsListener) {
            mListener = (OnEncodingOptionsListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (mListener != null) {
                    int resolution = encodingResolutionSpinner.getSelectedItemPosition();
                    int quality = encodingQualitySpinner.getSelectedItemPosition();
                    // The megabyte estimate is converted to bytes so it can be compared with
                    // available storage and the reserve.
                    float capacity = mSpinnerResolutionAdapter.getCapacity(resolution) * 1024F * 1024F;
                    long storageSize = Utils.getAvailableStorageSize();
                    // With too little space a toast is shown, and the method returns before
                    // preferences are saved or the listener is called.
                    if (storageSize <= MINIMUM_STORAGE_SIZE + capacity) {
                        LOG.i(TAG, "capacity:" + capacity);
                        LOG.i(TAG, "MINIMUM_STORAGE_SIZE:" + MINIMUM_STORAGE_SIZE);
                        LOG.i(TAG, "storageSize:" + storageSize);
                        mToaster.showToast(getContext(), R.string.error_not_enough_storage);
                        return;
                    }

                    int videoWidth = 0;
                    int videoHeight = 0;
                    // Positions follow the order of resolutionItems; any other position, such as
                    // no selection, falls back to a target height of 720.
                    switch (resolution) {
                        case 0:
                            int[] xy0 = getWidthHeight(1080);
                            videoWidth = xy0[0];
                            videoHeight = xy0[1];
                            break;
                        case 1:
                            int[] xy1 = getWidthHeight(720);
                            videoWidth = xy1[0];
                            videoHeight = xy1[1];
                            break;
                        case 2:
                            int[] xy2 = getWidthHeight(540);
                            videoWidth = xy2[0];
                            videoHeight = xy2[1];
                            break;
                        case 3:
                            int[] xy3 = getWidthHeight(360);
                            videoWidth = xy3[0];
                            videoHeight = xy3[1];
                            break;
                        default:
                            int[] xyDefault = getWidthHeight(720);
                            videoWidth = xyDefault[0];
                            videoHeight = xyDefault[1];
                            break;
                    }
                    Preferences.setEncodingResolution(getContext(), resolution);
                    Preferences.setEncodingQuality(getContext(), quality);
                    // The bitrate is recomputed from the final dimensions with the same formula
                    // used for the size estimate.
                    int bitRate = EncodingOptionsDialog.calcBitRate(videoWidth, videoHeight, quality);
                    mListener.onEncodingOptions(videoWidth, videoHeight, bitRate, isAudioOnly);
                }
                break;

            case R.id.btn_close:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach, so a later confirm does nothing until onAttach sets the listener
        // again.
        mListener = null;
    }

    /**
     * Implemented by the host Activity; it receives even width and height in pixels, the bitrate
     * in units of 1024 bits per second, and the audio-only flag.
     */
    public interface OnEncodingOptionsListener {
        void onEncodingOptions(int pixelWidth, int pixelHeight, int bitrate, boolean audioOnly);
    }
}
