package com.qualano.alessio.topwallpapers.util;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of every screen with a banner: the screen sets adContainer, then loadBanner puts a banner
 * for the given ad unit into it. The screens pause and resume adView with themselves.
 */
public class BaseActivity extends AppCompatActivity {

    protected FrameLayout adContainer;
    protected AdView adView;

    protected void loadBanner(int adUnitStringId) {
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(adUnitStringId));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
