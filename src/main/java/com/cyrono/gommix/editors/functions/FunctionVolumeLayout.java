/*
 * Adjusts the playback volume of one item with a seek bar whose progress is a percentage, plus a
 * mute toggle on the icon. setVolume records the starting volume, which stays available through
 * getBeforeVolume. User drags, mute toggles and setVolume all pass through updateVolume, which
 * updates the label and icon and reports each value to mFunctionLayoutListener. Save, save all and
 * cancel finish the session as FUNCTION_VOLUME_CONTROL, with flags telling which was chosen.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrono.gommix.R;

import java.util.Locale;

public class FunctionVolumeLayout extends BaseFunctionLayout implements View.OnClickListener {

    /**
     * Volume given to setVolume, kept so the caller can read the starting value back.
     */
    private float mBeforeVolume = 1f;
    /**
     * Progress to restore on unmute; updated on every non-zero user drag and when muting.
     */
    private int mBeforeMuteVolume;

    private TextView mTxtVolume;
    private ImageView mImgVolume;
    private SeekBar mSeekBarVolume;

    /**
     * Mirrors whether the current volume is 0; updateVolume resets it from the value itself.
     */
    private boolean isMute;

    public FunctionVolumeLayout(Context context) {
        this(context, null);
    }

    public FunctionVolumeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionVolumeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionVolumeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_function_volume, this);

        mImgVolume = findViewById(R.id.img_function_volume);
        mTxtVolume = findViewById(R.id.txt_function_volume);
        mSeekBarVolume = findViewById(R.id.seek_function_volume);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_save_all).setOnClickListener(this);

        mImgVolume.setOnClickListener(this);

        mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled here; programmatic setProgress calls in setVolume
                // and setMute report the value themselves.
                if (fromUser) {
                    if (progress > 0) mBeforeMuteVolume = progress;
                    calculateVolumeValue(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                calculateVolumeValue(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calculateVolumeValue(seekBar.getProgress());
            }
        });
    }

    /**
     * Turns percent progress into a volume rounded to two decimals, e.g. 57 becomes 0.57.
     */
    private void calculateVolumeValue(int progress) {
        updateVolume(Math.round(progress * 0.01f * 100) / 100.f);
    }

    public void setVolume(float vol) {
        mBeforeVolume = vol;
        // A volume of 0.75 puts the bar at 75, which is also the value restored on unmute.
        mSeekBarVolume.setProgress((int)(vol * 100));
        mBeforeMuteVolume = (int)(vol * 100);
        updateVolume(vol);
    }

    public float getBeforeVolume() {
        return mBeforeVolume;
    }

    private void updateVolume(float volumeValue) {
        // The label truncates toward zero, so 0.567 shows "56%".
        mTxtVolume.setText(String.format(Locale.getDefault(), "%d%%", (int)(volumeValue * 100)));

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionVideoVolumeChange(volumeValue);
        }
        isMute = volumeValue == 0;
        mImgVolume.setImageResource(isMute ? R.drawable.ico_no_volume : R.drawable.ico_volume);
    }

    /**
     * Muting saves the current progress before dropping to 0; unmuting restores the saved value,
     * then the new value is reported.
     */
    private void setMute(boolean mute) {
        isMute = mute;
        if (isMute) {
            mBeforeMuteVolume = mSeekBarVolume.getProgress();
            mSeekBarVolume.setProgress(0);
        } else {
            mSeekBarVolume.setProgress(mBeforeMuteVolume);
        }
        calculateVolumeValue(mSeekBarVolume.getProgress());
    }

    @Override
    public void onClick(View v) {
        // ignore clicks arriving within 200 ms of the previous one
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        final FunctionLayoutListener.FunctionConfirm confirm = new FunctionLayoutListener.FunctionConfirm();
        final int id = v.getId();
        if (id == R.id.btn_save) {
            confirm.save = true;
            confirm.saveAll = false;
        } else if (id == R.id.btn_save_all) {
            confirm.save = true;
            confirm.saveAll = true;
        } else if (id == R.id.btn_cancel) {
            confirm.save = false;
            confirm.saveAll = false;
        } else if (id == R.id.img_function_volume) {
            setMute(!isMute);
            return;
        }

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_VOLUME_CONTROL, confirm);
        }
    }
}
