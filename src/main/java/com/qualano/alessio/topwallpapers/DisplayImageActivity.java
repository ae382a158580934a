package com.qualano.alessio.topwallpapers;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

/**
 * One favorite image, opened from FavoritesActivity with EXTRA_IMAGE_ID, with the pager's buttons.
 */
public class DisplayImageActivity extends DisplayImagePagerActivity {

    @Override
    public String getCurrentImageUrl() {
        return getIntent().getStringExtra("EXTRA_IMAGE_ID");
    }

    @Override
    protected boolean showSingleItem() {
        findViewById(R.id.pager).setVisibility(View.GONE);
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(WallpaperHelper.buildImgurUrl(getCurrentImageUrl())).into(imageView);
        return true;
    }
}
