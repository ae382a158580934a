package com.ginkgo.mix;

import com.oblenia.audience.base.AdHandle;

/**
 * What a slot reports to its caller; id is the slot's ad unit, placement or zone id.
 */
public interface AdLoadListener {

    /** cached is true when the slot already held a loaded ad and made no new request. */
    void onAdLoaded(AdHandle ad, String id, boolean cached);

    void onAdFailedToLoad(String id, int code);

    void onAdShown(String id);

    void onAdClosed(String id);

    void onAdClicked(String id);
}
