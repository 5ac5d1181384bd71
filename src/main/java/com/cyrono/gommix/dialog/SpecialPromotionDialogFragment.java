/*
 * Shows a full-screen transparent dialog with a text field for a code, a cancel button and a
 * confirm button. A tap on the root outside the frame, or on cancel, dismisses it. Confirm runs
 * only the caller's listener, which reads the typed text through getPromitionCode. That listener
 * is stored in a field and attached in onActivityCreated, so it must be set before the dialog is
 * shown, and it is not restored after recreation.
 */
package com.cyrono.gommix.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;

/**
 * SpecialPromotionDialogFragment
 */

public class SpecialPromotionDialogFragment extends DialogFragment {

    private Button mBtnNegative;
    private Button mBtnPositive;

    private EditText mEditCode;

    private View.OnClickListener mOnPositiveClickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_special_promotion, container, false);

        mEditCode = (EditText)view.findViewById(R.id.edt_promition);
        mBtnNegative = (Button)view.findViewById(R.id.btn_cancel);
        mBtnPositive = (Button)view.findViewById(R.id.btn_confirm);

        // The root fills the window once onStart applies MATCH_PARENT, so any tap outside the
        // frame reaches this listener and closes the dialog.
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        // 프레임 내부 터치는 소비해서 바깥 영역 클릭으로 처리되지 않도록 한다
        view.findViewById(R.id.view_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        // Confirm does not dismiss by itself; if no listener was set, null is attached and the
        // button has no action.
        mBtnPositive.setOnClickListener(mOnPositiveClickListener);
    }

    public void setPositiveButton(View.OnClickListener onClickListener){
        mOnPositiveClickListener = onClickListener;
    }

    /**
     * Returns the current text of the field; valid only after onCreateView has set mEditCode, so
     * the confirm listener should read it before dismissing.
     */
    public String getPromitionCode(){
        return mEditCode.getText().toString();
    }

    @Override
    public void onStart() {
        try {
            // Same window setup as the IAP error dialog: a transparent background and a
            // full-screen size, with failures printed and onStart still called.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }
}
