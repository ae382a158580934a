// Stand-in for Audience Network's NativeAd: loads a placeholder whose texts name the placement (error 1000 offline).
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.List;

import standin.ads.PlaceholderAds;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Each text is fixed here, unlike Audience Network, where it comes from the loaded ad.
     */
    public String getAdHeadline() {
        return "Placeholder ad";
    }

    public String getAdBodyText() {
        return "Placement " + placementId;
    }

    public String getAdvertiserName() {
        return "Stand-in";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Fills media and icon with solid colour; the placeholder reports no clicks. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        mediaView.setImageDrawable(new ColorDrawable(PlaceholderAds.COLOR));
        iconView.setImageDrawable(new ColorDrawable(PlaceholderAds.COLOR));
    }

    /**
     * Does nothing here.
     */
    public void unregisterView() {
    }
}
