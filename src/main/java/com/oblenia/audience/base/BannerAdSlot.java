/*
 * Contract for a banner slot: load an ad of a chosen size with a listener, then add the loaded
 * view to a parent.
 */
package com.oblenia.audience.base;

import android.content.Context;
import android.view.ViewGroup;

import com.ginkgo.mix.AdLoadListener;
import com.oblenia.audience.common.BannerSize;

public interface BannerAdSlot extends AdHandle {

    void load(Context context, BannerSize size, AdLoadListener callback);

    void attachTo(ViewGroup parentView, ViewGroup.LayoutParams lp);
}
