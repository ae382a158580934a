/*
 * Wraps a Facebook Audience Network banner AdView behind BannerAdSlot. load creates a new AdView
 * in adView while a request is in flight, and the shared listener either promotes it to
 * loadedAdView on success or drops it on error. Each outcome is forwarded to the callback stored
 * by the latest load. attachTo adds the loaded view to a parent and reports it shown, and destroy
 * releases only loadedAdView.
 */
package com.oblenia.audience.fb;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ginkgo.mix.AdLoadListener;
import com.ginkgo.mix.MixConfig;
import com.ginkgo.utils.Logger;
import com.oblenia.audience.base.BannerAdSlot;
import com.oblenia.audience.common.BannerSize;

public class FacebookBannerAd implements BannerAdSlot {
    public String placementId;
    public AdView adView;
    /**
     * Holds the banner ready for display; isLoaded, attachTo and destroy all work on this field,
     * never on adView.
     */
    public AdView loadedAdView;
    public AdListener listener;
    public boolean loading;
    public AdLoadListener callback;

    public FacebookBannerAd(String placementId) {
        this.placementId = placementId;

        listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                if (MixConfig.DEBUG) Logger.log("fb banner error " + error.getErrorCode()
                        + "," + error.getErrorMessage());
                loading = false;
                // Only the pending view is dropped; loadedAdView is left unchanged.
                adView = null;
                if (callback != null) {
                    callback.onAdFailedToLoad(placementId, error.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (MixConfig.DEBUG) Logger.log("fb banner loaded");
                // Promote the pending view; clearing adView afterwards keeps isLoading false until
                // the next request.
                loadedAdView = adView;
                loading = false;
                adView = null;
                if (callback != null) {
                    callback.onAdLoaded(FacebookBannerAd.this, placementId, false);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback != null) {
                    callback.onAdClicked(placementId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    @Override
    public void load(Context context, BannerSize size, AdLoadListener callback) {
        // The callback is replaced before the early returns, so a repeated load while a request is
        // pending routes that request's result to the newer listener.
        this.callback = callback;

        if (isLoading()) return;
        // A ready banner is reported at once with true as the third argument, where results from
        // the listener pass false.
        if (isLoaded()) {
            if (this.callback != null) {
                this.callback.onAdLoaded(this, placementId, true);
            }
            return;
        }

        loading = true;

        AdSize adSize;
        // Example: MEDIUM_RECTANGLE becomes RECTANGLE_HEIGHT_250; any other value, including null,
        // which never equals a constant, falls back to the 50-height banner.
        if (size == BannerSize.BANNER_HEIGHT_NORMAL) {
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (size == BannerSize.BANNER_HEIGHT_LARGE) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else if (size == BannerSize.MEDIUM_RECTANGLE) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            adSize = AdSize.BANNER_HEIGHT_50;
        }

        adView = new AdView(context, placementId, adSize);
        adView.setAdListener(listener);
        adView.loadAd();
    }

    public final boolean isLoading() {
        // True only between load and the listener's onAdLoaded or onError, both of which clear
        // loading and adView.
        return adView != null && loading;
    }

    @Override
    public void destroy() {
        // A request still pending in adView is not affected.
        if (loadedAdView != null) {
            loadedAdView.destroy();
            loadedAdView = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return loadedAdView != null && !loadedAdView.isAdInvalidated();
    }

    @Override
    public void attachTo(ViewGroup parentView, ViewGroup.LayoutParams lp) {
        // A null parent or a missing or invalidated banner makes this a silent no-op with no
        // onAdShown.
        if (parentView == null || !isLoaded()) return;

        try {
            if (lp == null) {
                parentView.addView(loadedAdView);
            } else {
                parentView.addView(loadedAdView, lp);
            }

            if (callback != null) {
                callback.onAdShown(placementId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
