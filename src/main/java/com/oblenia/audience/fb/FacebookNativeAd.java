/*
 * Wraps a Facebook Audience Network NativeAd behind NativeAdSlot and renders it into Android
 * views. load puts a request in nativeAd, and the listener either moves it to loadedNativeAd on
 * success, releasing any earlier ad, or destroys only that request on error. attachTo builds a
 * complete card in code through createLayout, while attachToGroups looks up tagged views in a
 * caller-supplied NativeAdLayout through bindViews. Both paths end in bindAdViews, which fills the
 * text, registers the chosen clickable views and tags components for the SDK. The callback kept
 * from the latest load receives loaded, failed, clicked and shown events.
 */
package com.oblenia.audience.fb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase.NativeComponentTag;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.ginkgo.mix.AdLoadListener;
import com.ginkgo.mix.MixConfig;
import com.ginkgo.utils.DisplayUtils;
import com.ginkgo.utils.Logger;
import com.oblenia.audience.base.NativeAdSlot;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd implements NativeAdSlot {
    public String placementId;
    /**
     * Request in flight; non-null only between load and the listener's onAdLoaded or onError.
     */
    public NativeAd nativeAd;
    /**
     * Ad ready to render; both attach methods read it and destroy releases it.
     */
    public NativeAd loadedNativeAd;
    public NativeAdListener listener;
    public boolean loading;
    public AdLoadListener callback;

    public FacebookNativeAd(String placementId) {
        this.placementId = placementId;
        // One listener instance is reused for every request this slot makes.
        listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (MixConfig.DEBUG) Logger.log("fb native error " + error.getErrorCode());
                loading = false;
                // Only the pending request is released; an earlier loaded ad stays available.
                nativeAd.destroy();
                nativeAd = null;
                if (callback != null) {
                    callback.onAdFailedToLoad(placementId, error.getErrorCode());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (MixConfig.DEBUG) Logger.log("fb native load");
                loading = false;
                // Hand over the finished ad, releasing the invalidated one it replaces; a null
                // nativeAd ends isLoading.
                destroy();
                loadedNativeAd = nativeAd;
                // Clearing nativeAd after the hand-over keeps destroy-on-error and later loads
                // from touching the ad now held in loadedNativeAd.
                nativeAd = null;
                if (callback != null) {
                    callback.onAdLoaded(FacebookNativeAd.this, placementId, false);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback != null) {
                    callback.onAdClicked(placementId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    /**
     * Builds a vertical card in code with a header holding an Ad badge and an AdChoices area, then
     * icon, advertiser name, sponsored label, media, social context, headline, body and a
     * call-to-action button, and binds ad into it through bindAdViews.
     */
    public final NativeAdLayout createLayout(Context context,
                                             NativeAd ad,
                                             boolean needTitle,
                                             boolean needBody,
                                             boolean needIcon,
                                             boolean needMedia,
                                             boolean needCta,
                                             boolean needContainer) {
        // Spacing values are computed once and reused for margins, paddings and corner radii
        // throughout the card.
        int px1 = DisplayUtils.dpToPx(context, 1);
        int px4 = DisplayUtils.dpToPx(context, 4);
        int px5 = DisplayUtils.dpToPx(context, 5);
        int px16 = DisplayUtils.dpToPx(context, 16);
        int px20 = DisplayUtils.dpToPx(context, 20);
        int px32 = DisplayUtils.dpToPx(context, 32);

        int mediaHeight = DisplayUtils.dpToPx(context, 200);

        // This root is passed to AdOptionsView and registerViewForInteraction in bindAdViews as
        // the ad's enclosing layout.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(context);
        nativeAdLayout.setLayoutParams(new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout nativeAdContent = new LinearLayout(context);
        nativeAdContent.setOrientation(LinearLayout.VERTICAL);
        nativeAdContent.setLayoutParams(new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAdLayout.addView(nativeAdContent);

        // Header row: the Ad badge sits on the left, and the AdChoices container fills the rest of
        // the row with its content pushed to the end.
        LinearLayout adHeader = new LinearLayout(context);
        adHeader.setVerticalGravity(Gravity.NO_GRAVITY);
        nativeAdContent.addView(adHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView adLabel = new TextView(context);
        adLabel.setText("Ad");
        adLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        adLabel.setTextColor(Color.parseColor("#444444"));
        adLabel.setTextSize(12);
        // RoundRectShape takes eight outer radii, an x and y pair per corner, so every corner gets
        // a px5 rounding; null inset and inner radii make the shape solid.
        float[] radii = new float[]{px5, px5, px5, px5, px5, px5, px5, px5};
        RoundRectShape rr = new RoundRectShape(radii, null, null);
        ShapeDrawable paintDrawable = new ShapeDrawable(rr);
        paintDrawable.getPaint().setColor(Color.parseColor("#067C16"));
        // Padding set on the drawable becomes the badge's padding once it is used as the TextView
        // background.
        paintDrawable.setPadding(px4, px1, px4, px1);

        paintDrawable.getPaint().setStyle(Paint.Style.FILL);
        adLabel.setBackground(paintDrawable);

        LinearLayout.LayoutParams adLabelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLabelLP.setMargins(px4, 0, px4, 0);
        adLabelLP.gravity = Gravity.BOTTOM;
        adHeader.addView(adLabel, adLabelLP);

        LinearLayout adChoicesContainer = new LinearLayout(context);
        adChoicesContainer.setVerticalGravity(Gravity.NO_GRAVITY);
        adChoicesContainer.setGravity(Gravity.END);
        adHeader.addView(adChoicesContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MediaView nativeAdIcon = new MediaView(context);
        // The icon area is a fixed square from dpToPx(context, 60), centered, with margins on the
        // left, top and right.
        LinearLayout.LayoutParams nativeAdIconLP = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 60), DisplayUtils.dpToPx(context, 60));
        nativeAdIconLP.gravity = Gravity.CENTER_HORIZONTAL;
        nativeAdIconLP.setMargins(px16, px16, px16, 0);
        nativeAdContent.addView(nativeAdIcon, nativeAdIconLP);

        // The title view shows the advertiser name, clipped to two lines with an end ellipsis.
        TextView nativeAdTitle = new TextView(context);
        nativeAdTitle.setGravity(Gravity.CENTER);
        nativeAdTitle.setMaxLines(2);
        nativeAdTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nativeAdTitle.setTextColor(Color.parseColor("#666666"));
        nativeAdTitle.setTextSize(18);
        nativeAdTitle.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nativeAdTitleLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAdTitleLP.setMargins(px16, px4, px16, 0);
        nativeAdContent.addView(nativeAdTitle, nativeAdTitleLP);

        TextView sponsoredLabel = new TextView(context);
        sponsoredLabel.setGravity(Gravity.CENTER);
        sponsoredLabel.setMaxLines(1);
        sponsoredLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sponsoredLabel.setTextColor(Color.parseColor("#666666"));
        sponsoredLabel.setTextSize(14);
        sponsoredLabel.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams sponsoredLabelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sponsoredLabelLP.setMargins(px16, px4, px16, 0);
        nativeAdContent.addView(sponsoredLabel, sponsoredLabelLP);

        // The FrameLayout wrapper carries the top margin, and the media view inside it fills the
        // width at mediaHeight.
        FrameLayout mediaPlaceHolder = new FrameLayout(context);
        LinearLayout.LayoutParams mediaPlaceHolderLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mediaPlaceHolderLP.setMargins(0, px20, 0, 0);
        nativeAdContent.addView(mediaPlaceHolder, mediaPlaceHolderLP);

        MediaView nativeAdMedia = new MediaView(context);
        nativeAdMedia.setBackgroundColor(Color.parseColor("#3A5EC9"));
        LinearLayout.LayoutParams nativeAdMediaLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediaHeight);
        nativeAdMediaLP.gravity = Gravity.CENTER_HORIZONTAL;
        mediaPlaceHolder.addView(nativeAdMedia, nativeAdMediaLP);

        TextView nativeAdSocialContext = new TextView(context);
        nativeAdSocialContext.setGravity(Gravity.CENTER);
        nativeAdSocialContext.setMaxLines(1);
        nativeAdSocialContext.setTextColor(Color.parseColor("#999999"));
        nativeAdSocialContext.setTextSize(12);
        nativeAdSocialContext.setEllipsize(TextUtils.TruncateAt.END);
        nativeAdSocialContext.setPadding(px4, 0, px4, 0);
        nativeAdContent.addView(nativeAdSocialContext, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView nativeAdHeadline = new TextView(context);
        nativeAdHeadline.setGravity(Gravity.CENTER);
        nativeAdHeadline.setMaxLines(1);
        nativeAdHeadline.setTextColor(Color.parseColor("#666666"));
        nativeAdHeadline.setTextSize(18);
        nativeAdHeadline.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nativeAdHeadlineLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAdHeadlineLP.setMargins(px16, px5, px16, 0);
        nativeAdContent.addView(nativeAdHeadline, nativeAdHeadlineLP);

        TextView nativeAdBody = new TextView(context);
        nativeAdBody.setGravity(Gravity.CENTER);
        nativeAdBody.setMaxLines(2);
        nativeAdBody.setTextColor(Color.parseColor("#666666"));
        nativeAdBody.setTextSize(16);
        nativeAdBody.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nativeAdBodyLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAdBodyLP.setMargins(px16, px4, px16, 0);
        nativeAdContent.addView(nativeAdBody, nativeAdBodyLP);

        Button nativeAdCallToAction = new Button(context);
        nativeAdCallToAction.setGravity(Gravity.CENTER);
        nativeAdCallToAction.setMaxLines(1);
        nativeAdCallToAction.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nativeAdCallToAction.setTextColor(Color.WHITE);
        nativeAdCallToAction.setTextSize(16);
        nativeAdCallToAction.setEllipsize(TextUtils.TruncateAt.END);
        // Like the badge, every corner gets the same radius, here px20, on a solid fill.
        float[] roundRect = new float[]{px20, px20, px20, px20, px20, px20, px20, px20};
        RoundRectShape roundRectShape = new RoundRectShape(roundRect, null, null);
        ShapeDrawable roundRectFillDrawable = new ShapeDrawable(roundRectShape);
        roundRectFillDrawable.getPaint().setColor(Color.parseColor("#4286F4"));
        roundRectFillDrawable.getPaint().setStyle(Paint.Style.FILL);
        nativeAdCallToAction.setBackground(roundRectFillDrawable);
        LinearLayout.LayoutParams nativeAdCallToActionLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 40));
        nativeAdCallToActionLP.setMargins(px32, px32, px32, px32);
        nativeAdContent.addView(nativeAdCallToAction, nativeAdCallToActionLP);

        // nativeAdContent is the inner LinearLayout, so needContainer makes the whole card body
        // clickable, header included.
        bindAdViews(context, nativeAdLayout, ad, needTitle, needBody, needIcon, needMedia, needCta, needContainer,
                nativeAdContent, nativeAdTitle, nativeAdBody, nativeAdIcon, nativeAdMedia, nativeAdHeadline, sponsoredLabel,
                adChoicesContainer, nativeAdSocialContext, nativeAdCallToAction);
        return nativeAdLayout;
    }

    // The caller-supplied layout must be a NativeAdLayout whose child views carry the tags looked up below.
    public final void bindViews(ViewGroup parent,
                                Context context,
                                NativeAd ad,
                                boolean needTitle,
                                boolean needBody,
                                boolean needIcon,
                                boolean needMedia,
                                boolean needCta,
                                boolean needContainer) {
        // The cast throws ClassCastException for any other ViewGroup; attachToGroups catches and
        // prints it, and the container is never added.
        NativeAdLayout nativeAdLayout = (NativeAdLayout) parent;

        // findViewWithTag searches the whole subtree and returns null when a tag is missing; a
        // missing AdChoices container, text or button view then makes bindAdViews throw
        // NullPointerException when it touches that view.
        ViewGroup adChoicesContainer = parent.findViewWithTag("ad_choices_container");
        MediaView nativeAdIcon = parent.findViewWithTag("ad_icon");
        TextView nativeAdTitle = parent.findViewWithTag("ad_title");
        TextView sponsoredText = parent.findViewWithTag("ad_translation");
        MediaView nativeAdMedia = parent.findViewWithTag("ad_media");
        TextView nativeAdSocialContext = parent.findViewWithTag("ad_social_context");
        TextView adHeadline = parent.findViewWithTag("ad_headline");
        TextView bodyText = parent.findViewWithTag("ad_body");
        Button nativeAdCallToAction = parent.findViewWithTag("ad_call_to_action");

        // parent itself stands in as the clickable container, so needContainer registers the whole
        // supplied layout.
        bindAdViews(context, nativeAdLayout, ad, needTitle, needBody, needIcon, needMedia, needCta, needContainer,
                parent, nativeAdTitle, bodyText, nativeAdIcon, nativeAdMedia, adHeadline, sponsoredText,
                adChoicesContainer, nativeAdSocialContext, nativeAdCallToAction);
    }

    /**
     * Final step of both attach paths: fills the views from ad, builds the clickable list from the
     * flags and registers the views with the SDK.
     */
    public final void bindAdViews(Context context,
                                  NativeAdLayout nativeAdLayout,
                                  NativeAd ad,
                                  boolean needTitle,
                                  boolean needBody,
                                  boolean needIcon,
                                  boolean needMedia,
                                  boolean needCta,
                                  boolean needContainer,
                                  ViewGroup nativeAdContent,
                                  TextView nativeAdTitle,
                                  TextView nativeAdBody,
                                  MediaView nativeAdIcon,
                                  MediaView nativeAdMedia,
                                  TextView adHeadline,
                                  TextView sponsoredText,
                                  ViewGroup adChoicesContainer,
                                  TextView nativeAdSocialContext,
                                  Button nativeAdCallToAction) {
        // Unregistering first detaches the ad from views bound by an earlier attach, since each
        // attach binds the same loaded ad to another view tree.
        ad.unregisterView();

        // A fresh AdOptionsView replaces whatever the container held, so repeated binding never
        // stacks AdChoices views.
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the card layout does not shift
        // when there is no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        // The title view gets the advertiser name, while the separate headline view gets the ad
        // headline.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        adHeadline.setText(ad.getAdHeadline());
        sponsoredText.setText(ad.getSponsoredTranslation());

        // Example: needMedia and needCta true with the others false registers only the media view
        // and the button as clickable; all flags false leaves the list empty.
        List<View> clickableViews = new ArrayList<>();
        if (needTitle) {
            clickableViews.add(nativeAdTitle);
        }
        if (needBody) {
            clickableViews.add(nativeAdBody);
        }
        if (needIcon) {
            clickableViews.add(nativeAdIcon);
        }
        if (needMedia) {
            clickableViews.add(nativeAdMedia);
        }
        if (needCta) {
            clickableViews.add(nativeAdCallToAction);
        }
        if (needContainer) {
            clickableViews.add(nativeAdContent);
        }

        // Media and icon views are passed separately so the SDK fills them with the ad's media and
        // icon.
        ad.registerViewForInteraction(
                nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);

        // Tags tell the SDK which view shows which ad component; the headline, sponsored label and
        // media view get no tag here.
        NativeComponentTag.tagView(nativeAdIcon, NativeComponentTag.AD_ICON);
        NativeComponentTag.tagView(nativeAdTitle, NativeComponentTag.AD_TITLE);
        NativeComponentTag.tagView(nativeAdBody, NativeComponentTag.AD_BODY);
        NativeComponentTag.tagView(nativeAdSocialContext, NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeComponentTag.tagView(nativeAdCallToAction, NativeComponentTag.AD_CALL_TO_ACTION);
    }

    @Override
    public void load(Context context, AdLoadListener callback) {
        // Kept before the early returns, so even a repeat call that is ignored redirects the
        // pending result to this callback.
        this.callback = callback;

        if (isLoading()) return;
        // A ready ad is reported at once with true as the third argument, where results from the
        // listener pass false.
        if (isLoaded()) {
            if (this.callback != null) {
                this.callback.onAdLoaded(this, placementId, true);
            }
            return;
        }

        loading = true;
        // loadedNativeAd is left alone here; onAdLoaded releases it only once the new ad arrives.
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(listener);
        nativeAd.loadAd();
    }

    public final boolean isLoading() {
        return nativeAd != null && loading;
    }

    @Override
    public void destroy() {
        // unregisterView comes before destroy so the ad stops tracking its bound views; a pending
        // request in nativeAd is not affected.
        if (loadedNativeAd != null) {
            loadedNativeAd.unregisterView();
            loadedNativeAd.destroy();
            loadedNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // Requires an ad that the SDK reports as loaded and not invalidated; an invalidated ad
        // makes the next load request a new one.
        return loadedNativeAd != null && loadedNativeAd.isAdLoaded()
                && !loadedNativeAd.isAdInvalidated();
    }

    @Override
    public void attachTo(Context context,
                         ViewGroup parent,
                         ViewGroup.LayoutParams lp,
                         boolean needTitle,
                         boolean needBody,
                         boolean needIcon,
                         boolean needMedia,
                         boolean needCta,
                         boolean needContainer) {
        // Without a ready ad nothing is added and onAdShown is not called.
        if (!isLoaded()) return;

        try {
            // Each call builds a new card, so attaching twice adds two cards, with the ad
            // registered only to the newer one.
            NativeAdLayout adLayout = createLayout(context, loadedNativeAd, needTitle,
                    needBody, needIcon, needMedia, needCta, needContainer);
            if (lp == null) {
                parent.addView(adLayout);
            } else {
                parent.addView(adLayout, lp);
            }

            if (callback != null) {
                callback.onAdShown(placementId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the loaded ad into nativeAdContainer, which must be a NativeAdLayout holding the
     * tagged views bindViews looks up, then adds that container to parent.
     */
    @Override
    public void attachToGroups(Context context,
                               ViewGroup parent,
                               ViewGroup nativeAdContainer,
                               ViewGroup.LayoutParams lp,
                               boolean needTitle,
                               boolean needBody,
                               boolean needIcon,
                               boolean needMedia,
                               boolean needCta,
                               boolean needContainer) {
        if (!isLoaded()) return;

        try {
            bindViews(nativeAdContainer, context, loadedNativeAd, needTitle, needBody,
                    needIcon, needMedia, needCta, needContainer);
            if (lp == null) {
                // The container must not already have a parent, or addView throws
                // IllegalStateException; it is caught and printed, and onAdShown is not called.
                parent.addView(nativeAdContainer);
            } else {
                parent.addView(nativeAdContainer, lp);
            }

            if (callback != null) {
                callback.onAdShown(placementId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
