/*
 * Shows a two-button confirmation dialog with an optional message and an embedded ad area, and
 * reports OK, cancel and back-key closing to a DialogConfirmListener along with a request code.
 * The constructor inflates the layout, wires the buttons and message, then finds the content
 * layout and creates the AD inside it. onCreate later attaches that prebuilt view to the window.
 * The owner must call destroy to release the AD, because nothing in the dialog calls it on
 * dismiss.
 */
package com.cyrono.gommix.ad;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrono.gommix.R;

public class CloseDialog extends Dialog implements View.OnClickListener {
    private DialogConfirmListener mListener;

    private int mRequestCode;
    private String mDesc;
    private View mRootView;
    private Context mContext;
    private AD mAdClose;
    private FrameLayout mContentLayout;

    public CloseDialog(final Context context, String desc, DialogConfirmListener cb) {
        super(context);

        mContext = context;
        // mDesc must be assigned before setupView runs, because setupView reads it to fill or hide
        // the message.
        mDesc = desc;
        mListener = cb;
        // Always 0 here; it is only echoed back to the listener callbacks.
        mRequestCode = 0;
        LinearLayout adLiner = new LinearLayout(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final int layoutResId = R.layout.close_dialog;
        // The throwaway LinearLayout only supplies layout params for inflation; attachToRoot is
        // false, so the view stays detached until onCreate adds it.
        mRootView = inflater.inflate(layoutResId, adLiner, false);

        setupView(mRootView);

        // Looked up before createAd, which hands this layout to AD.
        mContentLayout = mRootView.findViewById(R.id.contentLayout);
        createAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the inflated layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);
        addContentView(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    private void setupView(View root) {
        ((Button)root.findViewById(R.id.dlg_btn_ok)).setOnClickListener(this);
        ((Button)root.findViewById(R.id.dlg_btn_cancel)).setOnClickListener(this);


        final TextView msgTV = root.findViewById(R.id.textViewDialogMessage);
        if (mDesc != null) {
            // Only descriptions containing "color=" are parsed as HTML; anything else, tags
            // included, is shown literally.
            if (mDesc.contains("color=")) {
                msgTV.setText(Html.fromHtml(mDesc));
            } else {
                msgTV.setText(mDesc);
            }
        } else {
            // A null description removes the message view from the layout entirely.
            msgTV.setVisibility(View.GONE);
        }

    }


    @Override
    public void onBackPressed() {
        // super dismisses the dialog first; the listener then gets onClose, not onCancel.
        super.onBackPressed();
        if (mListener != null)
            mListener.onClose(mRequestCode);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlg_btn_ok) {
            if (mListener != null)
                mListener.onOk(mRequestCode);
            // The listener runs before dismiss, so it still sees the dialog showing.
            dismiss();
        } else if (view.getId() == R.id.dlg_btn_cancel) {
            if (mListener != null)
                mListener.onCancel(mRequestCode);
            dismiss();
        }
    }

    private void createAd() {
        mAdClose = new AD(mContext, mContentLayout, 403);
    }

    public void destroy() {
        if (mAdClose != null) {
            mAdClose.destroy();
        }
    }
}
