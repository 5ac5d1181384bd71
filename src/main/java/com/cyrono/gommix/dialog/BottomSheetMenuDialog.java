/*
 * Shows a bottom sheet of three rows. A tap becomes a row index, which is reported with the list
 * position given to newInstance. The position is kept in the fragment arguments, so the system
 * keeps it when it rebuilds the fragment. The listener from setBottomSheetListener is only a
 * field, so onClick falls back to the parent fragment and then the activity when that field is
 * empty. The sheet is dismissed before any listener runs.
 */
package com.cyrono.gommix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrono.gommix.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * BottomSheetMenuDialog
 * <p>Menu of one draft: copy (index 0), rename (1), delete (2). A tap tells the listener the
 * draft's list position and the row index, then closes the sheet.</p>
 */
public class BottomSheetMenuDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * These row indices go to onBottomSheetClick as index, and each one matches a row wired in
     * onCreateView.
     */
    public static final int MENU_COPY = 0;
    public static final int MENU_RENAME = 1;
    public static final int MENU_DELETE = 2;

    private static final String ARG_POSITION = "position";

    public interface BottomSheetListener {
        void onBottomSheetClick(int position, int index);
    }

    private BottomSheetListener mListener;

    /**
     * The position goes into the arguments, not a field, so onClick reads the same value after the
     * system rebuilds the sheet.
     */
    public static BottomSheetMenuDialog newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setBottomSheetListener(BottomSheetListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_sheet_menu, container, false);
        view.findViewById(R.id.menu_copy).setOnClickListener(this);
        view.findViewById(R.id.menu_rename).setOnClickListener(this);
        view.findViewById(R.id.menu_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int index;
        int id = v.getId();
        if (id == R.id.menu_copy) {
            index = MENU_COPY;
        } else if (id == R.id.menu_rename) {
            index = MENU_RENAME;
        } else {
            // Any view id other than copy or rename lands here and counts as delete.
            index = MENU_DELETE;
        }
        // Without arguments, for example a sheet built with the plain constructor instead of
        // newInstance, the position falls back to 0.
        int position = getArguments() != null ? getArguments().getInt(ARG_POSITION, 0) : 0;
        // The state-loss variant lets a tap that comes after the host saved its state close the
        // sheet without throwing.
        dismissAllowingStateLoss();
        BottomSheetListener listener = mListener;
        // A sheet restored by the system has lost its listener; its host fragment is the usual
        // one.
        if (listener == null && getParentFragment() instanceof BottomSheetListener) {
            listener = (BottomSheetListener) getParentFragment();
        } else if (listener == null && getActivity() instanceof BottomSheetListener) {
            listener = (BottomSheetListener) getActivity();
        }
        if (listener != null) {
            listener.onBottomSheetClick(position, index);
        }
    }
}
