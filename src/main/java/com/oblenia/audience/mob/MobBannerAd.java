/*
 * Wraps a Google Mobile Ads banner behind the BannerAdSlot interface and passes SDK events on to
 * one AdLoadListener. load builds an AdView, sizes it from the BannerSize and starts a request.
 * The AdListener, built once in the constructor, settles that request by moving the view into
 * loadedView or by dropping it. attachTo places the loaded view into a caller's ViewGroup, and
 * destroy releases it so the next load starts over.
 */
package com.oblenia.audience.mob;

import android.content.Context;
import android.view.ViewGroup;

import com.ginkgo.mix.AdLoadListener;
import com.ginkgo.mix.MixConfig;
import com.ginkgo.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.oblenia.audience.base.BannerAdSlot;
import com.oblenia.audience.common.BannerSize;

/**
 * banner广告
 */

public class MobBannerAd implements BannerAdSlot {
    /**
     * Banner slot. adView holds the view whose request is in flight; once it loads, the view moves
     * to loadedView, which is what isLoaded() checks and attachTo() adds.
     */
    public AdView loadedView;
    public AdView adView;
    /**
     * Set by load and cleared by either load callback. isLoading also needs adView to be non-null,
     * so both must agree for a request to count as running.
     */
    public boolean loading;
    public String adUnitId;
    public AdListener adListener;
    /**
     * Replaced on every load call, even one that returns early, so the callbacks of a request
     * already running go to the newest listener.
     */
    public AdLoadListener listener;

    public MobBannerAd(String adUnitId){
        this.adUnitId = adUnitId;
        adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if(listener != null)
                    listener.onAdClicked(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(MixConfig.DEBUG){
                    Logger.log("mob banner error " + errorCode);
                }
                loading = false;
                // Dropping the failed view ends isLoading, so the next load builds a fresh AdView.
                // A view loaded earlier stays in loadedView.
                adView = null;
                if(listener != null)
                    listener.onAdFailedToLoad(adUnitId, errorCode);
            }

            @Override
            public void onAdLoaded() {
                if(MixConfig.DEBUG){
                    Logger.log("mob banner loaded");
                }

                loading = false;
                // The finished view is handed over and the in-flight slot is cleared. loadedView
                // stays set after attachTo, so later loads report it as cached.
                loadedView = adView;
                adView = null;
                if(listener != null)
                    listener.onAdLoaded(MobBannerAd.this, adUnitId,false);
            }
        };
    }

    @Override
    public void load(Context context, BannerSize bannerSize, AdLoadListener listener) {
        this.listener = listener;
        // A running request gets no callback here; the listener stored above hears its result. A
        // cached view is reported with the true flag instead of being loaded again.
        if(isLoading()){
            return;
        }else if(isLoaded()){
            if(this.listener != null)
                this.listener.onAdLoaded(this, adUnitId, true);
            return;
        }

        loading = true;
        adView = new AdView(context);
        // Each size maps to its SDK size, and any other value, including null, falls back to the
        // standard banner.
        if(bannerSize == BannerSize.BANNER_HEIGHT_NORMAL)
            adView.setAdSize(AdSize.BANNER);
        else if(bannerSize == BannerSize.BANNER_HEIGHT_LARGE)
            adView.setAdSize(AdSize.LARGE_BANNER);
        else if(bannerSize == BannerSize.MEDIUM_RECTANGLE)
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        else
            adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(adListener);
        adView.loadAd(createAdRequest());
    }

    @Override
    public void attachTo(ViewGroup viewGroup, ViewGroup.LayoutParams layoutParams) {
        // A null container, or nothing loaded, leaves the call silent with no onAdShown.
        if(viewGroup == null)
            return;
        if(isLoaded()){
            // loadedView is kept after this call, so showing it again first takes it from its
            // earlier parent.
            try{
                if(loadedView.getParent() != null)
                    ((ViewGroup) loadedView.getParent()).removeView(loadedView);
                if(layoutParams == null)
                    viewGroup.addView(loadedView);
                else
                    viewGroup.addView(loadedView, layoutParams);
                // Reached only after addView succeeds, so an exception thrown there suppresses the
                // shown callback.
                if(listener != null)
                    listener.onAdShown(adUnitId);                   //展示
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        // Only the loaded view is released; a request still in flight in adView keeps running and
        // can later land in loadedView.
        if(loadedView != null) {
            loadedView.destroy();
            loadedView = null;
        }
    }

    @Override
    public boolean isLoaded(){
        return loadedView != null;
    }

    public final boolean isLoading(){
        return adView != null && loading;
    }

    public final AdRequest createAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        // Debug builds mark one device as a test device on every request built here.
        if(MixConfig.DEBUG){
            builder.addTestDevice("02B689BB80406DA628510BAA716B828C");
        }
        return builder.build();
    }
}
