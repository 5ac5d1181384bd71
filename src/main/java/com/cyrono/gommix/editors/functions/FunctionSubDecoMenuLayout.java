/*
 * Shows a bottom sub-menu for one selected decoration item on the editor timeline. show() stores
 * the item and reveals only the add, edit and copy buttons that match its runtime type, plus
 * delete, and slides the panel in if it was hidden. Each button tap passes a 200 ms debounce in
 * onClick and then becomes a back(), delete(item) or showFunction(id) call on the registered
 * FunctionSubMenuListener. The isShow flag, shared by show() and hide(), makes a repeated show or
 * hide skip the animation and the visibility change. init() runs from the constructor, so every
 * button field is set before show() can use it.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.utils.LOG;

public class FunctionSubDecoMenuLayout extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "FunctionSubDecoMenuLayout";

    /**
     * Minimum gap in milliseconds between two handled clicks. A click that arrives sooner after
     * the last accepted one is dropped by onClick.
     */
    public static final long MIN_CLICK_INTERVAL = 200;
    /**
     * Elapsed-realtime timestamp of the last click that onClick accepted. It starts at 0 and is
     * updated only for accepted clicks.
     */
    public long mLastClickTime;

    /**
     * Item from the latest show() call. getItem() returns it, and the delete button hands it to
     * the listener. hide() does not clear it.
     */
    private Parcelable mParcelable;
    private FunctionSubMenuListener mFunctionSubMenuListener;

    private Button mBtnAddText;
    private Button mBtnEditText;
    private Button mBtnCopyText;

    private Button mBtnAddSticker;
    private Button mBtnCopySticker;

    private Button mBtnAddPIP;
    private Button mBtnEditPIP;
    private Button mBtnCopyPIP;

    private Button mBtnAddAudio;
    private Button mBtnEditAudio;
    private Button mBtnCopyAudio;

    private ImageButton mBtnDelete;

    /**
     * True from a show() until the next hide(). It lets the slide animations run only when the
     * panel actually changes state.
     */
    private boolean isShow;

    public FunctionSubDecoMenuLayout(@NonNull Context context) {
        this(context, null);
    }

    public FunctionSubDecoMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionSubDecoMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor chains to this one, so init() runs exactly once however the view is
     * created, including inflation from XML.
     */
    public FunctionSubDecoMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // Inflates with this view as the parent and attaches the result, so the findViewById calls
        // below search the inflated children. Each id looked up here must exist in that layout, or
        // the following setOnClickListener call throws a NullPointerException.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_submenu_deco, this);

        // The back button is not kept in a field because show() never changes its visibility.
        findViewById(R.id.btn_back_submenu).setOnClickListener(this);

        mBtnDelete = findViewById(R.id.btn_delete_submenu);
        mBtnDelete.setOnClickListener(this);

        mBtnAddText = findViewById(R.id.btn_add_text_submenu);
        mBtnEditText = findViewById(R.id.btn_edit_text_submenu);
        mBtnCopyText = findViewById(R.id.btn_copy_text_submenu);
        mBtnAddText.setOnClickListener(this);
        mBtnEditText.setOnClickListener(this);
        mBtnCopyText.setOnClickListener(this);

        mBtnAddSticker = findViewById(R.id.btn_add_sticker_submenu);
        mBtnCopySticker = findViewById(R.id.btn_copy_sticker_submenu);
        mBtnAddSticker.setOnClickListener(this);
        mBtnCopySticker.setOnClickListener(this);

        mBtnAddPIP = findViewById(R.id.btn_add_pip_submenu);
        mBtnEditPIP = findViewById(R.id.btn_edit_pip_submenu);
        mBtnCopyPIP = findViewById(R.id.btn_copy_pip_submenu);
        mBtnAddPIP.setOnClickListener(this);
        mBtnEditPIP.setOnClickListener(this);
        mBtnCopyPIP.setOnClickListener(this);

        mBtnAddAudio = findViewById(R.id.btn_add_audio_submenu);
        mBtnEditAudio = findViewById(R.id.btn_edit_audio_submenu);
        mBtnCopyAudio = findViewById(R.id.btn_copy_audio_submenu);
        mBtnAddAudio.setOnClickListener(this);
        mBtnEditAudio.setOnClickListener(this);
        mBtnCopyAudio.setOnClickListener(this);

    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Every type-specific button is first set to GONE and delete to INVISIBLE, so no button from a
     * previously shown item survives. The instanceof chain then turns on one group only: the first
     * type that matches wins. For a null item or an item of none of these types, every group stays
     * hidden and delete stays INVISIBLE. Example: a SoundItem shows add, edit and copy audio plus
     * delete, four buttons in all.
     */
    public void show(Parcelable item) {
        mParcelable = item;
        mBtnAddText.setVisibility(GONE);
        mBtnEditText.setVisibility(GONE);
        mBtnCopyText.setVisibility(GONE);
        mBtnAddSticker.setVisibility(GONE);
        mBtnCopySticker.setVisibility(GONE);
        mBtnAddPIP.setVisibility(GONE);
        mBtnEditPIP.setVisibility(GONE);
        mBtnCopyPIP.setVisibility(GONE);
        mBtnAddAudio.setVisibility(GONE);
        mBtnEditAudio.setVisibility(GONE);
        mBtnCopyAudio.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the delete button's space in the layout while it is
        // hidden.
        mBtnDelete.setVisibility(INVISIBLE);

        if (item instanceof TextItem) {
            mBtnAddText.setVisibility(VISIBLE);
            mBtnEditText.setVisibility(VISIBLE);
            mBtnCopyText.setVisibility(VISIBLE);
            mBtnDelete.setVisibility(VISIBLE);
        } else if (item instanceof StickerItem) {
            mBtnAddSticker.setVisibility(VISIBLE);
            mBtnCopySticker.setVisibility(VISIBLE);
            mBtnDelete.setVisibility(VISIBLE);
        } else if (item instanceof TrackItem) {
            mBtnAddPIP.setVisibility(VISIBLE);
            mBtnEditPIP.setVisibility(VISIBLE);
            mBtnCopyPIP.setVisibility(VISIBLE);
            mBtnDelete.setVisibility(VISIBLE);
        } else if (item instanceof SoundItem) {
            mBtnAddAudio.setVisibility(VISIBLE);
            mBtnEditAudio.setVisibility(VISIBLE);
            mBtnCopyAudio.setVisibility(VISIBLE);
            mBtnDelete.setVisibility(VISIBLE);
        }

        // Only the change from hidden to shown plays slide_in_bottom. Calling show() again while
        // the panel is visible only swaps the buttons for the new item.
        if (!isShow) {
            isShow = true;

            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
            setVisibility(VISIBLE);
        }
    }

    /**
     * With animation false the panel disappears at once, without slide_out_bottom. A call while
     * the panel is already hidden only logs.
     */
    public void hide(boolean animation) {
        LOG.i(TAG, "hide:" + isShow);
        if (isShow) {
            isShow = false;
            if (animation) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom));
            }
            setVisibility(GONE);
        }
    }

    public void setFunctionSubMenuListener(FunctionSubMenuListener listener) {
        mFunctionSubMenuListener = listener;
    }

    /**
     * Returns null until the first show().
     */
    public Parcelable getItem() {
        return mParcelable;
    }

    @Override
    public void onClick(View v) {
        // Debounce against double taps. Example: the last accepted click was at 10,000 ms. A click
        // at 10,150 is dropped because 150 < 200, and one at 10,200 is accepted. Dropped clicks do
        // not move the timestamp.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        // Back only notifies the listener. It neither hides the panel nor touches the stored item.
        if (id == R.id.btn_back_submenu) {
            if (mFunctionSubMenuListener != null) {
                mFunctionSubMenuListener.back();
            }
            return;
        } else if (id == R.id.btn_delete_submenu) {
            // Delete hides the panel with its slide-out before notifying the listener, and passes
            // the item stored by the last show().
            hide(true);
            if (mFunctionSubMenuListener != null) {
                mFunctionSubMenuListener.delete(mParcelable);
            }
            return;
        }

        // map the pressed button to the function id passed to the listener
        int function = -1;
        if (id == R.id.btn_add_text_submenu) {
            function = FunctionLayoutListener.FUNCTION_ADD_TEXT;
        } else if (id == R.id.btn_edit_text_submenu) {
            function = FunctionLayoutListener.FUNCTION_EDIT_TEXT;
        } else if (id == R.id.btn_copy_text_submenu) {
            function = FunctionLayoutListener.FUNCTION_COPY_STICKER;
        } else if (id == R.id.btn_add_sticker_submenu) {
            function = FunctionLayoutListener.FUNCTION_ADD_STICKER;
        } else if (id == R.id.btn_copy_sticker_submenu) {
            function = FunctionLayoutListener.FUNCTION_COPY_STICKER;
        } else if (id == R.id.btn_add_pip_submenu) {
            function = FunctionLayoutListener.FUNCTION_ADD_PIP;
        } else if (id == R.id.btn_edit_pip_submenu) {
            function = FunctionLayoutListener.FUNCTION_EDIT_PIP;
        } else if (id == R.id.btn_copy_pip_submenu) {
            function = FunctionLayoutListener.FUNCTION_COPY_PIP;
        } else if (id == R.id.btn_add_audio_submenu) {
            function = FunctionLayoutListener.FUNCTION_ADD_SOUND;
        } else if (id == R.id.btn_edit_audio_submenu) {
            function = FunctionLayoutListener.FUNCTION_EDIT_SOUND;
        } else if (id == R.id.btn_copy_audio_submenu) {
            function = FunctionLayoutListener.FUNCTION_COPY_SOUND;
        }
        // -1 means the view id matched no branch. Such clicks, and any click made while no
        // listener is set, do nothing beyond updating the debounce timestamp.
        if (function != -1) {
            if (mFunctionSubMenuListener != null) {
                mFunctionSubMenuListener.showFunction(function);
            }
        }
    }

    /**
     * Callback implemented by the owner of the menu. showFunction receives a
     * FunctionLayoutListener function constant, and delete receives the item from the last show(),
     * which can be null.
     */
    public interface FunctionSubMenuListener {
        void showFunction(int function);
        void back();
        void delete(Parcelable item);
    }
}
