// Stand-in for Google Mobile Ads' InterstitialAd: loads a placeholder (error 2 offline); show opens a full-screen dialog.
package com.google.android.gms.ads;

import android.content.Context;

import standin.ads.PlaceholderAds;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This loads even when no ad unit id is set, unlike Google Mobile Ads, which throws
     * IllegalStateException then.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        PlaceholderAds.load(context, () -> {
            loading = false;
            loaded = true;
            adListener.onAdLoaded();
        }, () -> {
            loading = false;
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** An ad shows once; it must be loaded again afterwards. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        PlaceholderAds.showFullScreen(context, "Interstitial ad unit " + adUnitId, () -> adListener.onAdClosed());
        adListener.onAdOpened();
    }
}
