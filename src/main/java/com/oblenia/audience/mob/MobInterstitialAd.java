/*
 * Wraps a Google Mobile Ads InterstitialAd behind the InterstitialAdSlot interface. load creates a
 * new SDK object for each request, and the AdListener built in the constructor forwards loads,
 * failures, clicks, opens and closes to the stored AdLoadListener. Loading and loaded state are
 * read straight from the SDK object, so this class keeps no flag of its own. show displays the ad
 * only once it has loaded.
 */
package com.oblenia.audience.mob;

import android.content.Context;

import com.ginkgo.mix.AdLoadListener;
import com.ginkgo.mix.MixConfig;
import com.ginkgo.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.oblenia.audience.base.InterstitialAdSlot;

/**
 * 插屏
 */

public class MobInterstitialAd implements InterstitialAdSlot {
    public InterstitialAd interstitialAd;
    public String adUnitId;
    public AdListener adListener;
    /**
     * Replaced on each load call, including ones that return early, so it receives the callbacks
     * of whichever request is running.
     */
    public AdLoadListener listener;

    public MobInterstitialAd(String adUnitId){
        this.adUnitId = adUnitId;
        adListener = new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if(listener != null)
                    listener.onAdClicked(adUnitId);
            }

            @Override
            public void onAdClosed() {
                if(listener != null)
                    listener.onAdClosed(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(MixConfig.DEBUG){
                    Logger.log("mob interstitial error code " + errorCode);
                }
                // The failed object is kept; the next load replaces it once the SDK reports it as
                // neither loading nor loaded.
                if(listener != null)
                    listener.onAdFailedToLoad(adUnitId, errorCode);
            }

            @Override
            public void onAdLoaded() {
                if(MixConfig.DEBUG){
                    Logger.log("mob interstitial loaded");
                }
                if(listener != null)
                    listener.onAdLoaded(MobInterstitialAd.this, adUnitId,false);
            }

            @Override
            public void onAdOpened() {
                // Shown is reported when the SDK opens the ad, not when show is called.
                super.onAdOpened();
                if(listener != null)
                    listener.onAdShown(adUnitId);
            }
        };
    }

    @Override
    public void load(Context context, AdLoadListener listener) {
        this.listener = listener;
        // Every other case builds a new InterstitialAd, so an earlier object is discarded rather
        // than retried.
        if(isLoading()){
            return;
        }else if(isLoaded()){
            if(this.listener != null)
                this.listener.onAdLoaded(this, adUnitId, true);
            return;
        }

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(createAdRequest());
    }

    @Override
    public void destroy() {
        // Only the reference is dropped, so isLoaded and isLoading both become false and the next
        // load starts a new request.
        interstitialAd = null;
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public final boolean isLoading(){
        return interstitialAd != null && interstitialAd.isLoading();
    }
    @Override
    public void show() {
        if(isLoaded()){
            try {
                interstitialAd.show();
            }catch (Exception e){
                // A failed show drops the ad, so the next load has to request a new one.
                interstitialAd = null;
            }

        }
    }

    public final AdRequest createAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        if(MixConfig.DEBUG){
            builder.addTestDevice("02B689BB80406DA628510BAA716B828C");
        }
        return builder.build();
    }
}
