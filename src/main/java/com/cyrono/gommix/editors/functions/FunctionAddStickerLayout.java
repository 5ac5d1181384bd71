/*
 * Provides a sticker picker panel. On construction it reads a sticker catalogue from a raw JSON
 * resource, builds one tab per category and a ViewPager2 of pages, and keeps tabs and pages
 * following each other in both directions. It also keeps per-track lists of DecoItems sorted by
 * play offset, finds the first of ten tracks with room at a play position, and inserts or removes
 * items. The track list must be supplied through setStickerTrackItems, or filled by
 * clearStickerTrackData, before those track methods are used. Save and cancel taps are debounced
 * and reported once to the FunctionLayoutListener; save is forced off while counting is on and
 * nothing has been picked.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerAdapter;
import com.cyrono.gommix.collage.sticker.StickerJsonData;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.utils.LOG;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FunctionAddStickerLayout extends BaseFunctionLayout implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private static final String TAG = "FunctionAddStickerLayout";
    /**
     * Category titles, filled by loadJson in catalogue order and turned into tabs by a posted
     * runnable in init.
     */
    private final ArrayList<String> mViewPagerTitles = new ArrayList<>();
    /**
     * Read from index 0 of the FunctionAddStickerLayout styleable; true when there are no attrs or
     * the attribute is absent.
     */
    private boolean showFrameContent = true;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager2;
    private StickerAdapter mStickerAdapter;
    private Typeface mTypefaceBold;
    private Typeface mTypefaceNormal;
    /**
     * Stays null if parsing fails, and is then passed to StickerAdapter as null.
     */
    private ArrayList<StickerJsonData> mStickerJsonDataList;
    // Stickers picked since the editor opened the panel; -1 where nobody counts (collage).
    private int mPickedCount = -1;

    /**
     * 트랙별로 추가된 스티커 아이템
     */
    @Nullable
    private ArrayList<ArrayList<DecoItem>> mTrackItems = new ArrayList<>();

    /**
     * Makes the tab strip follow page swipes; tab taps drive the pager the other way through
     * onTabSelected.
     */
    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mTabLayout.selectTab(mTabLayout.getTabAt(position));
        }
    };

    public FunctionAddStickerLayout(@NonNull Context context) {
        this(context, null);
    }

    public FunctionAddStickerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionAddStickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionAddStickerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if (attrs != null) {
            // The TypedArray must be recycled after reading, which the next lines do.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FunctionAddStickerLayout);
            showFrameContent = a.getBoolean(0, true);
            a.recycle();
        }

        init();
    }

    private void init() {
        // Runs first so the catalogue and titles exist before the adapter and tabs are built from
        // them.
        loadJson();

        mTypefaceBold = ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbeb);
        mTypefaceNormal = ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbr);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_add_sticker, this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mTabLayout = findViewById(R.id.tabs);
        // Tabs are added after a post. TabLayout selects the first tab added to an empty strip,
        // which runs onTabSelected and styles that tab as selected.
        mTabLayout.post(() -> {
            for (String title : mViewPagerTitles) {
                TabLayout.Tab tab = mTabLayout.newTab().setCustomView(R.layout.layout_tabs_add_sticker);
                ((TextView) tab.getCustomView().findViewById(R.id.txt_title)).setText(title);
                mTabLayout.addTab(tab);
            }
        });

        // A null ripple colour removes the touch ripple from the tabs.
        mTabLayout.setTabRippleColor(null);
        mTabLayout.addOnTabSelectedListener(this);

        mViewPager2 = findViewById(R.id.viewpager);
        // The cast requires the hosting context to be a FragmentActivity; any other context throws
        // ClassCastException.
        mStickerAdapter = new StickerAdapter((FragmentActivity) getContext(), mStickerJsonDataList);
        mViewPager2.setAdapter(mStickerAdapter);
        mViewPager2.registerOnPageChangeCallback(mOnPageChangeCallback);
    }

    /**
     * Keeps the caller's list by reference, so later inserts and removals change that list
     * directly. Setting the count to 0 turns pick counting on.
     */
    public void setStickerTrackItems(@Nullable ArrayList<ArrayList<DecoItem>> trackItems) {
        mTrackItems = trackItems;
        mPickedCount = 0;
    }

    /**
     * Returns the first of tracks 0 to 9 with room at playOffset, or -1 when all ten are blocked.
     */
    public int findAddStickerTrackIndex(int playOffset) {
        return canAddItem(playOffset);
    }

    private int canAddItem(int playOffset) {
        for (int i = 0; i < 10; i++) {
            if (canAddItemInternal(i, playOffset)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Relies on each track being sorted by offset, which setStickerItem maintains. A position
     * inside an item fails. A position before an item needs a gap of at least 500 to that item. A
     * position at or past the end of the last item, an empty track, or a track index beyond the
     * list succeeds. For an item at 1000 lasting 2000: 200 passes (gap 800), 700 fails (gap 300),
     * 2500 fails (inside), and 3000 passes (the end is exclusive).
     */
    private boolean canAddItemInternal(int trackIndex, int playOffset) {
        if (mTrackItems.size() > trackIndex) {
            final ArrayList<DecoItem> stickerItems = mTrackItems.get(trackIndex);
            for (int i = 0; i < stickerItems.size(); i++) {
                DecoItem stickerItem = stickerItems.get(i);
                int itemPlayOffset = stickerItem.getPlayOffset();
                int itemPlayDuration = stickerItem.getPlayDuration();

                //overlaps an existing item
                if (playOffset >= itemPlayOffset && playOffset < itemPlayOffset + itemPlayDuration) {
                    return false;
                }

                if (playOffset < itemPlayOffset) {
                    if (itemPlayOffset - playOffset >= 500) {
                        return true;
                    }
                    return false;
                }

                // Reaching the last item here means playOffset is at or after that item's end.
                if (stickerItems.size() - 1 == i) {
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * StickerItem 을 현재 타임라인에 반영 한다.(addItem, changeItem, changeTrack)
     *
     * @param item add가 되어야 하는 StickerItem
     */
    public void setStickerItem(DecoItem item) {
        // A null item is ignored and is not counted as a pick.
        if (item == null) {
            return;
        }

        // Counts only when counting is on (0 or more); -1 is left as is.
        if (mPickedCount >= 0) mPickedCount++;
        int trackIndex = item.getTrackIndex();
        // Only one empty track is appended, so trackIndex may be at most one past the last
        // existing track.
        if (mTrackItems.size() <= trackIndex) {
            mTrackItems.add(new ArrayList<>());
        }

        final ArrayList<DecoItem> stickerItems = mTrackItems.get(trackIndex);
        // Inserts before the first item that starts later, keeping the track sorted, and shortens
        // the new item so it ends where that item begins. For example, an item at 1000 lasting
        // 3000, followed by one at 2500, gets duration 1500. Items with an equal offset stay ahead
        // of the new one.
        for (int i = 0; i < stickerItems.size(); i++) {
            DecoItem stickerItem = stickerItems.get(i);
            if (stickerItem.getPlayOffset() > item.getPlayOffset()) {
                int offset = stickerItem.getPlayOffset() - item.getPlayOffset();
                if (offset < item.getPlayDuration()) {
                    item.setPlayDuration(offset);
                }

                stickerItems.add(i, item);
                return;
            }
        }
        // With no later item, the new item goes at the end with its duration unchanged.
        stickerItems.add(item);
    }

    /**
     * StickerItem 을 현재 타임라인에서 제거 한다.
     *
     * @param stickerItem remove가 되어야 하는 StickerItem
     */
    public void removeStickerItem(StickerItem stickerItem) {
        // Decrements only while positive, so the count never goes below 0 and -1 stays -1.
        if (mPickedCount > 0) mPickedCount--;
        removeItem(stickerItem);
    }

    private void removeItem(StickerItem stickerItem) {
        int trackIndex = stickerItem.getTrackIndex();
        // Removal goes through List.remove(Object), so it matches by equals, and trackIndex must
        // address an existing track.
        mTrackItems.get(trackIndex).remove(stickerItem);
    }

    public void clearStickerTrackData() {
        // Empties and refills whatever list mTrackItems points to, including a list handed in
        // through setStickerTrackItems, with ten empty tracks. The pick count is not touched.
        mTrackItems.clear();
        for (int i = 0; i < 10; i++) {
            mTrackItems.add(new ArrayList<>());
        }
    }

    /**
     * Parses the raw resource as UTF-8 JSON. Any exception, including a null result from empty
     * input, is printed and swallowed, leaving any titles already added.
     */
    private void loadJson() {
        Gson gson = new Gson();
        InputStream inputStream = null;

        try {
            inputStream = getResources().openRawResource(R.raw.sticker_json);
            InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            mStickerJsonDataList = gson.fromJson(reader, new TypeToken<List<StickerJsonData>>() {
            }.getType());

            int size = mStickerJsonDataList.size();
            for (int i = 0; i < size; i++) {
                StickerJsonData data = mStickerJsonDataList.get(i);
                LOG.i(TAG, "Sticker Title:" + data.getTitle() + " files:" + data.getFiles().size());
                mViewPagerTitles.add(data.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the underlying stream in finally releases the resource whether or not
            // parsing succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every tab is built with the custom title layout, so getCustomView() is set here.
        TextView textView = tab.getCustomView().findViewById(R.id.txt_title);
        textView.setTypeface(mTypefaceBold);
        textView.setTextColor(Color.WHITE);

        // Moves the pager to the selected tab's position, completing the tab-to-page direction of
        // the sync.
        mViewPager2.setCurrentItem(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView textView = tab.getCustomView().findViewById(R.id.txt_title);
        textView.setTypeface(mTypefaceNormal);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.Raven_100_6F7378));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Taps within 200 ms of the last accepted tap are dropped; mLastClickTime lives in the
        // base class.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // For an id other than the two buttons, save and saveAll keep the values FunctionConfirm
        // starts with.
        FunctionLayoutListener.FunctionConfirm confirmData = new FunctionLayoutListener.FunctionConfirm();

        int id = v.getId();
        if (id == R.id.btn_save) {
            confirmData.save = true;
            confirmData.saveAll = false;
        } else if (id == R.id.btn_cancel) {
            confirmData.save = false;
            confirmData.saveAll = false;
        }
        // Saving with nothing picked would read the last of an empty pending list in the editor.
        if (mPickedCount == 0) confirmData.save = false;

        // With no listener set, the tap only updates the debounce time.
        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_ADD_STICKER, confirmData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LOG.e(TAG, "onDetachedFromWindow");

        // Unhooks the two listeners registered in init, so this view is no longer referenced from
        // the tab strip or pager callbacks.
        if (mTabLayout != null) {
            mTabLayout.removeOnTabSelectedListener(this);
        }

        if (mViewPager2 != null) {
            mViewPager2.unregisterOnPageChangeCallback(mOnPageChangeCallback);
        }
    }
}
