package cn.eshore.mediaads.lib.android.bean;

/**
 * Stand-in for the ad SDK's ad-slot description (part of the MediaAds stand-in).
 */
public class AdInfo {
    private String adId;

    public AdInfo(String adId) {
        this.adId = adId;
    }
}
