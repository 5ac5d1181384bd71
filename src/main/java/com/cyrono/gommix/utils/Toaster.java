/*
 * Shows short toasts with a custom layout, cancelling any toast this instance showed before so a
 * new message replaces the old one instead of queueing behind it.
 */
package com.cyrono.gommix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrono.gommix.R;

@SuppressWarnings({"deprecation", "unused"})
public class Toaster {

    // Only the last toast from this instance; toasts from other Toaster instances are not
    // cancelled.
    private Toast mToast;

    public void showToast(Context context, String message){
        if(mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = new Toast(context);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view has no parent at inflation because the toast, not a layout, hosts it.
        @SuppressLint("InflateParams")
        View toastlayout = vi.inflate(R.layout.layout_toast, null);
        TextView tv = toastlayout.findViewById(R.id.txt_toast);
        tv.setText(message);
        mToast.setView(toastlayout);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToast(Context context, int resId){
        showToast(context, context.getString(resId));
    }
}
