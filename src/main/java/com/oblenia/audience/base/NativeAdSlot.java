/*
 * Contract for a native ad slot: load with a listener, then render the loaded ad into Android
 * views with boolean flags for title, body, icon, media, call to action and container. attachTo
 * receives only a parent, while attachToGroups also receives a caller-built container to fill and
 * add.
 */
package com.oblenia.audience.base;

import android.content.Context;
import android.view.ViewGroup;

import com.ginkgo.mix.AdLoadListener;

public interface NativeAdSlot extends AdHandle {

    /**
     * nativeAdContainer is a caller-prepared view that the slot fills and then adds to parent.
     */
    void attachToGroups(Context context,
                        ViewGroup parent,
                        ViewGroup nativeAdContainer,
                        ViewGroup.LayoutParams lp,
                        boolean needTitle,
                        boolean needBody,
                        boolean needIcon,
                        boolean needMedia,
                        boolean needCta,
                        boolean needContainer);

    void load(Context context, AdLoadListener callback);

    void attachTo(Context context, ViewGroup parent, ViewGroup.LayoutParams lp,
                  boolean needTitle,
                  boolean needBody,
                  boolean needIcon,
                  boolean needMedia,
                  boolean needCta,
                  boolean needContainer);
}
