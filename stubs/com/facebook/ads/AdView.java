// Stand-in for Audience Network's AdView: a load posts a solid placeholder naming the placement, or error 1000 offline.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAds;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        PlaceholderAds.load(getContext(), () -> {
            if (destroyed) return;
            removeAllViews();
            int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
            addView(PlaceholderAds.view(getContext(), "Placement " + placementId), new LayoutParams(LayoutParams.MATCH_PARENT, height));
            if (adListener != null) adListener.onAdLoaded(this);
        }, () -> {
            if (!destroyed && adListener != null) adListener.onError(this, AdError.network());
        });
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
