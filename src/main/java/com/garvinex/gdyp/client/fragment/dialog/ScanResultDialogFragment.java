/*
 * Asks the user whether to open a scanned web address. newInstance stores a title and url in the
 * fragment's arguments, and onCreateDialog reads them back to build an AlertDialog. Its 打开 button
 * starts WebActivity with the url as the "url" extra, and 取消 only closes the dialog.
 */
package com.garvinex.gdyp.client.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garvinex.gdyp.client.activity.WebActivity;

/**
 * 扫描结果为网址时显示该链接，打开后进入WebActivity
 */
public class ScanResultDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String URL = "url";

    public static ScanResultDialogFragment newInstance(String title, String url) {
        ScanResultDialogFragment fragment = new ScanResultDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(URL, url);
        // Holding the values in arguments rather than in fields lets them survive when the system
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The url is read once into a final local so the anonymous click listener can capture it.
        final String url = getArguments().getString(URL);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(url)
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
