/*
 * Feeds a RecyclerView grid from a WallpaperCategory that mixes wallpaper slots with native ad
 * slots. getItemViewType asks the category whether a position holds content (type 0) or an ad
 * (type 1). onCreateViewHolder inflates either a thumbnail cell sized by WallpaperHelper or an ad
 * layout, and onBindViewHolder maps content positions to item indices before Glide loads the
 * thumbnail. Tapping a thumbnail opens the GIF or image pager activity with the category position
 * and item index as extras. For non-premium users in GIF categories, KeyManager decides whether
 * the lock or unlock badge is shown.
 */
package com.qualano.alessio.topwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.toplive.wallpaper3dpro.R;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WallpaperCategory wallpapers;
    private Context ctx;


    private final KeyManager unlockManager;

    /**
     * The click listener reads the target activity, section and position at tap time, so a
     * recycled holder opens whatever item was bound to it last.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final ImageView lock;
        private final View unlockImage;
        private final Context ctx;

        private Class targetActivity;
        private int section, position;

        public ImageViewHolder(View v, final Context ctx) {
            super(v);
            this.ctx = ctx;
            v.setOnClickListener(new View.OnClickListener() {
                private void openDetail() {
                    // ctx must be an Activity, as the cast below and the cast in
                    // onCreateViewHolder both require.
                    Intent intent = new Intent(ctx, targetActivity);
                    intent.putExtra("com.example.wallpapers.SECTION", section);
                    // POSITION carries the item index from toItemIndex, not the raw adapter
                    // position, which also counts ad slots.
                    intent.putExtra("com.example.wallpapers.POSITION", position);
                    ctx.startActivity(intent);
                    ((Activity) ctx).overridePendingTransition(R.anim.slide_bottom_in, R.anim.nothing);
                }

                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });

            image = v.findViewById(R.id.imageView);
            lock = v.findViewById(R.id.lock);
            unlockImage = v.findViewById(R.id.unlock_image);
        }

        public ImageView getImage() {
            return image;
        }

        public void showUnlocked() {
            // INVISIBLE keeps the lock's space in the layout, while GONE below removes the unlock
            // image from it.
            lock.setVisibility(View.INVISIBLE);
            unlockImage.setVisibility(View.VISIBLE);
        }

        public void showLocked() {
            lock.setVisibility(View.VISIBLE);
            unlockImage.setVisibility(View.GONE);
        }

        public void setTargetActivity(Class targetActivity) {
            this.targetActivity = targetActivity;
        }

        public void setSectionAndPosition(int section, int position) {
            this.section = section;
            this.position = position;
        }
    }

    /**
     * Registers every asset view with the ad view once, when the holder is created, so binding
     * only has to fill the views in.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            // FIT_CENTER scales ad media to fit inside the view while keeping its aspect ratio.
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            adView.setMediaView(mediaView);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }

    public WallpaperAdapter(WallpaperCategory wallpapers, Context ctx, KeyManager unlockManager) {
        this.wallpapers = wallpapers;
        this.ctx = ctx;
        this.unlockManager = unlockManager;
    }

    @Override
    public int getItemCount() {
        return wallpapers.getDisplayCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Only type 1 inflates the ad layout; every other type gets a thumbnail cell.
        if (viewType != 1) {
            //Ads use viewType 1
            View v = LayoutInflater.from(ctx).inflate(R.layout.image_row_gallery_item, parent, false);
            // The height is set on every new thumbnail cell, so all rows share the height
            // WallpaperHelper computes for the Activity.
            v.getLayoutParams().height = WallpaperHelper.getPortraitItemHeight((Activity)ctx);

            vh = new ImageViewHolder(v, ctx);
        } else {
            View unifiedNativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ad_unified, parent, false);
            vh = new AdViewHolder(unifiedNativeLayoutView);
        }
        return vh;
    }

    public void reloadAll() {
        // The category's order is shuffled first, and notifyDataSetChanged then rebinds every
        // visible holder against the new order.
        wallpapers.shuffleOrder();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            // The converted index is used for getItem, getItemTitle and the POSITION extra alike.
            int pos = WallpaperCategory.toItemIndex(position);

            ImageViewHolder ivh = (ImageViewHolder) holder;

            ivh.getImage().setPadding(1, 1, 1, 1);

            WallpaperItem item = wallpapers.getItem(pos);
            ivh.setTargetActivity(wallpapers.isGif() ? DisplayGifPagerActivity.class : DisplayImagePagerActivity.class);

            ivh.setSectionAndPosition(wallpapers.getPosition(), pos);

            // The thumbnail URL is built from the item's title, not from its path.
            String imagePath = WallpaperHelper.buildImgurThumbUrl(wallpapers.getItemTitle(pos));

            // For premium users or non-GIF categories the badges are not touched, so they keep
            // whatever the layout or an earlier bind set.
            if (!PremiumUtils.isPremium()
                    && wallpapers.isGif()) {
                if (unlockManager.isLocked(item)) {
                    ivh.showLocked();
                } else {
                    ivh.showUnlocked();
                }
            }

            Glide.with(ctx).load(imagePath).into(ivh.getImage());
        } else {
            // Ads are looked up by raw adapter position, not by item index.
            UnifiedNativeAd nativeAd = wallpapers.getAdForSlot(position);
            // Show the ad.
            if (nativeAd != null) {
                holder.itemView.setVisibility(View.VISIBLE);
                WallpaperHelper.populateAdView(nativeAd, ((AdViewHolder) holder).getAdView());
            } else {
                // INVISIBLE keeps the ad slot's space, so the grid layout does not shift when no
                // ad is available.
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (wallpapers.isContentPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

}
