/*
 * Lets the user pick a speed with one seek bar, in one of two modes set by whichever setter was
 * called. Video mode gives 0.5x to 4.0x in 0.1 steps. Image mode picks a display time of 1 to 10
 * seconds, stored as a speed of 4 divided by that time. Every change goes straight to
 * mFunctionLayoutListener, save or cancel is reported through onFunctionFinish, and the speed from
 * the last setter call stays readable through getBeforeSpeed.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrono.gommix.R;

import java.util.Locale;

public class FunctionSpeedLayout extends BaseFunctionLayout implements View.OnClickListener {
    private TextView mTxtSpeed;
    private SeekBar mSeekBarSpeed;

    /**
     * Speed passed to the last setVideoSpeed or setImageSpeed call.
     */
    private float mBeforeSpeed = 1.0f;
    /**
     * Chooses how calculateSpeedValue maps progress to speed and how updateVideoSpeed formats the
     * label.
     */
    private boolean isVideo = true;

    public FunctionSpeedLayout(Context context) {
        this(context, null);
    }

    public FunctionSpeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionSpeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionSpeedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_function_speed, this);

        mTxtSpeed = findViewById(R.id.txt_function_speed);
        mSeekBarSpeed = findViewById(R.id.seek_function_speed);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mSeekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    calculateSpeedValue(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                calculateSpeedValue(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calculateSpeedValue(seekBar.getProgress());
            }
        });
    }

    private void calculateSpeedValue(int progress) {
        float speed;
        if (isVideo) {
            // Video: progress 0 to 35 maps to (progress + 5) / 10, rounded to two decimals, so 0
            // gives 0.5, 5 gives 1.0 and 35 gives 4.0.
            speed = Math.round(((progress + 5) * 0.1f) * 100.f) / 100.f;
        } else {
            // Image: progress 0 to 9 maps to 4 / (progress + 1), so 0 gives 4.0 and 3 gives 1.0;
            // the label then shows progress + 1 seconds.
            speed = 4.f / (progress + 1);
        }
        updateVideoSpeed(speed);
    }

    public void setVideoSpeed(float speed) {
        isVideo = true;
        mBeforeSpeed = speed;
        mSeekBarSpeed.setMax(35);
        // Reverses the video mapping, so 1.0 gives progress 5; the cast truncates, so a speed
        // between steps falls to the lower step.
        mSeekBarSpeed.setProgress((int) (speed * 10.f) - 5);
        updateVideoSpeed(speed);
    }

    public void setImageSpeed(float speed) {
        isVideo = false;
        mBeforeSpeed = speed;
        mSeekBarSpeed.setMax(9);
        // Reverses the image mapping, so speed 1.0 gives (int) 4.0 - 1 = 3.
        mSeekBarSpeed.setProgress((int) (4.f / speed) - 1);
        updateVideoSpeed(speed);
    }

    public float getBeforeSpeed() {
        return mBeforeSpeed;
    }

    private void updateVideoSpeed(float speed) {
        if (isVideo) {
            mTxtSpeed.setText(String.format(Locale.getDefault(), "%.1fx", speed));
        } else {
            // Shows the time 4 / speed in whole seconds, so speed 1.0 shows 4s.
            mTxtSpeed.setText(String.format(Locale.getDefault(), "%ds", (int) (4.f / speed)));
        }

        // Both modes report through onFunctionVideoSpeedChange on every change, including the
        // calls from the setters.
        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionVideoSpeedChange(speed);
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        FunctionLayoutListener.FunctionConfirm confirm = new FunctionLayoutListener.FunctionConfirm();
        int id = v.getId();
        if (id == R.id.btn_save) {
            confirm.save = true;
            confirm.saveAll = false;
        } else if (id == R.id.btn_cancel) {
            confirm.save = false;
            confirm.saveAll = false;
        }

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_SPEED, confirm);
        }
    }
}
