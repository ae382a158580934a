package com.oblenia.audience.apl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ginkgo.mix.AdLoadListener;
import com.oblenia.audience.base.BannerAdSlot;
import com.oblenia.audience.common.BannerSize;

/**
 * AppLovin banner slot: pendingAdView holds the view while it loads and moves to adView once an ad
 * arrives.
 */
public class BannerAd implements BannerAdSlot {
    public AdLoadListener listener;
    public boolean loading;
    public String zoneId;
    public AppLovinAdView adView;

    public AppLovinAdView pendingAdView;

    @Override
    public void load(Context context, BannerSize size, AdLoadListener listener) {
        // The listener is replaced even when the call returns early, so the latest caller gets the
        // result.
        this.listener = listener;
        if (isLoadingAd()) {
            return;
        }
        // A banner that is already ready is reported at once with the cached flag set to true.
        if (isLoaded()) {
            listener.onAdLoaded(this, zoneId, true);
            return;
        }
        loading = true;

        pendingAdView = new AppLovinAdView(AppLovinAdSize.BANNER, context);
        // Height is 90dp on tablets and 50dp otherwise; at density 2.0, 50dp is 100px.
        int height = AppLovinSdkUtils.dpToPx(context, AppLovinSdkUtils.isTablet(context) ? 90 : 50);
        pendingAdView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        pendingAdView.setAdLoadListener(loadListener);
        pendingAdView.setAdDisplayListener(displayListener);
        pendingAdView.setAdClickListener(clickListener);
        pendingAdView.loadNextAd();
    }

    public AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            loading = false;
            // Promotes the loaded view; clearing pendingAdView makes isLoadingAd() false.
            adView = pendingAdView;
            pendingAdView = null;
            if (listener != null) {
                listener.onAdLoaded(BannerAd.this, zoneId, false);
            }
        }

        @Override
        public void failedToReceiveAd(int code) {
            loading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(zoneId, code);
            }
            // On failure any earlier adView is kept.
            pendingAdView = null;
        }
    };

    public AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            if (listener != null) {
                listener.onAdClosed(zoneId);
            }
        }
    };

    public AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {

        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            if (listener != null) {
                listener.onAdClicked(zoneId);
            }
        }
    };

    @Override
    public void attachTo(ViewGroup viewGroup, ViewGroup.LayoutParams layoutParams) {
        // Attaching before a load has finished does nothing.
        if (viewGroup == null || !isLoaded()) {
            return;
        }
        try {
            if (layoutParams == null) {
                viewGroup.addView(adView);
            } else {
                viewGroup.addView(adView, layoutParams);
            }
            if (listener != null) {
                listener.onAdShown(zoneId);
            }
        } catch (Exception e) {
            // addView throws when adView already has a parent; in that case onAdShown is not
            // reported.
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public final boolean isLoadingAd() {
        return pendingAdView != null && loading;
    }

    @Override
    public boolean isLoaded() {
        return adView != null && adView.isAdReadyToDisplay();
    }
}
