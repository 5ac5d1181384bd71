/*
 * Shows an in-app purchase error dialog from a custom layout, with a close button and a "do not
 * show again" checkbox whose state goes to Preferences.setIAPError when the fragment is destroyed.
 * Callers set the positive-click and cancel listeners before showing. onActivityCreated attaches
 * the click listener, or a plain dismiss when none is set. onCancel forwards cancellation after
 * the base handling. onStart makes the window transparent and full screen, and the empty listeners
 * on the root and frame consume touches.
 */
package com.cyrono.gommix.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Preferences;

/**
 * IAPErrorDialogFragment
 * <p>IAP 오류를 알려주는 다이얼로그.
 * '다시 보지 않기' 체크 여부는 종료 시 저장한다</p>
 */

public class IAPErrorDialogFragment extends DialogFragment {

    private Button mBtnPositive;
    private CheckBox mChkBox;

    /**
     * Held only in fields and attached in onActivityCreated, so callers set these before the
     * dialog is shown. Neither survives a configuration change.
     */
    private View.OnClickListener mOnPositiveClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_iap_error, container, false);

        mBtnPositive = (Button)view.findViewById(R.id.btn_close);
        mChkBox = (CheckBox)view.findViewById(R.id.chk_do_not_show_again);

        // The whole row toggles the checkbox, so a tap on its label flips it just as a tap on the
        // box does.
        view.findViewById(R.id.lin_do_not_show_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean hiden = mChkBox.isChecked();
                mChkBox.setChecked(!hiden);
            }
        });

        // 바깥 영역 터치를 소비해서 다이얼로그가 닫히지 않도록 한다
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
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

        // A dialog restored after a configuration change has lost its listener; its close button
        // then just closes it.
        mBtnPositive.setOnClickListener(mOnPositiveClickListener != null ? mOnPositiveClickListener : v -> dismissAllowingStateLoss());
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    /**
     * Only stores the listener; it reaches the button in onActivityCreated, so a call made after
     * that does not change the shown button.
     */
    public void addPositiveButton(View.OnClickListener onClickListener) {
        mOnPositiveClickListener = onClickListener;
    }

    @Override
    public void onStart() {
        try {
            // The transparent background lets the layout draw its own frame, and MATCH_PARENT
            // makes the window cover the screen so the root view receives the outside taps; a
            // missing dialog or window is caught and printed, and onStart still runs.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Base handling runs first, then the caller's listener gets the same dialog instance.
        super.onCancel(dialog);

        if(mOnCancelListener != null){
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving here stores the checkbox state however the dialog was closed; it relies on
        // mChkBox having been set in onCreateView.
        Preferences.setIAPError(getContext(), mChkBox.isChecked());
    }
}
