/*
 * Builds a dialog whose content comes from setter calls made before it is shown. onCreateView
 * reads those fields once and makes each view visible only when its value is set, with 0 meaning
 * an unset resource id. The input text lives in mInputText while no view exists and in mEditInput
 * while it does. onDestroyView copies the typed text back, so getInputText works in both states.
 * onStart makes the window transparent and full screen, so the layout's root view stands for the
 * area outside the frame.
 */
package com.cyrono.gommix.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;

/**
 * CustomDialogFragment
 * <p>The app's general dialog: an optional icon, title and message (resource id or text), an
 * optional one-line input field and up to two buttons. Everything is set before show(); the
 * buttons only call the caller's listener, and the caller dismisses the dialog.</p>
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * For title and message, the two setters of each pair clear the other form, so the one called
     * last wins.
     */
    private int mIconRes;
    private int mTitleRes;
    private String mTitle;
    private int mMessageRes;
    private String mMessage;

    private boolean isEnableInputText;
    private String mInputText;
    private String mInputTextHint;
    /**
     * This is set only between onCreateView and onDestroyView and is null the rest of the time.
     */
    private EditText mEditInput;

    private int mPositiveTextRes;
    private View.OnClickListener mOnPositiveClickListener;
    private int mNegativeTextRes;
    private View.OnClickListener mOnNegativeClickListener;

    public void setIcon(int drawableRes) {
        mIconRes = drawableRes;
    }

    public void setTitle(int titleRes) {
        mTitleRes = titleRes;
        mTitle = null;
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleRes = 0;
    }

    public void setMessage(int messageRes) {
        mMessageRes = messageRes;
        mMessage = null;
    }

    public void setMessage(String message) {
        mMessage = message;
        mMessageRes = 0;
    }

    public void setEnableInputText(boolean enable) {
        isEnableInputText = enable;
    }

    /**
     * The live field is written too, so calling this while the dialog is showing replaces what the
     * user typed.
     */
    public void setInputText(String text) {
        mInputText = text;
        if (mEditInput != null) mEditInput.setText(text);
    }

    public void setInputTextHint(String hint) {
        mInputTextHint = hint;
    }

    /**
     * The text typed so far, or the text that was set when the view does not exist.
     */
    public String getInputText() {
        if (mEditInput != null) {
            return mEditInput.getText().toString();
        }
        return mInputText;
    }

    /**
     * The button is shown only for a non-zero textRes, and tapping it runs the listener without
     * closing the dialog.
     */
    public void addPositiveButton(int textRes, View.OnClickListener onClickListener) {
        mPositiveTextRes = textRes;
        mOnPositiveClickListener = onClickListener;
    }

    public void addNegativeButton(int textRes, View.OnClickListener onClickListener) {
        mNegativeTextRes = textRes;
        mOnNegativeClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleFullScreenTransparentDialog);
        // The listeners live only in this instance. One restored by the system after a
        // configuration change has none, so it is closed instead of showing dead buttons.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom, container, false);

        ImageView imgIcon = view.findViewById(R.id.img_icon);
        if (mIconRes != 0) {
            imgIcon.setImageResource(mIconRes);
            imgIcon.setVisibility(View.VISIBLE);
        }

        TextView txtTitle = view.findViewById(R.id.txt_title);
        // A resource id takes precedence over a string. When the result is null or empty, the
        // title view is left as the layout defines it.
        CharSequence title = mTitleRes != 0 ? getString(mTitleRes) : mTitle;
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }

        TextView txtMessage = view.findViewById(R.id.txt_message);
        CharSequence message = mMessageRes != 0 ? getString(mMessageRes) : mMessage;
        if (!TextUtils.isEmpty(message)) {
            txtMessage.setText(message);
            txtMessage.setVisibility(View.VISIBLE);
        }

        // This is assigned even when input is disabled, so while the view exists getInputText
        // reads this view rather than mInputText.
        mEditInput = view.findViewById(R.id.edt_input);
        if (isEnableInputText) {
            mEditInput.setVisibility(View.VISIBLE);
            mEditInput.setHint(mInputTextHint);
            if (mInputText != null) {
                mEditInput.setText(mInputText);
                // The cursor is placed after the preset text, so typing appends to it.
                mEditInput.setSelection(mEditInput.getText().length());
            }
        }

        Button btnPositive = view.findViewById(R.id.btn_positive);
        if (mPositiveTextRes != 0) {
            btnPositive.setText(mPositiveTextRes);
            btnPositive.setOnClickListener(mOnPositiveClickListener);
            btnPositive.setVisibility(View.VISIBLE);
        }
        Button btnNegative = view.findViewById(R.id.btn_negative);
        if (mNegativeTextRes != 0) {
            btnNegative.setText(mNegativeTextRes);
            btnNegative.setOnClickListener(mOnNegativeClickListener);
            btnNegative.setVisibility(View.VISIBLE);
        }

        // A tap outside the frame closes the dialog like the back key; taps on the frame are
        // consumed.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After setCancelable(false), outside taps do nothing.
                if (isCancelable()) dismissAllowingStateLoss();
            }
        });
        // Giving the frame a listener makes it clickable, so taps on it stop there instead of
        // reaching root's close handler.
        view.findViewById(R.id.view_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        try {
            // ColorDrawable(0) is fully transparent, so only the layout's own frame is visible. A
            // null dialog or window ends in the catch and leaves the window unchanged.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Keeps the typed text for getInputText after the view is gone.
        if (mEditInput != null) {
            // Once the field is nulled, getInputText and setInputText both fall back to
            // mInputText.
            mInputText = mEditInput.getText().toString();
            mEditInput = null;
        }
        super.onDestroyView();
    }
}
