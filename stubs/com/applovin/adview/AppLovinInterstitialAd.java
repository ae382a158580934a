// Stand-in for AppLovin's AppLovinInterstitialAd: creates the dialog that shows an interstitial.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // The sdk argument is ignored here.
        return new AppLovinInterstitialAdDialog(context);
    }
}
