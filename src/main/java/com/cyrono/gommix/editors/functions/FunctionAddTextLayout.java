/*
 * Runs a text add and edit panel. It ties a bound EditText, a snapping font list, a fixed color
 * palette, an opacity slider and an alignment button to one TextItem. Each change to a control or
 * to the text writes the full style into that item and reports it through the base class
 * listener's onFunctionTextChanged. setEditText must be called before the view is shown or given
 * an item, because visibility changes, the text watcher and the keyboard height observer all use
 * the EditText and the KeyboardHeightProvider it creates. The reported keyboard height sizes the
 * bottom panel, so the font and color panels take the keyboard's place.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class FunctionAddTextLayout extends BaseFunctionLayout implements View.OnClickListener  {
    private static final String TAG = "FunctionAddTextLayout";

    /**
     * Smallest positive keyboard height reported so far, or 0 before the first report; the font
     * and color panels use it as their height.
     */
    private int mKeyboardMinHeight = 0;
    /**
     * True while the last keyboard height report was positive; showLayouts uses it to delay
     * showing a list until the keyboard has gone.
     */
    private boolean isKeyboardShowing;
    /**
     * Set by setEditTextItem and cleared by addTextItem; getType reads it to tell the listener
     * whether this was an edit or an add.
     */
    private boolean isEditing;

    private ImageButton mBtnFonts;
    private ImageButton mBtnColors;
    private ImageButton mBtnAlign;
    private ImageButton mBtnKeyboardShow;

    private View mViewPanelFont;
    private View mViewPanelColor;
    private View mViewPanel;
    private RecyclerView mRecyclerFontView;
    private RecyclerView mRecyclerColorView;

    private EditText mEditText;
    private InputMethodManager mInputMethodManager;
    private KeyboardHeightProvider keyboardHeightProvider;
    private TextWatcher mTextWatcher;

    private TextView mTxtOpacity;
    private SeekBar mSeekBarOpacity;

    private ArrayList<FontManager.GFont> mFontItems = new ArrayList<>();
    /**
     * Position in mFontItems, and so in the font adapter, that sendTextItem writes into the item
     * as its font.
     */
    private int mCurrentFontIndex = 0;
    private ArrayList<Integer> mColorItems = new ArrayList<>();

    private TextColorAdapter mTextColorAdapter;
    private TextFontAdapter mTextFontAdapter;
    /**
     * The item being changed in place by every control; it stays null until addTextItem or
     * setEditTextItem runs, and sendTextItem does nothing while it is null.
     */
    private TextItem mCurrentTextItem;
    /**
     * Copy taken in setEditTextItem so getRestoredItem can undo the changes; it is null for newly
     * added items.
     */
    private TextItem mRestoreTextItem;

    public FunctionAddTextLayout(Context context) {
        this(context, null);
    }

    public FunctionAddTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionAddTextLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public FunctionAddTextLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_add_text, this);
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
        // The button's tag holds the current alignment, and sendTextItem and toggleAlign cast it
        // back, so it must always hold a Layout.Alignment.
        mBtnAlign.setTag(Layout.Alignment.ALIGN_NORMAL);
        // 기본적으로
        mViewPanelFont.setVisibility(GONE);
        mViewPanelColor.setVisibility(GONE);

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // The watcher reads mCurrentTextItem without a null check, so it is only attached in
        // addTextItem and setEditTextItem, after an item has been set.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LOG.i(TAG, "onTextChanged:" + s);
                // Only the title comes from the text; sendTextItem then adds the style values and
                // reports the item.
                mCurrentTextItem.setTitle(s.toString());
                sendTextItem();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        mRecyclerFontView = findViewById(R.id.recyclerView_font);

        mFontItems = FontManager.getInstance().getFonts();
        mTextFontAdapter = new TextFontAdapter(getContext(), mFontItems);
        // Tapping a font selects it at once, and the list then scrolls it to the snap point.
        mTextFontAdapter.setOnSelectedFontListener(new TextFontAdapter.OnSelectedFontListener() {
            @Override
            public void onSelectedFont(int index) {
                mCurrentFontIndex = index;
                sendTextItem();
                mRecyclerFontView.smoothScrollToPosition(index);
            }
        });

        mRecyclerFontView.setAdapter(mTextFontAdapter);

        // Slows smooth scrolling. At 480 dpi the speed is 100 / 480 ≈ 0.21 ms per pixel, so a 1000
        // px scroll takes about 210 ms.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            private static final float MILLISECONDS_PER_INCH = 100f;

                            @Override
                            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                return MILLISECONDS_PER_INCH / (float)displayMetrics.densityDpi;
                            }
                        };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecyclerFontView.setLayoutManager(linearLayoutManager);

        // The snap helper settles one row at the snap point. When scrolling stops, that row
        // becomes the selected font, so scrolling alone changes the font.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerFontView);

        mRecyclerFontView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(RecyclerView.SCROLL_STATE_IDLE == newState) {
                    final View centerView = snapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (centerView != null) {
                        // The adapter position of the snapped view is the font index, because the
                        // adapter and mFontItems share one list.
                        int index = linearLayoutManager.getPosition(centerView);
                        mTextFontAdapter.setSelectedFont(index);
                        mCurrentFontIndex = index;

                        sendTextItem();
                        LOG.i(TAG, "onScrollStateChanged mCurrentFontIndex:" + mCurrentFontIndex);
                    }
                }
            }
        });

        mRecyclerFontView.scrollToPosition(0);

        mRecyclerColorView = findViewById(R.id.recyclerView_color);
        // Fixed palette of 15 colors in display order; the adapter reports the picked value back
        // through getSelectedColor.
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
        // The color passed in is not used here, because sendTextItem reads the selection back from
        // the adapter.
        mTextColorAdapter.setOnSelectedColorListener(new TextColorAdapter.OnSelectedColorListener() {
            @Override
            public void onSelectedColor(int color) {
                sendTextItem();
            }
        });

        mTxtOpacity = findViewById(R.id.txt_function_opacity);
        mSeekBarOpacity = findViewById(R.id.seek_function_opacity);

        mSeekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send updates, so the setProgress call in setEditTextItem does
                // not report the item a second time.
                if (fromUser) {
                    sendTextItem();
                    mTxtOpacity.setText(progress+"%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends once more when the drag ends, so the final value is reported even if the
                // last progress change was skipped.
                sendTextItem();
                mTxtOpacity.setText(seekBar.getProgress()+"%");
            }
        });

        mTxtOpacity.setText("100%");
    }

    /**
     * Must run before the view becomes visible, since setVisibility starts the provider created
     * here and shows the keyboard for this EditText.
     */
    public void setEditText(EditText editText, Activity activity) {
        mEditText = editText;
        keyboardHeightProvider = new KeyboardHeightProvider(activity);
        keyboardHeightProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
            @Override
            public void onKeyboardHeightChanged(int height, int orientation) {
                LOG.i(TAG, "onKeyboardHeightChanged height:" + height);
                // Any positive height counts as the keyboard being open; 0 counts as closed.
                isKeyboardShowing = (height > 0);
                if (height > 0) {
                    // mKeyboardMinHeight keeps the smallest positive height
                    // seen. The first report sets it, and later reports can only lower it. For
                    // example, 900 then 820 gives 820, then 900 again still gives 820.
                    if (mKeyboardMinHeight == 0) {
                        mKeyboardMinHeight = height;
                    }
                    else if (mKeyboardMinHeight > height) {
                        mKeyboardMinHeight = height;
                    }
                    LOG.i(TAG, "onKeyboardHeightChanged mKeyboardMinHeight:" + mKeyboardMinHeight);
                    // Pads the font list top and bottom by half the keyboard height minus the
                    // pixel value Utils gives for 24. For 820 with a value of 72 the padding is
                    // 410 − 72 = 338, which lets the first and last fonts reach the snap point.
                    int padding = (mKeyboardMinHeight/2) - Utils.getDimensionToPixel(getContext(), 24);
                    mRecyclerFontView.setPadding(0, padding, 0, padding);
                    setPanelHeight(mKeyboardMinHeight);
                    // The keyboard appearing by any route marks the keyboard button as selected
                    // and hides the font and color panels.
                    showLayouts(R.id.btn_keyboard_show);
                }
                else {
                    // The panel collapses only when keyboard mode was active. If fonts or colors
                    // were chosen, the panel keeps mKeyboardMinHeight, so the chosen panel takes
                    // the keyboard's place.
                    if (mBtnKeyboardShow.isSelected()) {
                        setPanelHeight(0);
                        setUnSelected();
                    }

                    // Undoes the hiding done in keyboard mode; the lists were held back while the
                    // keyboard was still closing.
                    mRecyclerFontView.setVisibility(View.VISIBLE);
                    mRecyclerColorView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Consumes every touch on the EditText, so taps never move the cursor or open the
        // keyboard; keyboardShow is the only path that opens it.
        mEditText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return true; // the listener has consumed the event
            }
        });
    }

    private void setPanelHeight(int height) {
        ViewGroup.LayoutParams params = mViewPanel.getLayoutParams();
        // Skips the layout request when the height has not changed; the keyboard observer can
        // report the same height many times.
        if (params.height != height) {
            params.height = height;
            LOG.d(TAG, "setPanelHeight:" + height);
            mViewPanel.setLayoutParams(params);
        }
    }

    /**
     * Gathers color, opacity, alignment and font from the controls each time, so any control can
     * call this with no arguments. It does nothing until both an item and a listener exist.
     */
    private void sendTextItem() {
        if (mCurrentTextItem != null && mFunctionLayoutListener != null) {
            mCurrentTextItem.setColor(mTextColorAdapter.getSelectedColor());
            mCurrentTextItem.setOpacity(mSeekBarOpacity.getProgress());
            mCurrentTextItem.setAlignment((Layout.Alignment)mBtnAlign.getTag());
            mCurrentTextItem.setFont(mCurrentFontIndex);
            mFunctionLayoutListener.onFunctionTextChanged(mCurrentTextItem);
        }

    }

    public TextItem getTextItem() {
        return mCurrentTextItem;
    }

    /**
     * Copies the snapshot back into the current item and clears the snapshot, so a second call
     * returns the item unchanged. After addTextItem there is no snapshot, and the item is returned
     * as it is.
     */
    public TextItem getRestoredItem() {
        if (mCurrentTextItem != null && mRestoreTextItem != null) {
            mCurrentTextItem.setTextItem(mRestoreTextItem);
            mRestoreTextItem = null;
        }

        return mCurrentTextItem;
    }

    /**
     * The font, color, opacity and alignment controls are not reset, so the new item takes the
     * current selections the first time sendTextItem runs.
     */
    public void addTextItem(TextItem textItem) {
        isEditing = false;
        mCurrentTextItem = textItem;
        mRestoreTextItem = null;

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionTextAdd();
        }

        // The watcher is detached while the text is cleared, so clearing does not write an empty
        // title or send an update.
        mEditText.removeTextChangedListener(mTextWatcher);

        mEditText.getText().clear();

        mEditText.addTextChangedListener(mTextWatcher);
    }

    public void setEditTextItem(TextItem textItem) {
        LOG.i(TAG, "setEditTextItem :"+textItem.getTitle());
        isEditing = true;
        mCurrentTextItem = textItem;
        // 복원에 사용함.
        mRestoreTextItem = textItem.copy();

        // Detached so that setText below does not trigger onTextChanged and send the item before
        // the controls match it.
        mEditText.removeTextChangedListener(mTextWatcher);

        mEditText.getText().clear();
        mEditText.setText(textItem.getTitle());
        // Puts the cursor after the loaded text.
        mEditText.setSelection(mEditText.length());

        mSeekBarOpacity.setProgress(textItem.getOpacityProgress());
        mTxtOpacity.setText(mSeekBarOpacity.getProgress()+"%");

        mBtnAlign.setTag(textItem.getAlignment());
        // The icon mirrors the tag. Any value other than center or opposite shows the left icon,
        // which matches toggleAlign's fallback to ALIGN_NORMAL.
        if (textItem.getAlignment() == Layout.Alignment.ALIGN_CENTER)
            mBtnAlign.setImageResource(R.drawable.btn_align_c);
        else if (textItem.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE)
            mBtnAlign.setImageResource(R.drawable.btn_align_r);
        else
            mBtnAlign.setImageResource(R.drawable.btn_align_l);
        mCurrentFontIndex = textItem.getFontIndex();
        // The adapter highlight, the scroll position and mCurrentFontIndex are set together so the
        // list and the saved index match.
        mTextFontAdapter.setSelectedFont(mCurrentFontIndex);
        mRecyclerFontView.scrollToPosition(mCurrentFontIndex);
        mTextColorAdapter.setSelectedColor(textItem.getColor());

        mEditText.addTextChangedListener(mTextWatcher);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * The result is passed to onFunctionFinish in onClick.
     */
    public int getType() {
        // 11: text edit, 10: text add
        if (isEditing)
            return FunctionLayoutListener.FUNCTION_EDIT_TEXT;
        else
            return FunctionLayoutListener.FUNCTION_ADD_TEXT;
    }

    private void keyboardHide() {
        // 키보드 숨기기
        if(mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            LOG.e(TAG, "----------------keyboardHide");
        }
    }

    private void keyboardShow() {
        // Does nothing while the panel is hidden, so keyboard reports and clicks cannot open the
        // keyboard for an invisible panel.
        if(mInputMethodManager != null && getVisibility() == VISIBLE) {
            mEditText.requestFocus();
            mInputMethodManager.showSoftInput(mEditText, 0);
            LOG.d(TAG, "keyboardShow-----------------");
        }
    }

    /**
     * Clears all three selection states first, then selects one button and shows only its panel.
     */
    private void showLayouts(int btnID) {
        setUnSelected();
        if (btnID == R.id.btn_keyboard_show) {
            mBtnKeyboardShow.setSelected(true);
            keyboardShow();
            mViewPanelFont.setVisibility(View.GONE);
            mViewPanelColor.setVisibility(View.GONE);
            mRecyclerFontView.setVisibility(View.GONE);
            mRecyclerColorView.setVisibility(View.GONE);
        }
        else if (btnID == R.id.btn_fonts) {
            mBtnFonts.setSelected(true);
            mViewPanelFont.setVisibility(View.VISIBLE);
            mViewPanelColor.setVisibility(View.GONE);
            keyboardHide();
            // The panel is sized to the keyboard height before the keyboard hides, so the layout
            // does not jump. If the keyboard is still open, the list is shown later by the
            // observer's height 0 branch.
            setPanelHeight(mKeyboardMinHeight);
            if (!isKeyboardShowing)
                mRecyclerFontView.setVisibility(View.VISIBLE);
        }
        else if (btnID == R.id.btn_color) {
            mBtnColors.setSelected(true);
            mViewPanelFont.setVisibility(View.GONE);
            mViewPanelColor.setVisibility(View.VISIBLE);
            keyboardHide();
            setPanelHeight(mKeyboardMinHeight);
            if (!isKeyboardShowing)
                mRecyclerColorView.setVisibility(View.VISIBLE);

        }
    }

    private void setUnSelected() {
        mBtnKeyboardShow.setSelected(false);
        mBtnFonts.setSelected(false);
        mBtnColors.setSelected(false);
    }

    /**
     * Cycles ALIGN_NORMAL → ALIGN_CENTER → ALIGN_OPPOSITE → ALIGN_NORMAL, updating the icon, then
     * reports the new alignment.
     */
    private void toggleAlign() {
        Layout.Alignment type;
        Layout.Alignment current = (Layout.Alignment)mBtnAlign.getTag();

        if (current == Layout.Alignment.ALIGN_NORMAL) {
            type = Layout.Alignment.ALIGN_CENTER;
            mBtnAlign.setImageResource(R.drawable.btn_align_c);
        }
        else if (current == Layout.Alignment.ALIGN_CENTER) {
            type = Layout.Alignment.ALIGN_OPPOSITE;
            mBtnAlign.setImageResource(R.drawable.btn_align_r);
        }
        else {
            type = Layout.Alignment.ALIGN_NORMAL;
            mBtnAlign.setImageResource(R.drawable.btn_align_l);
        }

        mBtnAlign.setTag(type);
        sendTextItem();
    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass runs first; the EditText and keyboard handling below depend on the new
        // state. mEditText and keyboardHeightProvider must already be set.
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            mEditText.setVisibility(VISIBLE);

            LOG.i(TAG, "setVisibility VISIBLE");
            // The height provider is started each time the panel is shown, so the panel heights
            // follow the keyboard while it is visible.
            keyboardHeightProvider.start();
            keyboardShow();
        }
        else if (visibility == INVISIBLE) {
            LOG.i(TAG, "setVisibility INVISIBLE");
            keyboardHide();
        }
        else {
            // GONE hides the EditText and every panel, clears the button selection and hides the
            // keyboard.
            LOG.e(TAG, "setVisibility GONE");
            mEditText.setVisibility(GONE);
            mViewPanelFont.setVisibility(View.GONE);
            mViewPanelColor.setVisibility(View.GONE);
            mRecyclerFontView.setVisibility(View.GONE);
            mRecyclerColorView.setVisibility(View.GONE);
            setUnSelected();
            keyboardHide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.e(TAG, "onDetachedFromWindow");
        // Closes the provider created in setEditText; this assumes setEditText was called before
        // the view left the window.
        keyboardHeightProvider.close();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that come sooner than MIN_CLICK_INTERVAL after the last accepted one,
        // measured on the elapsed realtime clock.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();

        FunctionLayoutListener.FunctionConfirm confirm = new FunctionLayoutListener.FunctionConfirm();
        int id = v.getId();
        if (id == R.id.btn_save) {
            confirm.save = true;
            confirm.saveAll = false;
            // Saving with empty text reports save as false, the same as cancel.
            if (TextUtils.isEmpty(mEditText.getText())) {
                confirm.save = false;
                confirm.saveAll = false;
            }
        }
        else if (id == R.id.btn_cancel) {
            confirm.save = false;
            confirm.saveAll = false;
        }
        else if (id == R.id.btn_keyboard_show) {
            // The mode buttons only switch panels and return early, so they never reach
            // onFunctionFinish.
            showLayouts(R.id.btn_keyboard_show);
            return;
        }
        else if (id == R.id.btn_fonts) {
            showLayouts(R.id.btn_fonts);
            return;
        }
        else if (id == R.id.btn_color) {
            showLayouts(R.id.btn_color);
            return;
        }
        else if (id == R.id.btn_align) {
            toggleAlign();
            return;
        }

        // Only save and cancel get here. The keyboard is hidden before the listener is told the
        // function has finished.
        keyboardHide();

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(getType(), confirm);
        }
    }
}
