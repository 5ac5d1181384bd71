/*
 * Builds a standard AlertDialog from values that the static create factories put into the
 * fragment's argument Bundle, so the title, message, buttons and cancelability come back when the
 * framework recreates the fragment. The message is given either as a string resource id or as a
 * CharSequence. A resource id of 0 means that part is left out. Button clicks and cancellation are
 * forwarded to listeners set through the setters; those live only in fields and are not restored.
 */
package com.cyrono.gommix.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;

/**
 * Message 용 다이얼로그
 */

public class MessageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{


    //dialog title
    protected static final String ARG_TITLE_RES_ID = "titleResId";
    //dialog msg 1 int형
    protected static final String ARG_MESSAGE_RES_ID = "msgResId";
    //dialog msg 1
    protected static final String ARG_MESSAGE = "msgStr";
    //dialog btn 1
    protected static final String ARG_POSITIVE_BUTTON_RES_ID = "positiveButtonResId";
    //dialog btn 2
    protected static final String ARG_NEGATIVE_BUTTON_RES_ID = "negativeButtonResId";

    //Canceble여부
    protected static final String ARG_CANCELABLE = "cancelable";

    /**
     * Both buttons route to this fragment's onClick, which passes the button constant through so
     * one listener can tell positive from negative.
     */
    private DialogInterface.OnClickListener listener;

    private DialogInterface.OnCancelListener cancelListener;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why every
     * setting travels in the arguments rather than constructor parameters.
     */
    public MessageDialogFragment() {
    }



    /**
     * Passing 0 for the negative button means the dialog shows only the positive button.
     */
    public static MessageDialogFragment create(int titleResId, int msgResId, int positiveButtonResId){
        return create(titleResId, msgResId, positiveButtonResId,0);
    }

    public static MessageDialogFragment create(int titleResId, int msgResId, int positiveButtonResId, int negativeButtonResId){
        // Dialogs made through this overload are cancelable.
        return create(titleResId, msgResId, positiveButtonResId, negativeButtonResId, true);
    }

    /**
     * String-message variant: ARG_MESSAGE_RES_ID is never put, so onCreateDialog reads its default
     * 0 and uses only the string.
     */
    public static MessageDialogFragment create(int titleResId, CharSequence msg, int positiveButtonResId, int negativeButtonResId, boolean cancelable){
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES_ID,titleResId);
        args.putCharSequence(ARG_MESSAGE,msg);
        args.putInt(ARG_POSITIVE_BUTTON_RES_ID,positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RES_ID,negativeButtonResId);
        args.putBoolean(ARG_CANCELABLE,cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    public static MessageDialogFragment create(int titleResId, int msgResId, int positiveButtonResId, int negativeButtonResId, boolean cancelable){
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES_ID,titleResId);
        args.putInt(ARG_MESSAGE_RES_ID,msgResId);
        args.putInt(ARG_POSITIVE_BUTTON_RES_ID,positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RES_ID,negativeButtonResId);
        args.putBoolean(ARG_CANCELABLE,cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener){
        this.listener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Requires the arguments that one of the create factories sets; each value is read with a
        // default for a missing key.
        Bundle args = getArguments();
        int titleResId = args.getInt(ARG_TITLE_RES_ID,0);
        int msgResId = args.getInt(ARG_MESSAGE_RES_ID,0);
        CharSequence msgStr = args.getCharSequence(ARG_MESSAGE);
        int positiveButtonResId = args.getInt(ARG_POSITIVE_BUTTON_RES_ID,0);
        int negativeButtonResId = args.getInt(ARG_NEGATIVE_BUTTON_RES_ID,0);
        boolean cancelable = args.getBoolean(ARG_CANCELABLE,true);
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext(),R.style.AppTheme_Dialog);
        if(titleResId != 0){
            adb.setTitle(titleResId);
        }
        // If a bundle held both message forms, the string would win because its setMessage call
        // comes later.
        if(msgResId != 0){
            adb.setMessage(msgResId);
        }
        if(!TextUtils.isEmpty(msgStr)){
            adb.setMessage(msgStr);
        }
        if(positiveButtonResId != 0){
            adb.setPositiveButton(positiveButtonResId,this);
        }
        if(negativeButtonResId != 0){
            adb.setNegativeButton(negativeButtonResId,this);
        }
        adb.setCancelable(cancelable);
        return adb.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(listener != null){
            listener.onClick(dialog, which);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog is cancelled (for example by the back key) rather than closed by a
        // button; the base handling runs before the caller's listener.
        super.onCancel(dialog);
        if(cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }
}
