/*
 * Builds a panel for typing and styling one text item, then pushes each change to the inherited
 * listener. addTextItem or setEditTextItem first sets the item being worked on. After that,
 * typing, the font list, the color palette, the opacity seek bar and the align button all go
 * through sendTextItem, which copies every control's current value into that item and calls
 * onFunctionTextChanged. A keyboard-height provider reports the soft keyboard's size, and the font
 * and color panels are sized to the smallest height seen, so switching between keyboard and panels
 * keeps the same space. Save, cancel and the back key end the session through onFunctionFinish
 * with a FunctionConfirm, and getType tells add from edit. setVisibility(VISIBLE) starts the
 * provider and onDetachedFromWindow closes it.
 */
package com.cyrono.gommix.editors.functions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.utils.FontManager;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.KeyboardHeightObserver;
import com.cyrono.gommix.views.KeyboardHeightProvider;

import java.util.ArrayList;

/**
 * mFunctionLayoutListener, mLastClickTime and MIN_CLICK_INTERVAL are not declared here and come
 * through the BaseFunctionLayout supertype chain.
 */
public class FunctionAddTextLayout2 extends BaseFunctionLayout implements View.OnClickListener {
    private static final String TAG = "FunctionAddTextLayout";

    private EditText mEditText;
    private InputMethodManager mInputMethodManager;
    private ImageButton mBtnKeyboardShow, mBtnFonts, mBtnColors,
            mBtnAlign;
    private RecyclerView mRecyclerFontView, mRecyclerColorView;

    /**
     * Replaced in init by FontManager's list, which the font adapter also receives; positions in
     * that list are what gets stored as the item's font index.
     */
    private ArrayList<FontManager.GFont> mFontItems = new ArrayList<>();
    /**
     * Position in mFontItems that sendTextItem writes onto the item; set by a tap in the adapter,
     * by the list settling on a snapped item, and by setEditTextItem.
     */
    private int mCurrentFontIndex = 0;
    private TextFontAdapter mTextFontAdapter;

    private ArrayList<Integer> mColorItems;
    private TextColorAdapter mTextColorAdapter;

    private TextWatcher mTextWatcher;
    /**
     * mCurrentTextItem is changed in place by every edit; mRestoreTextItem is a copy taken when
     * editing starts and is used once by getRestoredItem.
     */
    private TextItem mCurrentTextItem, mRestoreTextItem;
    private SeekBar mSeekBarOpacity;
    private TextView mTxtOpacity;
    private View mViewPanel, mViewPanelFont, mViewPanelColor;
    /**
     * Decides whether getType, and therefore onFunctionFinish, reports an edit or an add.
     */
    private boolean isEditing;

    private KeyboardHeightProvider keyboardHeightProvider;
    /**
     * True while the provider reports a positive height; showLayouts uses it to keep the font and
     * color lists hidden until the keyboard has actually gone.
     */
    private boolean isKeyboardShowing;
    private int mKeyboardMinHeight = 0;

    /**
     * The three shorter constructors all delegate here, so init runs exactly once per instance.
     */
    public FunctionAddTextLayout2(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        init();
    }

    public FunctionAddTextLayout2(Context context) {
        this(context, null);
    }

    public FunctionAddTextLayout2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FunctionAddTextLayout2(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    private void init() {
        // Inflating with this as root attaches the children to this layout, and every findViewById
        // below depends on that.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_add_text2, this);
        mEditText = findViewById(R.id.edit_add_text);
        mViewPanel = findViewById(R.id.view_panel);
        mViewPanelFont = findViewById(R.id.view_panel_font);
        mViewPanelColor = findViewById(R.id.view_panel_color);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mBtnKeyboardShow = findViewById(R.id.btn_keyboard_show);
        mBtnFonts = findViewById(R.id.btn_fonts);
        mBtnColors = findViewById(R.id.btn_color);
        mBtnAlign = findViewById(R.id.btn_align);

        mBtnKeyboardShow.setOnClickListener(this);
        mBtnFonts.setOnClickListener(this);
        mBtnColors.setOnClickListener(this);
        mBtnAlign.setOnClickListener(this);

        // The align button's tag holds the current alignment and sendTextItem casts it, so it must
        // be set before any change is sent.
        mBtnAlign.setTag(Layout.Alignment.ALIGN_NORMAL);

        mViewPanelFont.setVisibility(GONE);
        mViewPanelColor.setVisibility(GONE);

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Attached only in addTextItem and setEditTextItem, after mCurrentTextItem is set, because
        // onTextChanged uses that item with no null check.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LOG.i(TAG, "onTextChanged:" + s);
                // The title is written before sendTextItem so the listener gets the new text
                // together with the current style values.
                mCurrentTextItem.setTitle(s.toString());
                sendTextItem();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        /* Font */
        mRecyclerFontView = findViewById(R.id.recyclerView_font);
        mFontItems = FontManager.getInstance().getFonts();
        mTextFontAdapter = new TextFontAdapter(getContext(), mFontItems);
        // A tap records the index, sends it, and scrolls that font toward the snap center; when
        // scrolling stops, the idle listener below reads the centered position again.
        mTextFontAdapter.setOnSelectedFontListener(new TextFontAdapter.OnSelectedFontListener() {
            @Override
            public void onSelectedFont(int index) {
                mCurrentFontIndex = index;
                sendTextItem();
                mRecyclerFontView.smoothScrollToPosition(index);
            }
        });

        mRecyclerFontView.setAdapter(mTextFontAdapter);
        // Vertical list whose smoothScrollToPosition uses a scroller with its own speed instead of
        // the default.
        mRecyclerFontView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    private static final float MILLISECONDS_PER_INCH = 100f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Time per pixel is 100 ms per inch divided by dots per inch; at 480 dpi
                        // that is about 0.21 ms per pixel, so a 480-pixel scroll takes about 100
                        // ms.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        });

        // The snap helper settles the list on the nearest item, and the item it settles on becomes
        // the selected font, so scrolling alone also picks a font.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerFontView);
        mRecyclerFontView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findSnapView returns null when no child is laid out, for example with an
                    // empty font list, and then the selection is left unchanged.
                    View centerView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (centerView != null) {
                        int pos = recyclerView.getLayoutManager().getPosition(centerView);
                        mTextFontAdapter.setSelectedFont(pos);
                        mCurrentFontIndex = pos;
                        sendTextItem();
                        LOG.i(TAG, "onScrollStateChanged mCurrentFontIndex:" + mCurrentFontIndex);
                    }
                }
            }
        });
        mRecyclerFontView.scrollToPosition(0);


        /* Color */
        mRecyclerColorView = findViewById(R.id.recyclerView_color);
        // A fixed palette of 15 colors, whose order gives the adapter positions.
        mColorItems = new ArrayList<>();
        mColorItems.add(Color.parseColor("#FFFFFF"));
        mColorItems.add(Color.parseColor("#000000"));
        mColorItems.add(Color.parseColor("#596175"));
        mColorItems.add(Color.parseColor("#A8A9B2"));
        mColorItems.add(Color.parseColor("#CCCEDC"));

        mColorItems.add(Color.parseColor("#93A13D"));
        mColorItems.add(Color.parseColor("#68B882"));
        mColorItems.add(Color.parseColor("#3EC1D2"));
        mColorItems.add(Color.parseColor("#566EE7"));
        mColorItems.add(Color.parseColor("#818DCB"));
        mColorItems.add(Color.parseColor("#FF5B5B"));
        mColorItems.add(Color.parseColor("#F57D32"));
        mColorItems.add(Color.parseColor("#FEE498"));
        mColorItems.add(Color.parseColor("#9773E1"));
        mColorItems.add(Color.parseColor("#F78FB2"));
        mTextColorAdapter = new TextColorAdapter(getContext(), mColorItems);

        mRecyclerColorView.setAdapter(mTextColorAdapter);
        mRecyclerColorView.addItemDecoration(new TextColorAdapter.ItemDecoration(getContext(), mTextColorAdapter.getItemViewSize()));

        // The color argument is not used, because sendTextItem reads the adapter's selected color
        // itself.
        mTextColorAdapter.setOnSelectedColorListener(new TextColorAdapter.OnSelectedColorListener() {
            @Override
            public void onSelectedColor(int color) {
                sendTextItem();
            }
        });

        /* Opacity */
        mTxtOpacity = findViewById(R.id.txt_function_opacity);
        mSeekBarOpacity = findViewById(R.id.seek_function_opacity);
        mSeekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send updates; setEditTextItem calls setProgress itself and sets
                // the label on its own.
                if (fromUser) {
                    sendTextItem();
                    mTxtOpacity.setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Sends once more with the final progress when the drag ends.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendTextItem();
                mTxtOpacity.setText(seekBar.getProgress() + "%");
            }
        });
        mTxtOpacity.setText("100%");

        // The context must be an Activity, or this cast fails while the view is being built.
        keyboardHeightProvider = new KeyboardHeightProvider((Activity) getContext());
        keyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
            @Override
            public void onKeyboardHeightChanged(int height, int orientation) {
                LOG.i(TAG, "onKeyboardHeightChanged height:" + height);
                isKeyboardShowing = height > 0;

                if (height > 0) {
                    // mKeyboardMinHeight keeps the smallest positive height
                    // reported so far; 0 means no keyboard has been measured yet.
                    if (mKeyboardMinHeight == 0) {
                        mKeyboardMinHeight = height;
                    } else {
                        if (mKeyboardMinHeight > height) {
                            mKeyboardMinHeight = height;
                        }
                    }
                    LOG.i(TAG, "onKeyboardHeightChanged mKeyboardMinHeight:" + mKeyboardMinHeight);

                    // Top and bottom padding equal half the smallest keyboard height minus the
                    // pixel value for 24; for example, with 800 and 72 the padding is 328 on each
                    // side.
                    int padding = mKeyboardMinHeight / 2 - Utils.getDimensionToPixel(getContext(), 24.0F);
                    mRecyclerFontView.setPadding(0, padding, 0, padding);
                    // The panel takes the keyboard's height, so showing fonts or colors in place
                    // of the keyboard leaves the layout above it in place.
                    setPanelHeight(mKeyboardMinHeight);

                    // Any keyboard appearance, including one caused by tapping the text field,
                    // selects the keyboard button and hides both panels and lists.
                    showLayouts(R.id.btn_keyboard_show);
                } else {
                    // When the keyboard closes, its button is cleared and the lists hidden by
                    // showLayouts are shown again, which completes a switch to fonts or colors
                    // that was waiting for the keyboard to close.
                    if (mBtnKeyboardShow.isSelected()) {
                        setUnSelected();
                    }
                    mRecyclerFontView.setVisibility(View.VISIBLE);
                    mRecyclerColorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Layout params are reassigned only when the height differs, so repeated reports of the same
     * height do not trigger a new layout.
     */
    private void setPanelHeight(int height) {
        ViewGroup.LayoutParams lp = mViewPanel.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mViewPanel.setLayoutParams(lp);
        }
    }

    /**
     * Does nothing until an item and a listener are both set; otherwise it writes color, opacity,
     * alignment and font index, then notifies.
     */
    private void sendTextItem() {
        if (mCurrentTextItem != null && mFunctionLayoutListener != null) {
            mCurrentTextItem.setColor(mTextColorAdapter.getSelectedColor());
            mCurrentTextItem.setOpacity(mSeekBarOpacity.getProgress());
            mCurrentTextItem.setAlignment((Layout.Alignment) mBtnAlign.getTag());
            mCurrentTextItem.setFont(mCurrentFontIndex);
            mFunctionLayoutListener.onFunctionTextChanged(mCurrentTextItem);
        }
    }

    public TextItem getTextItem() {
        return mCurrentTextItem;
    }

    /**
     * In edit mode, writes the copy saved at edit start back into the current item and drops the
     * copy, so a second call restores nothing. In add mode it returns the current item unchanged.
     */
    public TextItem getRestoredItem() {
        if (mCurrentTextItem != null) {
            if (mRestoreTextItem != null) {
                mCurrentTextItem.setTextItem(mRestoreTextItem);
                mRestoreTextItem = null;
            }
        }

        return mCurrentTextItem;
    }

    /**
     * Only the text is reset; font index, color, opacity and alignment keep whatever values the
     * controls already hold.
     */
    public void addTextItem(TextItem textItem) {
        isEditing = false;
        mCurrentTextItem = textItem;
        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionTextAdd();
        }
        // The watcher is removed around clear() so that emptying the field does not send an empty
        // title to the new item.
        mEditText.removeTextChangedListener(mTextWatcher);
        mEditText.getText().clear();
        mEditText.addTextChangedListener(mTextWatcher);
    }

    public void setEditTextItem(TextItem textItem) {
        LOG.i(TAG, "setEditTextItem :" + textItem.getTitle());
        isEditing = true;
        mCurrentTextItem = textItem;
        // Saved before any control is touched, so it holds the item exactly as it was when editing
        // began.
        mRestoreTextItem = textItem.copy();

        // With the watcher detached, filling the controls does not send partial states such as the
        // empty title left by clear().
        mEditText.removeTextChangedListener(mTextWatcher);
        mEditText.getText().clear();
        mEditText.setText(textItem.getTitle());
        // Puts the cursor after the last character so typing appends.
        mEditText.setSelection(mEditText.length());
        mSeekBarOpacity.setProgress(textItem.getOpacityProgress());
        mTxtOpacity.setText(textItem.getOpacityProgress() + "%");
        mBtnAlign.setTag(textItem.getAlignment());
        // Uses the same icon for each alignment as toggleAlign: center, opposite (right), and left
        // for anything else.
        mBtnAlign.setImageResource(textItem.getAlignment() == Layout.Alignment.ALIGN_CENTER ? R.drawable.btn_align_c
                : textItem.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE ? R.drawable.btn_align_r : R.drawable.btn_align_l);

        mCurrentFontIndex = textItem.getFontIndex();
        mTextFontAdapter.setSelectedFont(mCurrentFontIndex);
        mRecyclerFontView.scrollToPosition(mCurrentFontIndex);

        mTextColorAdapter.setSelectedColor(textItem.getColor());

        // Reattached only after every control holds the item's values, so later typing sends a
        // consistent item.
        mEditText.addTextChangedListener(mTextWatcher);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public int getType() {
        // 11: editing an existing text item, 10: adding a new one
        if (isEditing) {
            return FunctionLayoutListener.FUNCTION_EDIT_TEXT;
        }
        return FunctionLayoutListener.FUNCTION_ADD_TEXT;
    }

    /**
     * The text field is hidden as well; keyboardShow and setVisibility(VISIBLE) show it again.
     */
    private void keyboardHide() {
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            LOG.e(TAG, "----------------keyboardHide");
            mEditText.setVisibility(GONE);
        }
    }

    /**
     * Skipped while this layout is not visible, so a hidden panel never raises the keyboard.
     */
    private void keyboardShow() {
        if (mInputMethodManager != null && getVisibility() == VISIBLE) {
            mEditText.setVisibility(VISIBLE);
            mEditText.requestFocus();
            mInputMethodManager.showSoftInput(mEditText, 0);
            LOG.d(TAG, "keyboardShow-----------------");
        }
    }

    /**
     * Clears all three button selections, then selects one mode. Font and color modes close the
     * keyboard and show their list right away only if the keyboard is already closed; otherwise
     * the height callback shows it when the height drops to 0.
     */
    private void showLayouts(int id) {
        setUnSelected();
        if (id == R.id.btn_keyboard_show) {
            mBtnKeyboardShow.setSelected(true);

            keyboardShow();
            mViewPanelFont.setVisibility(GONE);
            mViewPanelColor.setVisibility(GONE);
            mRecyclerFontView.setVisibility(GONE);
            mRecyclerColorView.setVisibility(GONE);
        } else if (id == R.id.btn_fonts) {
            mBtnFonts.setSelected(true);
            mViewPanelFont.setVisibility(VISIBLE);
            mViewPanelColor.setVisibility(GONE);

            keyboardHide();
            // If no keyboard height has been measured yet, mKeyboardMinHeight is 0 and so is the
            // panel height.
            setPanelHeight(mKeyboardMinHeight);

            if (!isKeyboardShowing) {
                mRecyclerFontView.setVisibility(VISIBLE);
            }
        } else if (id == R.id.btn_color) {
            mBtnColors.setSelected(true);
            mViewPanelFont.setVisibility(GONE);
            mViewPanelColor.setVisibility(VISIBLE);

            keyboardHide();
            setPanelHeight(mKeyboardMinHeight);

            if (!isKeyboardShowing) {
                mRecyclerColorView.setVisibility(VISIBLE);
            }
        }
    }

    private void setUnSelected() {
        mBtnKeyboardShow.setSelected(false);
        mBtnFonts.setSelected(false);
        mBtnColors.setSelected(false);
    }

    /**
     * Cycles NORMAL, then CENTER, then OPPOSITE, then back to NORMAL; any other tag value goes to
     * NORMAL, and every step sends the change.
     */
    private void toggleAlign() {
        Layout.Alignment alignment = (Layout.Alignment) mBtnAlign.getTag();
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            alignment = Layout.Alignment.ALIGN_CENTER;
            mBtnAlign.setImageResource(R.drawable.btn_align_c);
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            mBtnAlign.setImageResource(R.drawable.btn_align_r);
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
            mBtnAlign.setImageResource(R.drawable.btn_align_l);
        }

        mBtnAlign.setTag(alignment);
        sendTextItem();
    }

    /**
     * Back-key down ends the session with a FunctionConfirm whose fields are left at their
     * defaults. Back-key events are consumed before the input method sees them, so the input
     * method cannot handle them.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (mFunctionLayoutListener != null) {
                LOG.e(TAG, "dispatchKeyEventPreIme KeyEvent.ACTION_DOWN KEYCODE_BACK");
                FunctionLayoutListener.FunctionConfirm functionConfirm = new FunctionLayoutListener.FunctionConfirm();
                mFunctionLayoutListener.onFunctionFinish(getType(), functionConfirm);
            }
        }
        // Other keys (a hardware keyboard typing into the EditText) must go on to the views.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEventPreIme(event);
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // VISIBLE starts the provider and raises the keyboard; INVISIBLE only closes the keyboard;
        // GONE also hides the field, both panels and lists, and clears the button selections.
        if (visibility == VISIBLE) {
            mEditText.setVisibility(VISIBLE);
            LOG.i(TAG, "setVisibility VISIBLE");
            // Runs on every VISIBLE call; the only close in this code is in onDetachedFromWindow.
            keyboardHeightProvider.start();
            keyboardShow();
        } else if (visibility == INVISIBLE) {
            LOG.i(TAG, "setVisibility INVISIBLE");

            keyboardHide();
        } else {//GONE
            LOG.e(TAG, "setVisibility GONE");

            mEditText.setVisibility(GONE);
            mViewPanelFont.setVisibility(GONE);
            mViewPanelColor.setVisibility(GONE);
            mRecyclerFontView.setVisibility(GONE);
            mRecyclerColorView.setVisibility(GONE);

            setUnSelected();
            keyboardHide();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come within MIN_CLICK_INTERVAL of the last accepted click are ignored, panel
        // buttons included.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        FunctionLayoutListener.FunctionConfirm functionConfirm = new FunctionLayoutListener.FunctionConfirm();
        int id = v.getId();
        if (id == R.id.btn_save) {
            functionConfirm.save = true;
            functionConfirm.saveAll = false;

            // Saving with empty text is reported the same way as cancel.
            if (TextUtils.isEmpty(mEditText.getText())) {
                functionConfirm.save = false;
                functionConfirm.saveAll = false;
            }
        } else if (id == R.id.btn_cancel) {
            functionConfirm.save = false;
            functionConfirm.saveAll = false;
        } else if (id == R.id.btn_keyboard_show) {
            showLayouts(R.id.btn_keyboard_show);
            return;
        } else if (id == R.id.btn_fonts) {
            showLayouts(R.id.btn_fonts);
            return;
        } else if (id == R.id.btn_color) {
            showLayouts(R.id.btn_color);
            return;
        } else if (id == R.id.btn_align) {
            toggleAlign();
            return;
        }

        // Reached by save, cancel and any id not matched above; the keyboard is closed before the
        // listener is told the session is over.
        keyboardHide();
        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(getType(), functionConfirm);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.e(TAG, "onDetachedFromWindow");
        // Pairs with start() in setVisibility so the provider stops once the view leaves the
        // window.
        keyboardHeightProvider.close();
    }
}
