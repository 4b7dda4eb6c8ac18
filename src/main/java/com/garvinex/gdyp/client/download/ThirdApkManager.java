/*
 * Checks whether another app is installed at a minimum version and, if not, offers to download it.
 * checkApk reads the installed package through PackageManager. When the package is missing or its
 * version is below the minimum, it builds a prompt and shows a dialog whose confirm button queues
 * the APK URL with the system DownloadManager.
 */
package com.garvinex.gdyp.client.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 第三方程序的管理类：检查是否已安装，未安装时提示下载
 */
public class ThirdApkManager {
    private Context context;

    public ThirdApkManager(Context context) {
        this.context = context;
    }

    /**
     * @return 已安装且版本号不低于minVersionCode时为true，否则弹出下载提示并返回false
     */
    public boolean checkApk(Context context, String packageName, int minVersionCode, String apkUrl, String apkName) {
        String message;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // An equal version counts as enough; versionCode 5 with minVersionCode 5 returns true.
            if (info.versionCode >= minVersionCode) {
                return true;
            }
            message = apkName + "版本过低，是否下载最新版本?";
        } catch (PackageManager.NameNotFoundException e) {
            message = "您还没有安装" + apkName + "，是否下载?";
        }
        // Both failing cases show the dialog, and the method returns false at once without waiting
        // for the user's choice.
        showDownLoadDialog(context, message, apkUrl, apkName);
        return false;
    }

    /**
     * 下载提示框，确定后交给系统DownloadManager下载
     */
    public void showDownLoadDialog(final Context context, String message, final String url, final String appName) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setTitle(appName);
                        // The system notification stays after the download completes, so the user
                        // can open the finished file from it.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
