/*
 * Wraps a ProgressDialog showing 加载中... in a DialogFragment, so callers show and dismiss it
 * through a FragmentManager. newInstance takes no arguments and onCreateDialog builds the dialog
 * on the host activity.
 */
package com.garvinex.gdyp.client.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中对话框
 */
public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance() {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("加载中...");
        return dialog;
    }
}
