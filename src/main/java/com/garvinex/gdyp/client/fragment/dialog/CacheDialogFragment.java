/*
 * Confirmation dialog that, on OK, clears Universal Image Loader's memory and disk caches and then
 * shows a toast. Cancel just closes the dialog with no other effect.
 */
package com.garvinex.gdyp.client.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.Util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清除缓存确认对话框：确定后清除图片的内存缓存和磁盘缓存
 */
public class CacheDialogFragment extends DialogFragment {

    public static CacheDialogFragment newInstance() {
        CacheDialogFragment fragment = new CacheDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building the dialog in onCreateDialog lets the DialogFragment recreate it when the
        // fragment is restored.
        return new AlertDialog.Builder(getActivity())
                .setTitle("清除缓存")
                .setMessage("确定清除图片缓存吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both caches are cleared in the click handler on the UI thread before the
                        // toast appears; the toast uses the application context rather than the
                        // dialog's activity.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        Util.Toast(MyApp.getInstance(), "缓存已清除");
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
