/*
 * Shows a horizontal strip of filter previews, one per entry of FilterType.createFilterList(), and
 * relays choices to the inherited listener. init builds the item list once, in the constructor.
 * setFilter then hands the adapter a data source and marks the item whose index equals beforeIndex
 * as selected. Tapping an item reports its position through onFunctionFilterChange. The cancel,
 * save and save-all buttons end the session through onFunctionFinish with FUNCTION_FILTERS and a
 * FunctionConfirm flag pair.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.FilterType;
import com.cyrono.gommix.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionFilterLayout extends BaseFunctionLayout implements View.OnClickListener {

    private static final String TAG = "FunctionFilterLayout";

    private RecyclerView mRecyclerView;
    /**
     * Fixed filter catalogue; list index i serves as the FilterItem id, the position passed to
     * onFunctionFilterChange and setFilter's beforeIndex.
     */
    private final List<FilterType> filterTypes = FilterType.createFilterList();

    private FunctionFilterAdapter mAdapter;

    private int mBeforeIndex;
    private String mDataSource;
    /**
     * Backing list shared with the adapter by reference, so the selection flags setFilter writes
     * here are what notifyDataSetChanged redraws.
     */
    private ArrayList<FunctionFilterAdapter.FilterItem> mItems = new ArrayList<>();

    public FunctionFilterLayout(Context context) {
        this(context, null);
    }

    public FunctionFilterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionFilterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_filters, this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_save_all).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView_filter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new FunctionFilterAdapter(getContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnSelectedListener(new FunctionFilterAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // mItems is not touched here; the tapped position is forwarded as is.
                if(mFunctionLayoutListener != null) {
                    mFunctionLayoutListener.onFunctionFilterChange(position);
                }
            }
        });

        {
            final int size = filterTypes.size();
            for(int i=0; i<size; i++) {
                final FilterType type = filterTypes.get(i);
                // Items are created before any setFilter call; the source reaches the adapter
                // later through setDataSource rather than through these items.
                mItems.add(new FunctionFilterAdapter.FilterItem(i, type.display(getContext()), mDataSource, FilterType.createTransformation(type, getContext()), false));
            }
        }
    }

    public void setFilter(String dataSource, int beforeIndex) {
        this.mDataSource = dataSource;
        this.mBeforeIndex = beforeIndex;

        mAdapter.setDataSource(dataSource);
        final int size = filterTypes.size();
        for(int i=0; i<size; i++) {
            // Flags at most one item: beforeIndex 3 selects the fourth item, and a value outside
            // 0..size-1 flags none.
            mItems.get(i).isSelected = (i == beforeIndex);
        }
        mAdapter.notifyDataSetChanged();
        // Brings the previously chosen filter into view so the strip opens on it.
        mRecyclerView.scrollToPosition(beforeIndex);
    }

    public int getBeforeIndex() {
        return mBeforeIndex;
    }

    @Override
    public void onClick(View v) {
        // Debounce on the inherited mLastClickTime: a tap within MIN_CLICK_INTERVAL of the last
        // accepted one is ignored, so a quick double tap cannot finish the session twice.
        if (SystemClock.elapsedRealtime() - mLastClickTime >= MIN_CLICK_INTERVAL) {
            mLastClickTime = SystemClock.elapsedRealtime();
            // Both flags default to false, so an unexpected view id reports the same as cancel.
            final FunctionLayoutListener.FunctionConfirm function = new FunctionLayoutListener.FunctionConfirm();
            final int id = v.getId();
            if(id == R.id.btn_save) {
                function.save = true;
                function.saveAll = false;
            } else if(id == R.id.btn_save_all) {
                function.save = true;
                function.saveAll = true;
            } else if(id == R.id.btn_cancel) {
                function.save = false;
                function.saveAll = false;
            }

            if(mFunctionLayoutListener != null) {
                mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_FILTERS, function);
            }
        }
    }
}
