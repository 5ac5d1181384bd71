/*
 * Editing panel for choosing a background colour from a fixed palette of fifteen colours, shown as
 * swatches in a horizontal list through TextColorAdapter. Each swatch tap is reported live through
 * mFunctionLayoutListener.onFunctionBackGroundColor. Save or cancel then ends the session with a
 * FunctionConfirm result. setBeforeColor records the starting colour, marks it in the adapter and
 * scrolls to it. The two getGOMMixIcon methods map a colour to a logo by its position in the
 * palette, so the palette order and those switch statements must change together.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class FunctionBackgroundLayout extends BaseFunctionLayout implements View.OnClickListener{

    private static final String TAG = "FunctionBackgroundLayout";

    private RecyclerView mRecyclerView;
    private TextColorAdapter mTextColorAdapter;

    /**
     * The colour passed to setBeforeColor, kept so the owner can read it back; swatch taps do not
     * update it.
     */
    private int mBeforeColor;
    /**
     * Palette order is significant: the index of a colour in this list selects the logo in
     * getGOMMixIconRes and getGOMMixIconName.
     */
    private ArrayList<Integer> mColorItems = new ArrayList<>();

    public FunctionBackgroundLayout(@NonNull Context context) {
        this(context, null);
    }

    public FunctionBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionBackgroundLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init(){
        inflate(getContext(), R.layout.layout_function_background, this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        mColorItems.add(Color.parseColor("#FEE498"));
        mColorItems.add(Color.parseColor("#FFFFB5"));
        mColorItems.add(Color.parseColor("#FFCDB6"));
        mColorItems.add(Color.parseColor("#FE9689"));
        mColorItems.add(Color.parseColor("#FBD1D3"));
        mColorItems.add(Color.parseColor("#FFABC3"));
        mColorItems.add(Color.parseColor("#D0A6E2"));
        mColorItems.add(Color.parseColor("#B2E3AC"));
        mColorItems.add(Color.parseColor("#AEEEE0"));
        mColorItems.add(Color.parseColor("#04F0F0"));
        mColorItems.add(Color.parseColor("#038175"));
        mColorItems.add(Color.parseColor("#C6D8FF"));
        mColorItems.add(Color.parseColor("#9A9CE9"));
        mColorItems.add(Color.parseColor("#6E68BD"));
        mColorItems.add(Color.parseColor("#EBEAE5"));

        mTextColorAdapter = new TextColorAdapter(getContext(), mColorItems);
        // Swatches get a fixed item size of Utils.getDimensionToPixel(getContext(), 34), and the
        // adapter's own decoration draws their backgrounds.
        mTextColorAdapter.setItemViewSize(Utils.getDimensionToPixel(getContext(), 34));
        mRecyclerView.setAdapter(mTextColorAdapter);
        mRecyclerView.addItemDecoration(new TextColorAdapter.ItemBackgroundDecoration(getContext()));
        // Forwards the chosen colour value itself, not its index.
        mTextColorAdapter.setOnSelectedColorListener(new TextColorAdapter.OnSelectedColorListener() {
            @Override
            public void onSelectedColor(int color) {
                if (mFunctionLayoutListener != null){
                    mFunctionLayoutListener.onFunctionBackGroundColor(color);
                }
            }
        });
    }

    public void setBeforeColor(int color){
        mBeforeColor = color;
        mTextColorAdapter.setSelectedColor(color);
        // indexOf uses Integer equality on the packed colour value, so only an exact match finds
        // the swatch.
        mRecyclerView.scrollToPosition(mColorItems.indexOf(color));
    }

    public int getGOMMixIconRes(int color){
        // Colours not in the palette give an index of -1, match no case, and fall through to the
        // return of 0.
        switch (mColorItems.indexOf(color)){
            case 0: return R.drawable.img_mix_logo_01;
            case 1: return R.drawable.img_mix_logo_02;
            case 2: return R.drawable.img_mix_logo_03;
            case 3: return R.drawable.img_mix_logo_04;
            case 4: return R.drawable.img_mix_logo_05;
            case 5: return R.drawable.img_mix_logo_06;
            case 6: return R.drawable.img_mix_logo_07;
            case 7: return R.drawable.img_mix_logo_08;
            case 8: return R.drawable.img_mix_logo_09;
            // Palette positions 9, 10, 12 and 13 share one logo resource.
            case 9:
            case 10:
            case 12:
            case 13:
                return R.drawable.img_mix_logo_white;
            case 11: return R.drawable.img_mix_logo_10;
            case 14: return R.drawable.img_mix_logo_11;
        }
        // Zero is returned as "no resource" for colours outside the palette, so callers must check
        // for it before using the value as a drawable ID.
        return 0;
    }

    /**
     * Returns the file-name counterpart of getGOMMixIconRes, using the same position grouping.
     */
    public String getGOMMixIconName(int color){
        switch (mColorItems.indexOf(color)){
            case 0: return "img_mix_logo_01.png";
            case 1: return "img_mix_logo_021.png";
            case 2: return "img_mix_logo_03.png";
            case 3: return "img_mix_logo_04.png";
            case 4: return "img_mix_logo_05.png";
            case 5: return "img_mix_logo_06.png";
            case 6: return "img_mix_logo_07.png";
            case 7: return "img_mix_logo_08.png";
            case 8: return "img_mix_logo_09.png";
            case 9:
            case 10:
            case 12:
            case 13:
                return "img_mix_logo_white.png";
            case 11: return "img_mix_logo_10.png";
            case 14: return "img_mix_logo_11.png";
        }
        // Unlike getGOMMixIconRes, an unknown colour falls back to the first logo's name instead
        // of a sentinel value.
        return "img_mix_logo_01.png";
    }

    public int getBeforeColor(){
        return mBeforeColor;
    }

    @Override
    public void onClick(View v) {
        // Same debounce as the other panels: a click within MIN_CLICK_INTERVAL of the last
        // accepted click is ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()){
            case R.id.btn_cancel:
            case R.id.btn_save:
                FunctionLayoutListener.FunctionConfirm result = new FunctionLayoutListener.FunctionConfirm();
                if (v.getId() == R.id.btn_save){
                    result.save = true;
                    // Save here sets only save and leaves saveAll false, unlike the aspect-ratio
                    // panel.
                    result.saveAll = false;
                }else if (v.getId() == R.id.btn_cancel){
                    result.save = false;
                    result.saveAll = false;
                }
                if (mFunctionLayoutListener != null){
                    // The result is tagged FUNCTION_BACKGROUND so the listener knows which panel
                    // finished.
                    mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_BACKGROUND, result);
                }
                break;
        }
    }
}
