// Stand-in for Audience Network's InterstitialAd: loads a placeholder (error 1000 offline); show opens a full-screen dialog.
package com.facebook.ads;

import android.content.Context;

import standin.ads.PlaceholderAds;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        PlaceholderAds.load(context, () -> {
            if (destroyed) return;
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        }, () -> {
            if (!destroyed && adListener != null) adListener.onError(this, AdError.network());
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** An ad shows once; it must be loaded again afterwards. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        PlaceholderAds.showFullScreen(context, "Interstitial placement " + placementId, () -> {
            if (adListener != null) adListener.onInterstitialDismissed(this);
        });
        if (adListener != null) adListener.onInterstitialDisplayed(this);
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
