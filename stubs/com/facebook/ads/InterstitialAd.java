// Stand-in for Audience Network's InterstitialAd: loads a placeholder (error 1000 offline); show opens a full-screen dialog.
package com.facebook.ads;

import android.content.Context;

import standin.ads.PlaceholderAds;

public class InterstitialAd extends PlaceholderAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** An ad shows once; it must be loaded again afterwards. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        PlaceholderAds.showFullScreen(context, "Interstitial placement " + placementId, () -> {
            if (adListener != null) ((InterstitialAdListener) adListener).onInterstitialDismissed(this);
        });
        if (adListener != null) ((InterstitialAdListener) adListener).onInterstitialDisplayed(this);
        return true;
    }
}
