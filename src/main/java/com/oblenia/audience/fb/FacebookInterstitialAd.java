/*
 * Wraps a Facebook interstitial behind InterstitialAdSlot, with the single interstitialAd field
 * serving as both pending request and loaded ad. The listener clears loading on load or error and
 * forwards every event to the callback from the latest load. Dismissal also destroys the ad, so a
 * new load is needed after each showing. show only acts when isLoaded confirms a loaded, valid ad.
 */
package com.oblenia.audience.fb;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ginkgo.mix.AdLoadListener;
import com.ginkgo.mix.MixConfig;
import com.ginkgo.utils.Logger;
import com.oblenia.audience.base.InterstitialAdSlot;

public class FacebookInterstitialAd implements InterstitialAdSlot {
    public String placementId;
    public InterstitialAd interstitialAd;
    public boolean loading;
    public InterstitialAdListener listener;
    public AdLoadListener callback;

    public FacebookInterstitialAd(String placementId) {
        this.placementId = placementId;

        listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (callback != null) {
                    callback.onAdShown(placementId);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback != null) {
                    callback.onAdClosed(placementId);
                }
                // Releasing here makes isLoaded false, so the next load requests a fresh ad.
                destroy();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (MixConfig.DEBUG)
                    Logger.log("fb interstitial error code " + error.getErrorCode());
                // The failed ad object is kept; the next load destroys it before creating another,
                // because isLoading and isLoaded are both false.
                loading = false;
                if (callback != null) {
                    callback.onAdFailedToLoad(placementId, error.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (MixConfig.DEBUG) Logger.log("fb interstitial loaded");
                loading = false;
                if (callback != null) {
                    callback.onAdLoaded(FacebookInterstitialAd.this, placementId, false);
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
    public void load(Context context, AdLoadListener callback) {
        // Stored before the early returns, so a repeated load while pending routes that request's
        // outcome to the newer callback.
        this.callback = callback;

        if (isLoading()) return;
        // A ready ad is reported at once with true as the third argument, where results from the
        // listener pass false.
        if (isLoaded()) {
            if (this.callback != null) {
                this.callback.onAdLoaded(this, placementId, true);
            }
            return;
        }

        loading = true;
        // An earlier ad that failed or was invalidated is released before it is replaced.
        destroy();
        interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd();
    }

    public final boolean isLoading() {
        return interstitialAd != null && loading;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // All three checks are needed, because a non-null ad may still be pending, may have
        // failed, or may have been invalidated.
        return interstitialAd != null && interstitialAd.isAdLoaded()
                && !interstitialAd.isAdInvalidated();
    }

    @Override
    public void show() {
        if (isLoaded()) {
            try {
                interstitialAd.show();
            } catch (Exception e) {
                // If the SDK throws, the reference is dropped, isLoaded turns false and the next
                // load starts a new request.
                interstitialAd = null;
            }
        }
    }
}
