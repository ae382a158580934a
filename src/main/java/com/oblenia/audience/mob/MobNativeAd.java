/*
 * Loads a Google unified native ad through AdLoader and renders it into views behind the
 * NativeAdSlot interface. load starts the request with two listeners built in the constructor: one
 * receives the ad object, and the other carries clicks and failures. Both clear the loading flag.
 * attachTo builds a complete layout in code with createAdView. attachToGroups instead fills a
 * caller's own UnifiedNativeAdView, whose children bindAdView finds by tag. Both paths end in
 * populateAdViews, which writes the ad's assets into views and registers them. destroy releases
 * the ad, so the next load fetches another.
 */
package com.oblenia.audience.mob;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ginkgo.mix.AdLoadListener;
import com.ginkgo.mix.MixConfig;
import com.ginkgo.utils.DisplayUtils;
import com.ginkgo.utils.Logger;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.oblenia.audience.base.NativeAdSlot;

/**
 * Native广告
 */

public class MobNativeAd implements NativeAdSlot{
    public UnifiedNativeAd nativeAd;
    /**
     * True from the start of a request until one of the two listeners fires. isLoading reads only
     * this flag.
     */
    public boolean loading;
    public String adUnitId;
    /**
     * Receives the loaded ad through forUnifiedNativeAd, while adListener below handles clicks and
     * failures of the same request.
     */
    public UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
    public com.google.android.gms.ads.AdListener adListener;

    /**
     * Replaced on every load call, so the most recent caller gets the result of a request that is
     * already running.
     */
    public AdLoadListener listener;

    public MobNativeAd(String adUnitId){
        this.adUnitId = adUnitId;
        loadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if(MixConfig.DEBUG){
                    Logger.log("mob native loaded");
                }
                loading = false;
                // Holding the ad makes isLoaded true, so later load calls report it as cached
                // until destroy clears it.
                nativeAd = unifiedNativeAd;
                if(listener != null)
                    listener.onAdLoaded(MobNativeAd.this, adUnitId, false);
            }
        };
        adListener = new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if(listener != null)
                    listener.onAdClicked(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(MixConfig.DEBUG){
                    Logger.log("mob native error code " + errorCode);
                }
                // Only the flag is cleared; nativeAd is not touched, so isLoaded stays as it was.
                loading = false;
                if(listener != null)
                    listener.onAdFailedToLoad(adUnitId, errorCode);
            }
        };
    }

    @Override
    public void load(Context context, AdLoadListener listener) {
        this.listener = listener;
        // A running request gets no callback here, and an ad already held is reported with the
        // true flag.
        if(isLoading()){
            return;
        }else if(isLoaded()){
            if(this.listener != null)
                this.listener.onAdLoaded(this, adUnitId, true);
            return;
        }

        loading = true;

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        builder.forUnifiedNativeAd(loadedListener);
        // Video ads start with sound on; the options apply to every ad this loader returns.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        // The AdLoader is built and used inline and is not kept, so results come back only through
        // the two stored listeners.
        builder.withAdListener(adListener).build().loadAd(createAdRequest());
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    public final boolean isLoading(){
        return loading;
    }

    @Override
    public void attachTo(Context context, ViewGroup parent, ViewGroup.LayoutParams lp, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer) {
        if(isLoaded()){
            try {
                // Each call builds a new view tree around the same ad, so calling again adds
                // another copy rather than moving the first. A null parent throws inside the try,
                // and the exception is only printed.
                UnifiedNativeAdView adView = createAdView(context, nativeAd, needTitle, needBody, needIcon, needMedia, needCta, needContainer);
                if(lp == null){
                    parent.addView(adView);
                }else{
                    parent.addView(adView, lp);
                }
                // onAdShown follows a successful addView only; any exception before it skips the
                // callback.
                if(listener != null)
                    listener.onAdShown(adUnitId);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachToGroups(Context context, ViewGroup parent, ViewGroup nativeAdContainer, ViewGroup.LayoutParams lp, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer) {
        if(isLoaded()){
            try {
                // nativeAdContainer must be a UnifiedNativeAdView holding tagged children. A wrong
                // type or a missing required child throws and is caught below.
                bindAdView(nativeAdContainer, nativeAd, needTitle, needBody, needIcon, needMedia, needCta, needContainer);
                // The container must not already have a parent, because addView throws for a child
                // attached elsewhere. That exception is caught like the others.
                if(lp == null){
                    parent.addView(nativeAdContainer);
                }else{
                    parent.addView(nativeAdContainer, lp);
                }
                if(listener != null)
                    listener.onAdShown(adUnitId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        // After this, isLoaded is false, so the next load requests a new ad instead of reporting a
        // cached one.
        if(nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public final AdRequest createAdRequest(){
        AdRequest.Builder builder = new AdRequest.Builder();
        // Debug builds add one test device to every request.
        if(MixConfig.DEBUG){
            builder.addTestDevice("02B689BB80406DA628510BAA716B828C");
        }
        return builder.build();
    }

    public final void bindAdView(ViewGroup parent, UnifiedNativeAd nativeAd, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer){
        // The cast throws ClassCastException when the container is not a UnifiedNativeAdView.
        UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) parent;
        // A lookup returns null for an absent tag, and a child with the wrong type throws
        // ClassCastException on assignment. populateAdViews dereferences the headline, body, icon
        // and call-to-action views, so those four are required, while advertiser, price, store and
        // stars may be absent.
        TextView titleView = parent.findViewWithTag("ad_headline");
        TextView bodyView = parent.findViewWithTag("ad_body");
        Button callToActionView = parent.findViewWithTag("ad_call_to_action");
        ImageView iconView = parent.findViewWithTag("ad_icon");
        MediaView mediaView = parent.findViewWithTag("ad_media");
        TextView advertView = parent.findViewWithTag("ad_advertiser");
        TextView priceView = parent.findViewWithTag("ad_price");
        TextView storeView = parent.findViewWithTag("ad_store");
        RatingBar ratingBar = parent.findViewWithTag("ad_stars");

        // No static image view is passed, so the media branch always registers the ad_media view,
        // whatever needMedia says, even when that lookup returned null.
        populateAdViews(nativeAd, needTitle, needBody, needIcon, needMedia, needCta, needContainer, parent, unifiedNativeAdView, titleView, bodyView, iconView, mediaView, null
                , callToActionView, advertView, priceView, storeView, ratingBar);
    }

    /**
     * Each asset is written into its view whatever the need flags say. A flag only decides whether
     * the view is also registered with the UnifiedNativeAdView as that asset. Views after the
     * first four may be null and are then skipped.
     */
    public final void populateAdViews(UnifiedNativeAd nativeAd, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer,
                                 ViewGroup parent, UnifiedNativeAdView unifiedNativeAdView, TextView titleView, TextView bodyView, ImageView iconView,
                                 MediaView mediaView, ImageView imageView, Button callToActionView, TextView advertiserView, TextView price, TextView store, RatingBar rateView ){

        // A missing headline hides its view with INVISIBLE, which keeps its space, whereas an
        // empty body or call to action below uses GONE and collapses.
        if (TextUtils.isEmpty(nativeAd.getHeadline())) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(nativeAd.getHeadline());
            if (needTitle) {
                unifiedNativeAdView.setHeadlineView(titleView);
            }
        }

        if (TextUtils.isEmpty(nativeAd.getBody())) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
            if (needBody) {
                unifiedNativeAdView.setBodyView(bodyView);
            }
        }

        // A null icon is also hidden with INVISIBLE, so in createAdView's layout a 60dp gap
        // remains.
        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            if (needIcon) {
                unifiedNativeAdView.setIconView(iconView);
            }
        }

        // Without media, the first static image is shown in the image view instead
        if (!needMedia && imageView != null) {
            // For example, with needMedia false from createAdView, the first of the ad's images
            // fills imageView and mediaView is never registered. An ad with no images leaves
            // imageView empty.
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                imageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }
        } else {
            unifiedNativeAdView.setMediaView(mediaView);
        }

        if (TextUtils.isEmpty(nativeAd.getCallToAction())) {
            callToActionView.setVisibility(View.GONE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
            if (needCta) {
                unifiedNativeAdView.setCallToActionView(callToActionView);
            }
        }

        if (needContainer) {
            // With needContainer set, the whole parent is registered as the store view. A non-null
            // store view further down replaces that registration.
            unifiedNativeAdView.setStoreView(parent);
        }

        // Advertiser and price are set and registered whenever their view exists, even when the ad
        // gives no value for them.
        if (advertiserView != null) {
            advertiserView.setText(nativeAd.getAdvertiser());
            unifiedNativeAdView.setAdvertiserView(advertiserView);
        }

        if (price != null) {
            price.setText(nativeAd.getPrice());
            unifiedNativeAdView.setPriceView(price);
        }

        if (rateView != null) {
            // With no rating, the bar is made invisible and left unregistered; otherwise the
            // Double rating is narrowed to float.
            if (nativeAd.getStarRating() == null) {
                rateView.setVisibility(View.INVISIBLE);
            } else {
                rateView.setRating(nativeAd.getStarRating().floatValue());
                unifiedNativeAdView.setStarRatingView(rateView);
            }
        }

        // Set and registered even when the ad has no store value.
        if (store != null) {
            store.setText(nativeAd.getStore());
            unifiedNativeAdView.setStoreView(store);
        }

        // setNativeAd comes last, after every asset view has been registered, so the view binds
        // the ad against the complete set of assets.
        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    public final UnifiedNativeAdView createAdView(Context context, UnifiedNativeAd nativeAd, boolean needTitle, boolean needBody, boolean needIcon, boolean needMedia, boolean needCta, boolean needContainer){
        // All sizes are converted from dp to pixels once for this context and reused below.
        int MARGIN_2 = DisplayUtils.dpToPx(context, 2);
        int MARGIN_5 = DisplayUtils.dpToPx(context, 5);
        int MARGIN_6 = DisplayUtils.dpToPx(context, 6);
        int MARGIN_10 = DisplayUtils.dpToPx(context, 10);
        int MARGIN_16 = DisplayUtils.dpToPx(context, 16);
        int MARGIN_32 = DisplayUtils.dpToPx(context, 32);

        int H_40 = DisplayUtils.dpToPx(context, 40);
        int W_H_60 = DisplayUtils.dpToPx(context, 60);
        int MAX_H_200 = DisplayUtils.dpToPx(context, 200);

        // The tree built below is a vertical LinearLayout holding, in order, the Ad badge, the
        // icon, the headline, a FrameLayout of image, media and advertiser strip, the body, and a
        // RelativeLayout with the button.
        UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(context);
        unifiedNativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        unifiedNativeAdView.addView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView adLabel = new TextView(context);
        adLabel.setText("Ad");
        adLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        adLabel.setTextColor(Color.parseColor("#444444"));
        adLabel.setTextSize(12);
        adLabel.setGravity(Gravity.CENTER);
        // Eight values give each of the four corners an x and a y radius of 5dp.
        float[] adBg = {MARGIN_5, MARGIN_5, MARGIN_5, MARGIN_5, MARGIN_5, MARGIN_5, MARGIN_5, MARGIN_5};
        // With a 2dp inset and inner radii, the shape is the area between two rounded rectangles,
        // so the fill draws a 2dp rounded frame around the label rather than a solid block.
        RoundRectShape adRoundRectShape = new RoundRectShape(adBg, new RectF(MARGIN_2, MARGIN_2, MARGIN_2, MARGIN_2),
                new float[] {MARGIN_2, MARGIN_2, MARGIN_2, MARGIN_2, MARGIN_2, MARGIN_2, MARGIN_2, MARGIN_2});
        ShapeDrawable adBackground = new ShapeDrawable(adRoundRectShape);
        // This drawable padding, 5dp at the sides and 2dp at top and bottom, becomes the label's
        // padding once it is set as the background.
        adBackground.setPadding(MARGIN_5, MARGIN_2, MARGIN_5, MARGIN_2);
        adBackground.getPaint().setColor(Color.parseColor("#067C16"));
        adBackground.getPaint().setStyle(Paint.Style.FILL);

        adLabel.setBackground(adBackground);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.setMargins(MARGIN_16, MARGIN_16, MARGIN_16, 0);
        linearLayout.addView(adLabel, adParams);

        ImageView iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(W_H_60, W_H_60);
        iconParams.setMargins(MARGIN_16, MARGIN_16, MARGIN_16, 0);
        linearLayout.addView(iconView, iconParams);

        TextView headline = new TextView(context);
        headline.setGravity(Gravity.CENTER);
        headline.setMaxLines(2);
        headline.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        headline.setTextColor(Color.parseColor("#666666"));
        headline.setTextSize(28);
        headline.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams headLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLineParams.setMargins(MARGIN_16, MARGIN_10, MARGIN_16, 0);
        linearLayout.addView(headline, headLineParams);

        // The FrameLayout stacks its children: imageView and mediaView each take the full width
        // and a height of 200dp at the same spot, and the advertiser strip lies over their bottom
        // edge.
        FrameLayout mediaLayout = new FrameLayout(context);
        LinearLayout.LayoutParams mediaLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mediaLayoutParams.setMargins(0, MARGIN_10, 0, 0);
        linearLayout.addView(mediaLayout, mediaLayoutParams);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,MAX_H_200);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;

        mediaLayout.addView(imageView, imageParams);

        // Added after imageView, the media view is drawn on top of it.
        MediaView mediaView = new MediaView(context);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,MAX_H_200);
        mediaViewParams.gravity = Gravity.CENTER_HORIZONTAL;

        mediaLayout.addView(mediaView, mediaViewParams);

        TextView advertiserView = new TextView(context);
        advertiserView.setGravity(Gravity.CENTER);
        // The background is black at alpha 0x44, so the media shows through behind the advertiser
        // name.
        advertiserView.setBackground(new ColorDrawable(Color.parseColor("#44000000")));
        advertiserView.setMaxLines(1);
        advertiserView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        advertiserView.setTextColor(Color.parseColor("#ffffff"));
        advertiserView.setTextSize(24);
        advertiserView.setEllipsize(TextUtils.TruncateAt.END);
        advertiserView.setPadding(MARGIN_16, MARGIN_6, MARGIN_16, MARGIN_6);

        FrameLayout.LayoutParams advertiserParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        advertiserParams.gravity = Gravity.BOTTOM;
        mediaLayout.addView(advertiserView, advertiserParams);

        TextView body = new TextView(context);
        body.setGravity(Gravity.CENTER);
        body.setMaxLines(3);
        body.setTextColor(Color.parseColor("#666666"));
        body.setTextSize(20);
        body.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(MARGIN_16, MARGIN_16, MARGIN_16, 0);
        bodyParams.gravity = Gravity.BOTTOM;

        linearLayout.addView(body, bodyParams);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        linearLayout.addView(relativeLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button button = new Button(context);
        button.setBackground(new ColorDrawable(Color.parseColor("#5C84F0")));
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(1);
        button.setTextColor(Color.parseColor("#ffffff"));
        button.setEllipsize(TextUtils.TruncateAt.END);
        // The button is pinned to the bottom of the RelativeLayout, 40dp high, with 32dp margins
        // at the sides and top and 16dp below.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, H_40);
        buttonParams.setMargins(MARGIN_32, MARGIN_32, MARGIN_32, MARGIN_16);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(button, buttonParams);

        // The inner LinearLayout is passed as parent, so with needContainer set it becomes the
        // store view. No price, store or stars views are built here.
        populateAdViews(nativeAd, needTitle, needBody, needIcon, needMedia, needCta, needContainer, linearLayout, unifiedNativeAdView, headline, body, iconView, mediaView, imageView, button , advertiserView, null, null, null);

        // The returned view already holds the ad and its registered assets. Passing imageView
        // above, unlike bindAdView, lets needMedia false show a static image.
        return unifiedNativeAdView;
    }
}
