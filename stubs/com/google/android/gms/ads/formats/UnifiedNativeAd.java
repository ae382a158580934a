// Stand-in for Google Mobile Ads' UnifiedNativeAd: a placeholder whose texts name the ad unit and whose images are solid colour.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

import standin.ads.PlaceholderAds;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final NativeAd.Image image = new NativeAd.Image() {
        @Override
        public Drawable getDrawable() {
            return new ColorDrawable(PlaceholderAds.COLOR);
        }
    };

    public UnifiedNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Placeholder ad";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return image;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return "Stand-in";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }

    /**
     * This does nothing here, unlike Google Mobile Ads, which frees the ad's resources, after
     * which the ad should not be used.
     */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
