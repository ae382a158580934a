// Stand-in for AppLovin's AppLovinSdk: hands out the ad service; it keeps no state.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final AppLovinAdService adService;

    private AppLovinSdk(Context context) {
        adService = new AppLovinAdService(context);
    }

    public static AppLovinSdk getInstance(Context context) {
        // A new object on each call, unlike AppLovin's shared instance.
        return new AppLovinSdk(context);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
