/*
 * Lets the user choose how many whole seconds one image stays on screen, using a seek bar whose
 * progress p stands for p+1 seconds. The caller sets the ImageFile, optionally the maximum, and
 * the listener before showing. onCreateView seeds the bar from the file's duration in milliseconds
 * and loads a rounded thumbnail with Glide. Save writes the choice back into the same ImageFile in
 * milliseconds and then notifies the listener. Every button click dismisses the dialog.
 */
package com.cyrono.gommix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.glide.RoundedCornersTransformation;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.Locale;

/**
 * ImageDurationDialog
 * <p>1장당 이미지 보이는 시간을 설정하는 다이얼로그</p>
 */

public class ImageDurationDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG ="ImageDurationDialog";

    private ImageView mImgThumbnail;
    private TextView mTxtDuration;
    private SeekBar mSeekBar;

    private ImageFile mImageFile;
    private OnImageDurationListener mListener;
    /**
     * Maximum seek bar progress, so the default 9 allows 1 to 10 seconds; setMaxDuration must run
     * before onCreateView because setMax reads this field there.
     */
    private int mMaxDuration = 9;

    public void setOnImageDurationListener(OnImageDurationListener listener){
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleFullScreenTransparentDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mImageFile == null) {
            // Recreated by the framework without the image file, so there is nothing to edit.
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_image_duration, null, false);

        mImgThumbnail = view.findViewById(R.id.img_thumbnail);
        mTxtDuration = view.findViewById(R.id.txt_speed);
        mSeekBar = view.findViewById(R.id.seek_speed);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based: progress 0 shows "1s" and progress 4 shows "5s".
                updateDuration(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateDuration(seekBar.getProgress() + 1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateDuration(seekBar.getProgress()+ 1);
            }
        });
        mSeekBar.setMax(mMaxDuration);
        // The stored duration is in milliseconds: 3000 ms gives 3 s and progress 2. SeekBar clamps
        // values outside 0..max, so a duration under 1000 ms (giving -1) lands on 0.
        mSeekBar.setProgress((mImageFile.getDuration() / 1000) - 1);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);

        // The corner radius and the thumbnail width both come from Utils.getDimensionToPixel. The
        // width is the display width less the converted 170, and override with one value requests
        // that size for both width and height.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCornersTransformation(Utils.getDimensionToPixel(getContext(), 15),
                        0, RoundedCornersTransformation.CornerType.ALL));
        int imageWidth = Utils.getDisplayWidth(getContext())
                - Utils.getDimensionToPixel(getActivity(), 170);
        Glide.with(getContext())
                .load(mImageFile.getPath())
                .apply(requestOptions)
                .override(imageWidth).into(mImgThumbnail);
        return view;
    }

    private void updateDuration(int sec) {
        mTxtDuration.setText(String.format(Locale.getDefault(),"%ds",sec));
    }

    public void setImageFile(ImageFile imageFile) {
        mImageFile = imageFile;
    }

    public void setMaxDuration(int duration){
        mMaxDuration = duration;
    }

    @Override
    public void onClick(View v) {
        // The new duration is written only when a listener is set; without one, Save closes the
        // dialog just as Cancel does.
        if(v.getId() == R.id.btn_save){
            if(mListener != null){
                // Progress 4 becomes 5000 ms, matching the millisecond unit read back in
                // onCreateView.
                mImageFile.setDuration((mSeekBar.getProgress() + 1) * 1000);
                LOG.i(TAG, "duration:" + (mSeekBar.getProgress() + 1) * 1000);
                mListener.onChanged();
            }
        }

        dismissAllowingStateLoss();
    }

    /**
     * The callback carries no value; the receiver reads the new duration from the ImageFile it
     * passed to setImageFile, because onClick writes into that object.
     */
    public static interface OnImageDurationListener{
        public void onChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
