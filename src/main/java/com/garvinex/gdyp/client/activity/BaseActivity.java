/*
 * Base class for the screens, giving each one a loading dialog. Subclasses show the dialog before
 * a request and dismiss it in the request's callbacks. The dialog is created in onCreate, so a
 * subclass must call super.onCreate before showLoadingDialog.
 */
package com.garvinex.gdyp.client.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garvinex.gdyp.client.fragment.dialog.LoadingDialogFragment;

/**
 * Activity基类,提供加载中对话框
 */
public class BaseActivity extends FragmentActivity {
    protected LoadingDialogFragment loadingDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialogFragment = LoadingDialogFragment.newInstance();
    }

    protected void showLoadingDialog() {
        // The isAdded check stops a second request from adding the dialog twice.
        if (loadingDialogFragment != null && !loadingDialogFragment.isAdded()) {
            loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialog");
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialogFragment != null && loadingDialogFragment.isAdded()) {
            // Allows the dialog to be dismissed from a network callback that arrives after the
            // activity's state was saved, where a plain dismiss would throw.
            loadingDialogFragment.dismissAllowingStateLoss();
        }
    }
}
