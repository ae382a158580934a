// Stand-in for AppLovin's AppLovinInterstitialAdDialog: showAndRender opens a full-screen placeholder dialog.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import standin.ads.PlaceholderAds;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /** Kept for the real API; the placeholder reports no clicks. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void showAndRender(AppLovinAd ad) {
        PlaceholderAds.showFullScreen(context, "AppLovin " + ad.getSize() + " (default zone)", () -> {
            if (displayListener != null) displayListener.adHidden(ad);
        });
        if (displayListener != null) displayListener.adDisplayed(ad);
    }
}
