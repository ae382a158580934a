package com.oblenia.audience.apl;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.ginkgo.mix.AdLoadListener;
import com.oblenia.audience.base.InterstitialAdSlot;

/**
 * AppLovin interstitial slot; it keeps the last received ad and shows it in a new dialog on each
 * show().
 */
public class InterstitialAd2 implements InterstitialAdSlot {
    public AdLoadListener listener;
    public boolean loading;
    public String zoneId;
    public Context context;

    @Override
    public void load(final Context context, AdLoadListener listener) {
        // The context is kept for show(); the listener is replaced even on an early return.
        this.context = context;
        this.listener = listener;
        if (isLoadingAd()) {
            return;
        }
        // An ad that is already held is reported at once with the cached flag set to true.
        if (isLoaded()) {
            if (this.listener != null) {
                this.listener.onAdLoaded(this, zoneId, true);
            }
            return;
        }
        loading = true;
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadListener);
    }

    public AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            loading = false;
            // Replaces any earlier ad.
            ad = appLovinAd;
            if (listener != null) {
                listener.onAdLoaded(InterstitialAd2.this, zoneId, false);
            }
        }

        @Override
        public void failedToReceiveAd(int code) {
            loading = false;
            if (listener != null) {
                listener.onAdFailedToLoad(zoneId, code);
            }
        }
    };

    public AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            if (listener != null) {
                listener.onAdShown(zoneId);
            }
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

    public final boolean isLoadingAd() {
        return loading;
    }

    public AppLovinAd ad;

    @Override
    public boolean isLoaded() {
        return ad != null;
    }

    @Override
    public void destroy() {
        ad = null;
    }

    @Override
    public void show() {
        // Calling show() without a loaded ad does nothing.
        if (isLoaded()) {
            try {
                AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
                interstitialAdDialog.setAdDisplayListener(displayListener);
                interstitialAdDialog.setAdClickListener(clickListener);
                // The ad stays set after showing, so isLoaded() remains true until another ad
                // arrives, destroy() runs or showing throws.
                interstitialAdDialog.showAndRender(ad);
            } catch (Exception e) {
                // On any failure the ad is dropped, so the next load fetches a new one.
                ad = null;
            }
        }
    }
}
