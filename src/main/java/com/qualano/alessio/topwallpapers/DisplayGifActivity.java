package com.qualano.alessio.topwallpapers;

import android.view.View;

import com.toplive.wallpaper3dpro.R;

/**
 * One favorite animated wallpaper, opened from FavoritesActivity with EXTRA_IMAGE_ID: its video
 * plays as in the animated pager.
 */
public class DisplayGifActivity extends DisplayGifPagerActivity {

    @Override
    public String getCurrentImageUrl() {
        return getIntent().getStringExtra("EXTRA_IMAGE_ID");
    }

    @Override
    protected boolean showSingleItem() {
        findViewById(R.id.pager).setVisibility(View.GONE);
        return true;
    }
}
