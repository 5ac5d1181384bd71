/*
 * Shows a horizontal strip that alternates transition slots with track previews, and writes a
 * chosen transition back into the shared TrackItem list. setTrackItems builds the strip and takes
 * a snapshot of each track's transition values. Tapping a slot opens a
 * FunctionTransitionSelectedLayout overlay, and its listener checks the neighbouring track
 * durations before storing the code. Cancel in the overlay replays the value the slot was opened
 * with, and setBeforeTransitions restores every track from the snapshot. The save and cancel
 * buttons report back to the host through mFunctionLayoutListener.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class FunctionTransitionLayout extends BaseFunctionLayout implements View.OnClickListener
{
    private static final String TAG = "FunctionTransitionLayout";

    private RecyclerView mRecyclerView;
    private TransitionAdapter mAdapter;
    private FunctionTransitionSelectedLayout mFunctionTransitionSelectedLayout;
    /**
     * This is the same list object the caller passes to setTrackItems, so the setTransitionFirst
     * and setTransitionLast calls here change the caller's tracks directly.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    /**
     * setTrackItems fills this as slot, preview, slot, preview, then a final slot, so n tracks
     * give 2n+1 items, with slots at even positions and previews at odd ones. It is cleared and
     * refilled in place and never reassigned, because setItems receives this object only once, in
     * init.
     */
    private ArrayList<TransitionItem> mTransitionItems = new ArrayList<>();
    /**
     * Holds one {first, last, delay} triple per track, captured in setTrackItems before any edit
     * and read back by setBeforeTransitions.
     */
    private ArrayList<Integer[]> mBeforeTransitions = new ArrayList<>();
    /**
     * Holds the code from the most recent onTransition call, including refused choices and cancel
     * replays. It is -1 before any choice and after setBeforeTransitions.
     */
    private int lastTransition = -1;

    public FunctionTransitionLayout(Context context)
    {
        this(context, null);
    }

    public FunctionTransitionLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FunctionTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_transition, this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView_transition);
        // Centres the strip when it is narrower than the screen. For example, a display of 1080
        // with 3 items of 200 gives round(540 - 300) = 240 left padding, while 6 items (1200 ≥
        // 1080) keep the normal padding. mAdapter is read here, so it must be assigned before the
        // first layout pass, which happens below in init.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        {
            @Override
            public int getPaddingLeft()
            {
                int itemsWidth = mAdapter.getItemCount() * mAdapter.getItemViewSize();
                int width = Utils.getDisplayWidth(getContext());
                if (itemsWidth >= width)
                    return super.getPaddingLeft();

                return Math.round(width / 2f - (float)itemsWidth / 2f);
            }

            @Override
            public int getPaddingRight()
            {
                // Uses the layout manager's own left padding, not the centring value computed
                // above.
                return super.getPaddingLeft();
            }
        });
        mAdapter = new TransitionAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setItems(mTransitionItems);
        // Tapping position p opens the overlay on the code stored at mTransitionItems.get(p). That
        // p comes back later as the index in onTransition.
        mAdapter.setOnTransitionChangeListener(new TransitionAdapter.OnTransitionChangeListener()
        {
            @Override
            public void onTransitionChange(int position)
            {
                TransitionItem item = mTransitionItems.get(position);
                int transition = item.getTransition();
                mFunctionTransitionSelectedLayout.setTransition(transition, position);
                mFunctionTransitionSelectedLayout.setVisibility(VISIBLE);
            }
        });

        // Added to the root view and kept hidden until a slot is tapped.
        mFunctionTransitionSelectedLayout = new FunctionTransitionSelectedLayout(getContext());
        mFunctionTransitionSelectedLayout.setTransitionListener(new FunctionTransitionSelectedLayout.TransitionListener()
        {
            @Override
            public void onTransition(int transition, int index, boolean cancel)
            {
                // Stored before validation, so a refused choice still becomes the last transition.
                lastTransition = transition;

                LOG.i(TAG, "onTransitionChange index:" + index +" transition:" + transition);
                // trackIndex is the track whose change is reported: the track after slot 0,
                // otherwise the track before the slot.
                int trackIndex = 0;
                boolean isFirstTransition = false;
                boolean error = false;
                if (index == 0) { // 1번째 트랜지션 전환
                    TransitionItem item = mTransitionItems.get(1);
                    if (item.getTrackDuration() >= 1000) {
                        trackIndex = item.getTrackIndex();
                        mTrackItems.get(trackIndex).setTransitionFirst(transition);
                        isFirstTransition = true;
                    } else {
                        error = true;
                    }
                } else if (mTransitionItems.get(index - 1).getTrackDuration() >= 1000) {
                    if (mTransitionItems.size() > index + 1) { // 마지막 트랜지션이 아닐 경우
                        if (mTransitionItems.get(index + 1).getTrackDuration() < 1000) {
                            error = true;
                        } else {
                            trackIndex = mTransitionItems.get(index - 1).getTrackIndex();
                            mTrackItems.get(trackIndex).setTransitionLast(transition);

                            int nextTrackIndex = mTransitionItems.get(index + 1).getTrackIndex();
                            mTrackItems.get(nextTrackIndex).setTransitionFirst(transition);
                        }
                    } else {
                        trackIndex = mTransitionItems.get(index - 1).getTrackIndex();
                        mTrackItems.get(trackIndex).setTransitionLast(transition);
                    }
                } else {
                    error = true;
                }

                if (error) { // 트랙의 길이가 1초보다 작을 경우
                    new Toaster().showToast(getContext(), R.string.error_transition_short);
                } else {
                    // Only an accepted choice updates the slot item. The host receives the track
                    // index, whether this was a first transition, whether the code differs from
                    // TRANSITION_NONE, and the cancel flag.
                    mTransitionItems.get(index).setTransition(transition);
                    if (mFunctionLayoutListener != null)
                        mFunctionLayoutListener.onFunctionTransitionChanged(trackIndex, isFirstTransition, transition != TransitionItem.TRANSITION_NONE, cancel);
                }
            }

            @Override
            public void onConfirm()
            {
                // Hides the overlay and redraws the strip so the slot shows its new code, then
                // sends getLastTransition() through the client singleton.
                mFunctionTransitionSelectedLayout.setVisibility(GONE);
                mAdapter.notifyDataSetChanged();

                SplunkClient.getInstance().sendEditVideoTransition(getContext(), getLastTransition());
            }

            @Override
            public void onCancel()
            {
                // Reapplies the code the overlay was opened with, passing cancel as true, so the
                // tracks get back that slot's value. It goes through the same length checks as a
                // normal choice.
                mFunctionTransitionSelectedLayout.setVisibility(GONE);
                onTransition(mFunctionTransitionSelectedLayout.getBeforeTransition(), mFunctionTransitionSelectedLayout.getIndex(), true);
                mAdapter.notifyDataSetChanged();
            }
        });
        mFunctionTransitionSelectedLayout.setVisibility(GONE);
        ((ViewGroup)findViewById(R.id.root_function_transition)).addView(mFunctionTransitionSelectedLayout);
    }

    /**
     * Replaces the track list and rebuilds both the strip and the snapshot from it. An empty list
     * gives an empty strip and an empty snapshot.
     */
    public void setTrackItems(ArrayList<TrackItem> trackItems, int transitionIndex)
    {
        mTrackItems = trackItems;
        mBeforeTransitions.clear();
        mTransitionItems.clear();
        int size = mTrackItems.size();
        for (int i = 0; i < size; i++)
        {
            TrackItem trackItem = trackItems.get(i);
            TransitionItem transitionItem = new TransitionItem(i, trackItem.getTransitionFirst());
            TransitionItem trackPreviewItem = new TransitionItem(i, trackItem.path, trackItem.getCurrentDuration(), trackItem.getPlayStartTime());
            mTransitionItems.add(transitionItem);
            mTransitionItems.add(trackPreviewItem);

            // Only the last track adds a trailing slot for its last transition. Every other slot
            // shows the following track's first transition.
            if (i == size - 1)
                mTransitionItems.add(new TransitionItem(i, trackItem.getTransitionLast()));

            Integer[] beforeTransitions = {trackItem.getTransitionFirst(), trackItem.getTransitionLast(), trackItem.getTransitionDelay()};
            mBeforeTransitions.add(beforeTransitions);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
        // transitionIndex counts slots, so it is doubled to reach the slot's even position; for
        // example, 1 scrolls to item 2.
        layoutManager.scrollToPositionWithOffset(transitionIndex * 2, 0);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the snapshot back by position, so the list must have no more items than the one last
     * given to setTrackItems.
     */
    public void setBeforeTransitions(ArrayList<TrackItem> trackItems)
    {
        int size = trackItems.size();
        for (int i = 0; i < size; i++)
        {
            TrackItem trackItem = trackItems.get(i);
            Integer[] beforeTransitions = mBeforeTransitions.get(i);
            trackItem.setTransitionFirst(beforeTransitions[0]);
            trackItem.setTransitionLast(beforeTransitions[1]);
            trackItem.setTransitionDelay(beforeTransitions[2]);
        }

        mFunctionTransitionSelectedLayout.setVisibility(GONE);

        lastTransition = -1;
    }

    public int getLastTransition() {
        return lastTransition;
    }

    @Override
    public void onClick(View v)
    {
        // A click that arrives less than MIN_CLICK_INTERVAL after the previous accepted one is
        // ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        FunctionLayoutListener.FunctionConfirm confirm = new FunctionLayoutListener.FunctionConfirm();
        // Save and cancel differ only in the save flag; saveAll is false for both.
        if (id == R.id.btn_save) {
            confirm.save = true;
            confirm.saveAll = false;
        } else if (id == R.id.btn_cancel) {
            confirm.save = false;
            confirm.saveAll = false;
        }

        if (mFunctionLayoutListener != null)
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_TRANSITION, confirm);
    }
}
