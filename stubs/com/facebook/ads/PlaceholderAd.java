// Stand-in internals: what Audience Network's InterstitialAd and NativeAd share, a placeholder load (error 1000 offline).
package com.facebook.ads;

import android.content.Context;

import standin.ads.PlaceholderAds;

abstract class PlaceholderAd implements Ad {
    final Context context;
    final String placementId;
    AdListener adListener;
    boolean loaded;
    boolean destroyed;

    PlaceholderAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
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

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
