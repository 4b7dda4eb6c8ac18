package cn.eshore.mediaads.lib.android.interfaces;

import cn.eshore.mediaads.lib.android.bean.AdInfo;

/**
 * Stand-in for the ad SDK's callback interface (part of the MediaAds stand-in).
 */
public interface OnAdStatusChangedListener {
    void onShowSuccess(AdInfo adInfo);

    void onShowFailed(AdInfo adInfo);

    void onClick(AdInfo adInfo);
}
