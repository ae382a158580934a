// Stand-in for Google Mobile Ads' AdView: a load posts a solid placeholder naming the ad unit, or error 2 offline.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAds;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size can be set again here, unlike Google Mobile Ads, which throws IllegalStateException
     * once a size is set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAds.load(getContext(), () -> {
            if (destroyed) return;
            removeAllViews();
            int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
            addView(PlaceholderAds.view(getContext(), "Ad unit " + adUnitId), new LayoutParams(LayoutParams.MATCH_PARENT, height));
            adListener.onAdLoaded();
        }, () -> {
            if (!destroyed) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
