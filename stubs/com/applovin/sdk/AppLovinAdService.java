// Stand-in for AppLovin's AppLovinAdService: loadNextAd posts a placeholder ad, or error -103 (no network) offline.
package com.applovin.sdk;

import android.content.Context;

import standin.ads.PlaceholderAds;

public class AppLovinAdService {
    /** AppLovin's error code for a request made without a network connection. */
    public static final int NO_NETWORK = -103;

    private final Context context;

    AppLovinAdService(Context context) {
        this.context = context;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        PlaceholderAds.load(context, () -> listener.adReceived(() -> size), () -> listener.failedToReceiveAd(NO_NETWORK));
    }
}
