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
    public void attachTo(Context context, ViewGroup parent, ViewGroup.LayoutParams lp, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer) {

    }

    @Override
    public void attachToGroups(Context context, ViewGroup parent, ViewGroup nativeAdContainer, ViewGroup.LayoutParams lp, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer) {

    }

    /**
     * The listener is never called, neither for a load nor for a failure.
     */
    @Override
    public void load(Context context, AdLoadListener listener) {

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void destroy() {

    }
}
