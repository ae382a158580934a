package com.oblenia.audience.apl;

import android.content.Context;
import android.view.ViewGroup;

import com.ginkgo.mix.AdLoadListener;
import com.oblenia.audience.base.NativeAdSlot;

/**
 * Native slot that never loads or shows anything; isLoaded() is always false, so callers see it as
 * unfilled.
 */
public class NoOpAd implements NativeAdSlot {

    @Override
    public void showNativeAd(Context context, ViewGroup addTo, ViewGroup.LayoutParams layoutParams, boolean hideIcon, boolean hideCover, boolean hideTitle, boolean hideDesc, boolean hideRate, boolean hideAction) {

    }

    @Override
    public void showNativeAd(Context context, ViewGroup addTo, ViewGroup root, ViewGroup.LayoutParams layoutParams, boolean hideIcon, boolean hideCover, boolean hideTitle, boolean hideDesc, boolean hideRate, boolean hideAction) {

    }

    /**
     * The listener is never called, neither for a load nor for a failure.
     */
    @Override
    public void loadNativeAd(Context context, AdLoadListener listener) {

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void destroy() {

    }
}
