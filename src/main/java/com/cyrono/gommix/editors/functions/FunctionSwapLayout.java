/*
 * Shows the video tracks in a horizontal RecyclerView so they can be reordered by drag and
 * deleted. setTrackItems hands the list and current index to a SwapAdapter. After a drop or a
 * confirmed delete, changeItems lays the tracks end to end again, the inherited
 * mFunctionLayoutListener is told, and a VideoTrackHistory entry with the before and after lists
 * is added to EditHistory. A tap on the panel or on empty list space calls finish(), which reports
 * the adapter's current index as the selected track, and then reports the swap function as
 * cancelled.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class FunctionSwapLayout extends BaseFunctionLayout implements View.OnClickListener {

    private static final String TAG = "FunctionSwapLayout";

    private TextView mTxtInfo;
    private RecyclerView mRecyclerView;
    private SwapAdapter mAdapter;
    /**
     * Replaced by the caller's list in setTrackItems. changeItems rewrites the offsets of these
     * items in place.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();

    private View mViewTemp;

    private Toaster mToaster = new Toaster();

    public FunctionSwapLayout(@NonNull Context context) {
        this(context, null);
    }

    public FunctionSwapLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionSwapLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionSwapLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_swap, this);

        mRecyclerView = findViewById(R.id.recyclerView_swap);

        mAdapter = new SwapAdapter(getContext());
        mAdapter.setSwapMasterTrack(true);
        mRecyclerView.setAdapter(mAdapter);

        // centers the items horizontally while they are narrower than the display
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            // Centers the row while it is narrower than the display. Example: items 200 px wide, 3
            // items = 600 px, display 1080 px gives a left padding of round(540 - 300) = 240. With
            // 6 items, 1200 px ≥ 1080, so the normal padding applies and the row scrolls.
            @Override
            public int getPaddingLeft() {
                int width = mAdapter.getItemViewSize() * mAdapter.getItemCount();
                int displayWidth = Utils.getDisplayWidth(FunctionSwapLayout.this.getContext());
                return width < displayWidth ? Math.round(displayWidth / 2f - width / 2f) : super.getPaddingLeft();
            }

            @Override
            public int getPaddingRight() {
                return super.getPaddingLeft();
            }
        });

        // Drag gestures reach the adapter through SwapItemTouchHelper. The adapter then reports
        // results through the OnSwapListener set below.
        SwapItemTouchHelper callback = new SwapItemTouchHelper(mAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);

        mAdapter.setOnSwapListener(new SwapAdapter.OnSwapListener() {
            @Override
            public void onSelected(int position) {
                if (mFunctionLayoutListener != null) {
                    mFunctionLayoutListener.onFunctionSelectedTrack(position);
                }
            }

            @Override
            public void onDelete(int position) {

                final CustomDialogFragment dialogFragment = new CustomDialogFragment();
                dialogFragment.setIcon(R.drawable.img_trash);
                dialogFragment.setTitle(R.string.delete);
                dialogFragment.setMessage(R.string.do_you_want_delete);
                dialogFragment.addNegativeButton(R.string.cancel, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismissAllowingStateLoss();
                    }
                });
                dialogFragment.addPositiveButton(R.string.confirm, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The builder takes the track list before removeItem and again at the end.
                        // The history entry is added only after the listener has been told about
                        // the removal.
                        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(FunctionLayoutListener.FUNCTION_REMOVE_TRACK, mAdapter.getCurrentIndex())
                                .beforeTrackItemList(mTrackItems);

                        mAdapter.removeItem(position);

                        // Re-lays the remaining tracks from offset 0, so tracks after the removed
                        // one move earlier by its duration.
                        changeItems();

                        if (mTrackItems.size() == 1) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                        if (mFunctionLayoutListener != null) {
                            // The listener receives the adapter's current index, read after
                            // removal, and the position that was removed.
                            mFunctionLayoutListener.onFunctionRemoveTrack(mAdapter.getCurrentIndex(), position);
                        }

                        dialogFragment.dismissAllowingStateLoss();

                        builder.afterTrackItemList(mTrackItems);

                        EditHistory.getInstance().addHistory(builder.build());
                    }
                });
                // getContext() must be a FragmentActivity for this cast. Any other context throws
                // a ClassCastException when delete is requested.
                dialogFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), null);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
            }

            @Override
            public void onDropped(int fromPosition, int toPosition) {
                // The before list comes from the inherited getBeforeTrackItems(). changeItems then
                // recomputes the offsets in the new order before the listener hears about the swap
                // from fromPosition to toPosition.
                VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(FunctionLayoutListener.FUNCTION_SWAP_TRACK, mAdapter.getCurrentIndex())
                        .beforeTrackItemList(getBeforeTrackItems());

                changeItems();

                if (mFunctionLayoutListener != null) {
                    mFunctionLayoutListener.onFunctionSwapTrack(mAdapter.getCurrentIndex(), fromPosition, toPosition);
                }

                builder.afterTrackItemList(mTrackItems);

                EditHistory.getInstance().addHistory(builder.build());
            }
        });

        // a touch on empty space of the list closes the swap function
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only an ACTION_DOWN with no child under the touch point closes the function. The
                // super result is returned, so the touch is not taken from the list.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if(child == null) {
                        finish();
                        if (mFunctionLayoutListener != null) {
                            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_SWAP_LAYOUT, FunctionLayoutListener.FunctionConfirm.cancel());
                        }
                    }
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        mViewTemp = new View(getContext());

        mTxtInfo = findViewById(R.id.txt_info);

        // Clicks on the panel outside the list reach onClick, which closes the function as a
        // cancel.
        this.setOnClickListener(this);
    }

    /**
     * Should be called before the user interacts. The info text is visible only with more than one
     * track, and INVISIBLE keeps its space.
     */
    public void setTrackItems(ArrayList<TrackItem> items, int currentIndex) {
        mTrackItems = items;

        mAdapter.setItems(mTrackItems);
        mAdapter.setCurrentIndex(currentIndex);

        mTxtInfo.setVisibility(items.size() > 1 ? VISIBLE : INVISIBLE);
    }

    // recomputes the start and end offsets of the tracks in their current order
    private void changeItems() {
        // Each track starts where the previous one ends, and the first starts at 0. Example:
        // durations 100, 50 and 30 give [0,100], [100,150] and [150,180]. The next start is read
        // back through getEndOffset() right after it is set.
        final int size = mTrackItems.size();

        TrackItem v;
        int startFrame = 0;
        for (int i = 0; i < size; i++) {
            v = mTrackItems.get(i);
            v.setStartOffset(startFrame);
            v.setEndOffset(startFrame + v.getCurrentDuration());
            startFrame = v.getEndOffset();
        }

        mTxtInfo.setVisibility(size > 1 ? VISIBLE : INVISIBLE);
    }

    /**
     * Always returns true. It only reports the adapter's current index as the selected track and
     * leaves the panel's visibility to the caller.
     */
    public boolean finish() {
        if (mFunctionLayoutListener != null) {

            mFunctionLayoutListener.onFunctionSelectedTrack(mAdapter.getCurrentIndex());
        }

        return true;
    }

    public void setRootView(ViewGroup rootView) {
    }

    @Override
    public void onClick(View v) {
        // Debounce uses the inherited mLastClickTime and MIN_CLICK_INTERVAL. Only accepted clicks
        // move the timestamp.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // Same pair of calls as a touch on empty list space: select the current track, then finish
        // the swap function as cancelled.
        finish();

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_SWAP_LAYOUT, FunctionLayoutListener.FunctionConfirm.cancel());
        }
    }

}
