/*
 * Shows an AlertDialog whose title and message come from newInstance through the fragment's
 * arguments. Its 拨打 button opens the dialer prefilled with the number in the about_telephone
 * string resource, and 取消 only dismisses the dialog.
 */
package com.garvinex.gdyp.client.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garvinex.gdyp.client.R;

/**
 * Tells the user to call the service number; its call button opens the dialer with that number.
 */
public class TelDialogFragment extends DialogFragment {

    public static TelDialogFragment newInstance(String title, String message) {
        TelDialogFragment fragment = new TelDialogFragment();
        Bundle args = new Bundle();
        // Title and message are stored under literal keys that onCreateDialog reads back with the
        // same strings.
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the number, and the user still presses call,
                        // so no call permission is needed; "tel:" makes the text a phone URI.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.about_telephone)));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
