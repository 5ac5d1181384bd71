/*
 * Editing panel that lets the user pick a video aspect ratio and toggle a scale type. It reports
 * every change live through the inherited mFunctionLayoutListener, and ends with a save or a
 * cancel result. The owner must call setAspectRatio to seed both the "before" values and the
 * working scale type. The owner can also pass in an outside expand/reduce button, which this panel
 * then drives and shows or hides together with itself. Choosing a ratio in the adapter triggers
 * onFunctionAspectRatioChange with the current scale type.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;

import java.util.ArrayList;

public class FunctionAspectRatioLayout extends BaseFunctionLayout implements View.OnClickListener{

    private static final String TAG = "FunctionAspectRatioLayout";

    private ImageButton mBtnRatioExpandReduce;

    private FunctionAspectRatioAdapter mAdapter;

    /**
     * Values given at setAspectRatio time, kept so the owner can read them back, for example to
     * restore them after a cancel; later taps do not change them.
     */
    private int mBeforeAspectRatio, mBeforeScaleType;
    /**
     * Working scale type toggled between 0 and 1. A value of 0 shows the expand icon and any other
     * value shows the reduce icon.
     */
    private int mScaleType;

    private final ArrayList<Integer> mItems;

    public FunctionAspectRatioLayout(@NonNull Context context) {
        this(context,null);
    }

    public FunctionAspectRatioLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionAspectRatioLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionAspectRatioLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Must be filled before init(), because init hands this list to the adapter.
        mItems = Config.getAspectRatioIndexs();

        init();
    }

    private void init(){
        inflate(getContext(), R.layout.layout_function_aspect_ratio, this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView_aspect_ratio);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = new FunctionAspectRatioAdapter(getContext(), mItems);
        recyclerView.setAdapter(mAdapter);
        // A ratio tap is forwarded with the current scale type, so both values always travel
        // together.
        mAdapter.setOnSelectedListener(new FunctionAspectRatioAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                onFunctionAspectRatioChange(index, mScaleType);
            }
        });
    }

    public void setRatioExpandReduceButton(ImageButton imageButton) {
        mBtnRatioExpandReduce = imageButton;
        imageButton.setOnClickListener(this);
    }

    /**
     * Also resets the working scale type, so any earlier toggle is discarded.
     */
    public void setAspectRatio(int index, int scaleType){
        mBeforeAspectRatio = index;
        mBeforeScaleType = scaleType;
        mScaleType = scaleType;
        mAdapter.setAspectRatio(mBeforeAspectRatio);

        // The button may not be attached yet; if it is attached later, its icon stays unset until
        // the next setAspectRatio call or toggle.
        if (mBtnRatioExpandReduce != null){
            mBtnRatioExpandReduce.setImageResource((mScaleType == 0) ? R.drawable.btn_ratio_expand : R.drawable.btn_ratio_reduce);
        }
    }

    public int getBeforeAspectRatio(){
        return mBeforeAspectRatio;
    }

    public int getBeforeScaleType(){
        return mBeforeScaleType;
    }

    private void onFunctionAspectRatioChange(int index, int scaleType){
        if (mFunctionLayoutListener != null){
            mFunctionLayoutListener.onFunctionAspectRatioChange(index, scaleType);
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce using the interval kept in the base class: a click within MIN_CLICK_INTERVAL of
        // the last accepted click is dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()){
            case R.id.btn_ratio_expand_reduce:
                if (mScaleType == 0) {
                    mScaleType = 1;
                    mBtnRatioExpandReduce.setImageResource(R.drawable.btn_ratio_reduce);
                } else {
                    mScaleType = 0;
                    mBtnRatioExpandReduce.setImageResource(R.drawable.btn_ratio_expand);
                }
                // The ratio is read back from the adapter, so the reported pair matches what is
                // highlighted.
                onFunctionAspectRatioChange(mAdapter.getAspectRatio(), mScaleType);
                break;
            case R.id.btn_save:
            case R.id.btn_cancel:
                // Save and cancel share one path and differ only in the flags; save also sets
                // saveAll and logs the chosen ratio's name to SplunkClient.
                FunctionLayoutListener.FunctionConfirm result = new FunctionLayoutListener.FunctionConfirm();
                if (v.getId() == R.id.btn_save){
                    result.save = true;
                    result.saveAll = true;
                    SplunkClient.getInstance().sendEditVideoRatio(getContext(), getContext().getString(Config.getAspectRatioName(mAdapter.getAspectRatio())));
                }else if (v.getId() == R.id.btn_cancel){
                    result.save = false;
                    result.saveAll = false;
                }
                if (mFunctionLayoutListener != null){
                    mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_ASPECT_RATIO, result);
                }

                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the outside button in step with the panel: any value other than VISIBLE, including
        // INVISIBLE, hides the button with GONE.
        if (mBtnRatioExpandReduce != null){
            if (visibility == View.VISIBLE) {
                mBtnRatioExpandReduce.setVisibility(VISIBLE);
                LOG.i(TAG, "setVisibility VISIBLE");
            } else {
                LOG.e(TAG, "setVisibility GONE");
                mBtnRatioExpandReduce.setVisibility(GONE);
            }
        }

    }
}
