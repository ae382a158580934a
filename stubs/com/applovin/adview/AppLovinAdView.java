// Stand-in for AppLovin's AppLovinAdView: loadNextAd posts a solid placeholder, or error -103 (no network) offline.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import standin.ads.PlaceholderAds;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener loadListener;
    private boolean ready;
    private boolean destroyed;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /** Kept for the real API; the placeholder banner reports no display events. */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    /** Kept for the real API; the placeholder banner reports no clicks. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (destroyed) return;
                removeAllViews();
                addView(PlaceholderAds.view(getContext(), "AppLovin " + size + " (default zone)"));
                ready = true;
                if (loadListener != null) loadListener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && loadListener != null) loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        removeAllViews();
    }
}
