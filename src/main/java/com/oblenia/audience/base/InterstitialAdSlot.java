/*
 * Contract for a full-screen slot: load with a listener, then show once loaded.
 */
package com.oblenia.audience.base;

import android.content.Context;

import com.ginkgo.mix.AdLoadListener;

public interface InterstitialAdSlot extends AdHandle {

    void load(Context context, AdLoadListener callback);

    void show();
}
