package cn.eshore.mediaads.lib.android;

import android.content.Context;
import android.view.ViewGroup;

import cn.eshore.mediaads.lib.android.bean.AdInfo;
import cn.eshore.mediaads.lib.android.interfaces.OnAdStatusChangedListener;

/**
 * Stand-in for the third-party ad SDK (not served by any registry): it serves no ad and
 * reports every banner request as failed.
 */
public class MediaAds {
    private static MediaAds instance;

    public static synchronized MediaAds getInstance(Context context) {
        if (instance == null) {
            instance = new MediaAds();
        }
        return instance;
    }

    public void showBanner(ViewGroup container, AdInfo adInfo, OnAdStatusChangedListener listener) {
        if (listener != null) {
            listener.onShowFailed(adInfo);
        }
    }
}
