/*
 * Full-screen viewer that pages through the wallpapers of one category and lets the user set,
 * save, share or favorite the image on screen. onCreate reads the category and start index from
 * the intent and hands the category to ImagePagerAdapter, which makes one ImageFragment per item.
 * Page changes update the shared position field, and every button action reads the current item
 * through getCurrentImageUrl, so position must stay in step with the pager. Saving first passes
 * through checkStoragePermission. If permission is missing, it resumes in
 * onRequestPermissionsResult. An interstitial ad borrowed from MainActivity is shown after saves,
 * after activity results and on some back presses.
 */
package com.qualano.alessio.topwallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.InterstitialAd;
import com.qualano.alessio.topwallpapers.util.BaseActivity;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.download.SaveImageTask;
import com.qualano.alessio.topwallpapers.download.SetWallpaperTask;
import com.qualano.alessio.topwallpapers.download.ShareImageTask;
import com.toplive.wallpaper3dpro.R;

public class DisplayImagePagerActivity extends BaseActivity {

    /**
     * Bundle key under which each page fragment receives the item value it should load.
     */
    private static final String ARG_IMAGE_ID = "ARG_IMAGE_ID";

    // Interstitial Ads is shown every three backpresses
    private static int backPressCount = 0;
    private InterstitialAd interstitialAd;

    /**
     * Index of the page on screen. It is set from the intent, then by the pager listener, and read
     * by getCurrentImageUrl.
     */
    public int position;
    /**
     * Stays null in single-item mode, because onCreate returns before assigning it. The favorite
     * button uses that null to close the screen when the favorite is removed.
     */
    public WallpaperCategory section;

    private ImagePagerAdapter pagerAdapter;
    private SaveImageTask.SaveImageListener saveListener;
    private ViewPager viewPager;
    private View shareButton;
    private View saveButton;
    protected View setAsButton;
    protected ImageView favoriteButton;

    /**
     * Keeps the heart icon in sync with the page the user just swiped to.
     */
    private void onPositionChanged(int position) {
        this.position = position;
        updateFavoriteIcon();
    }

    /**
     * Returns true only when read permission is already granted. Otherwise it starts a request,
     * either at once or after the user taps yes in a rationale dialog, and returns false. The save
     * then happens later in onRequestPermissionsResult under the same request code, 32.
     */
    private boolean checkStoragePermission() {
        Context context = getApplicationContext();

        //Request for Storage permission
        final int REQUEST_READ_EXTERNAL_STORAGE = 32;
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                //Display an explanation if this function returned true
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);

                builder.setTitle(context.getString(R.string.alert_request_permission_title));
                builder.setIcon(R.drawable.ic_info_black_24dp);
                builder.setMessage(context.getString(R.string.alert_request_permission_body));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(DisplayImagePagerActivity.this,
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                },
                                REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // Cancelling this dialog requests nothing, so the save is dropped until the button
                // is tapped again.
                return false;
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    REQUEST_READ_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Hides system navigation and status bars
     */
    private void hideSystemUi() {
        // The layout flags let content draw under the bars. With plain IMMERSIVE, a swipe brings
        // the bars back until these flags are set again, which onWindowFocusChanged does.
        Window window = getWindow();

        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        window.getDecorView().setSystemUiVisibility(flags);
    }

    private void loadAd() {
        adContainer = findViewById(R.id.ad_view_container);
        // Deferred with post so the banner loads after the container has been attached and laid
        // out.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner(R.string.display_image_banner_id);
            }
        });

        // Reuses the interstitial owned by MainActivity instead of loading a new one here.
        interstitialAd = MainActivity.interstitialDisplay;
    }

    private void updateFavoriteIcon() {
        if (WallpaperHelper.isFavorite(this, getCurrentImageUrl())) {
            favoriteButton.setImageResource(R.drawable.full_heart);
        } else {
            favoriteButton.setImageResource(R.drawable.empty_heart);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result returning to this screen is followed by the interstitial when one is ready.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad shows from the third press on. The counter resets only when the ad actually
        // shows, so while no ad is loaded each later press tries again.
        backPressCount++;
        if (backPressCount > 2) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();

                backPressCount = 0;
            }
        }
        super.onBackPressed();
        finish();

        // Sets the exit animation so the screen slides out downward.
        overridePendingTransition(R.anim.nothing, R.anim.slide_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_pager_image);

        loadAd();

        // Only completion matters here: a finished save shows the interstitial if it is loaded.
        saveListener = new SaveImageTask.SaveImageListener() {

            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(Integer position) {
            }

            @Override
            public void onFinished() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        };

        // Captured so the anonymous listeners below can pass the activity to the tasks.
        final AppCompatActivity host = this;
        shareButton = findViewById(R.id.share_btn);
        saveButton = findViewById(R.id.save_btn);
        setAsButton = findViewById(R.id.set_as_btn);
        favoriteButton = findViewById(R.id.add_favorites_btn);

        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SetWallpaperTask(host)
                        .execute(getCurrentImageUrl());
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    new SaveImageTask(host, saveListener)
                            .execute(getCurrentImageUrl());
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImageTask(host)
                        .execute(getCurrentImageUrl());
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the favorite state of the current item and swaps the heart icon to
                // match.
                if (WallpaperHelper.isFavorite(host, getCurrentImageUrl())) {
                    WallpaperHelper.removeFavorite(host, getCurrentImageUrl());
                    favoriteButton.setImageResource(R.drawable.empty_heart);
                    // Null section means single-item mode, where the unfavorited item has nothing
                    // left to show, so the screen closes.
                    if (section == null) {
                        finish();
                        overridePendingTransition(R.anim.nothing, R.anim.slide_bottom_out);
                    }
                } else {
                    WallpaperHelper.addFavorite(host, getCurrentImageUrl());
                    favoriteButton.setImageResource(R.drawable.full_heart);
                }
            }
        });

        View backButton = findViewById(R.id.back_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // The screens that show one favorite leave section null.
        if (showSingleItem()) {
            updateFavoriteIcon();
            return;
        }
        // A missing extra falls back to category 0.
        section = WallpaperCategory.getCategory(
                intent.getIntExtra("com.example.wallpapers.SECTION", 0)
        );

        // An id with no matching category ends the screen before anything reads section.
        if (section == null) {
            finish();
            return;
        }

        position = intent.getIntExtra("com.example.wallpapers.POSITION", 0);

        // The icon is updated only after section and position are set, because it reads the
        // current item through them.
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), section);
        updateFavoriteIcon();

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // The start page is applied before the listener is added, so onPositionChanged is not
        // called for it. The field was already set from the intent.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPositionChanged(position);
            }
        });
    }

    @Override
    protected void onPause() {
        // Ad view pausing mirrors onResume: pause before super, resume after it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches REQUEST_READ_EXTERNAL_STORAGE in checkStoragePermission. Only the first
            // result, the read permission, is checked before the save is retried for the page on
            // screen.
            case 32:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new SaveImageTask(this, saveListener)
                            .execute(getCurrentImageUrl());
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags whenever the window regains focus, such as after a dialog
        // or a swipe that showed the bars.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Overridden by the screens that show a single favorite instead of a category's pager.
     */
    protected boolean showSingleItem() {
        return false;
    }

    /**
     * Returns the current item's title from the category. This is the same value the pager
     * fragments turn into an image address with buildImgurUrl.
     */
    public String getCurrentImageUrl() {
        return section.getItemTitle(position);
    }

    /**
     * One pager page. It reads its image id from the arguments set in getItem, turns it into an
     * address and loads it into the view with Glide, asking for both source and decoded data to be
     * cached on disk.
     */
    public static class ImageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_collection_image, container, false);
            Bundle args = getArguments();
            ImageView imageView = rootView.findViewById(R.id.imageView);
            String imageUrl = WallpaperHelper.buildImgurUrl(args.getString(ARG_IMAGE_ID));

            RequestBuilder<Drawable> request = Glide.with(this).load(imageUrl);
            RequestOptions.centerCropTransform();
            request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL));
            request.into(imageView);
            return rootView;
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only pages near the current one alive and saves the state of
     * the rest.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the live page fragments by position. Entries are added on instantiate and removed
         * on destroy, so it never holds a destroyed page.
         */
        SparseArray<ImageFragment> fragmentCache = new SparseArray<>();
        private final WallpaperCategory section;

        public ImagePagerAdapter(FragmentManager fm, WallpaperCategory section) {
            super(fm);
            this.section = section;
        }

        @Override
        public int getCount() {
            return section.getItemCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment carrying the title at that position. The pager calls
            // it only when no saved fragment exists for the position.
            Fragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_IMAGE_ID, section.getItemTitle(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because every page this adapter creates is an ImageFragment.
            ImageFragment fragment = (ImageFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped from the cache before the superclass removes the fragment, so a lookup never
            // finds one that is being torn down.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

    }


}
