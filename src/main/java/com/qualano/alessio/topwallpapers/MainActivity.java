/*
 * Runs the main screen: a one-column grid of categories, a looping loading video, a splash
 * interstitial, banner and native ads, billing, and the flow that turns a picked video into the
 * live wallpaper. Picking a video (request 422) stores its URI. The storage permission is then
 * checked, and if needed requested (request 513). After that, applyLiveWallpaper copies the video
 * and opens the system live wallpaper chooser (request 582). If the chooser returns OK, the live
 * file is copied to the wallpaper file and a toast and an interstitial are shown. The static
 * showSplash flag lets the splash run once per process, even when the activity is created again.
 */
package com.qualano.alessio.topwallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.qualano.alessio.topwallpapers.billing.BillingManager;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.service.GIFWallpaperService;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.qualano.alessio.topwallpapers.util.ToolbarActivity;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends ToolbarActivity {

  /**
   * Static, so it outlives this activity. The first splash timer sets it to false, and later
   * onCreate calls then hide the loading video at once.
   */
  private static boolean showSplash = true;
  private BillingManager billingManager;

  /**
   * Kept in a field so onRequestPermissionsResult can apply the video once the permission is
   * granted.
   */
  private Uri selectedUri;

  private CategoryAdapter adapter;

  private RecyclerView recyclerView;

  private GridLayoutManager layoutManager;

  /**
   * Public static so other screens can use the same interstitials. Each one loads a new ad after
   * it closes.
   */
  public static InterstitialAd splashInterstitial;

  public static InterstitialAd interstitialDisplay;

  private AdLoader adLoader;

  private VideoView loadingVideo;

  /**
   * Returns true only if write permission is already granted. Otherwise it asks for read and write
   * access, through a rationale dialog when the system says one should be shown, and returns
   * false. In that case the wallpaper is applied later from onRequestPermissionsResult with code
   * 513.
   */
  private boolean ensureStoragePermission() {
    Context context = getApplicationContext();
    if (ContextCompat.checkSelfPermission(context,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat
          .shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(
            context.getString(R.string.alert_request_permission_title));
        builder.setIcon(R.drawable.ic_info_black_24dp);
        builder.setMessage(
            context.getString(
                R.string.alert_request_gallery_permission_body));
        builder.setPositiveButton(android.R.string.yes,
            new DialogInterface.OnClickListener() {
              @Override
              @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
              public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(
                    MainActivity.this,
                    new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    513);
              }
            });
        builder.create()
            .show();
      } else {
        ActivityCompat.requestPermissions(
            this,
            new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE},
            513);
      }
      return false;
    }
    return true;
  }

  private void initAds() {
    MobileAds.initialize(
        this,
        getResources().getString(R.string.admob_app_id));

    adContainer = findViewById(R.id.ad_view_container);

    // Posting runs the banner load later on the UI thread, after the container is attached, not
    // during onCreate.
    adContainer.post(new Runnable() {
      @Override
      public void run() {
        loadBanner(R.string.grid_categories_banner_id);
      }
    });

    splashInterstitial = new InterstitialAd(this);
    splashInterstitial.setAdUnitId(getResources()
        .getString(R.string.admob_splash_screen_interstitial_id));
    splashInterstitial.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
      }

      @Override
      public void onAdOpened() {
      }

      // Closing the splash ad hides the loading video and loads the next splash ad.
      @Override
      public void onAdClosed() {
        if (loadingVideo != null
            && loadingVideo.getVisibility() == View.VISIBLE) {
          loadingVideo.setVisibility(View.GONE);
        }
        splashInterstitial.loadAd(new AdRequest.Builder().build());
      }

      @Override
      public void onAdLeftApplication() {
      }
    });
    splashInterstitial.loadAd(new AdRequest.Builder().build());

    interstitialDisplay = new InterstitialAd(this);
    interstitialDisplay.setAdUnitId(getResources()
        .getString(R.string.display_image_interstitial_id));
    interstitialDisplay.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
      }

      @Override
      public void onAdOpened() {
      }

      @Override
      public void onAdClosed() {
        // Loads a new ad right after each close, so interstitialDisplay.show() in onActivityResult
        // can show it next time.
        interstitialDisplay.loadAd(new AdRequest.Builder().build());
      }

      @Override
      public void onAdLeftApplication() {
      }
    });
    interstitialDisplay.loadAd(new AdRequest.Builder().build());
  }

  private void fetchCategories() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this);
    builder
        .setTitle(getString(R.string.error_title));
    builder
        .setMessage(getString(R.string.alert_error_download_body));
    builder.setPositiveButton(getString(android.R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            fetchCategories();
          }
        });
    builder.setNegativeButton(getString(R.string.quit),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            MainActivity.this.finish();
          }
        });
    // WallpaperCategory.fetchCategories shows the builder only when the fetch fails. Its OK button
    // calls this method again, which fetches again.
    WallpaperCategory.fetchCategories(getApplicationContext(),
        builder,
        new WallpaperCategory.CategoryListener() {
          @Override
          public void onFinished() {
            // The adapter copies the new list, so passing the same static list is fine.
            adapter.updateCategories(WallpaperCategory.getCategories());
            MainActivity.this.onCategoriesLoaded(WallpaperCategory.getCategories());

            // 2000 ms after the categories arrive, the splash ad is shown if it is loaded and
            // showSplash is still true. If no ad is loaded, the loading video is hidden instead.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (splashInterstitial.isLoaded()) {
                  if (showSplash) {
                    splashInterstitial.show();
                  }
                } else {
                  loadingVideo.setVisibility(View.GONE);
                }
                // Cleared whether or not an ad was shown, so the splash is not tried again.
                showSplash = false;
              }
            }, 2000L);
          }

          @Override
          public void onProgress(Integer number) {
          }
        });
  }

  private void loadNativeAds() {
    // Each loaded native ad is handed to WallpaperCategory.addAd. A failure is only logged.
    adLoader =
        new AdLoader.Builder(this,
            getString(R.string.admob_native_advanced_id))
            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
              @Override
              public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                WallpaperCategory.addAd(unifiedNativeAd);
              }
            })
            .withAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting"
                    + " to load another.");
              }
            }).build();

    // Asks for up to five native ads in one request.
    adLoader.loadAds(new AdRequest.Builder().build(), 5);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Code 422 comes from CategoryViewHolder.openVideoPicker. The null check on data covers a
    // cancelled picker, and resultCode is not checked here.
    if (requestCode == 422
        && data != null) {
      selectedUri = data.getData();

      if (selectedUri != null
          && ensureStoragePermission()) {
        applyLiveWallpaper(selectedUri);
      }
    } else if (requestCode == 582 && resultCode == RESULT_OK) {
      // Code 582 comes from applyLiveWallpaper, which opens the live wallpaper chooser.
      try {
        // Runs when the chooser set the wallpaper. On IOException only the stack trace is
        // printed, and neither the toast nor the interstitial is shown.
        WallpaperHelper.copyFile(PremiumUtils.getLiveWallpaperFile(getApplicationContext()),
            PremiumUtils.getWallpaperFile(getApplicationContext(), false));

        Toast.makeText(getApplicationContext(),
            getString(R.string.live_wallpaper_has_been_set),
            Toast.LENGTH_SHORT)
            .show();

        interstitialDisplay.show();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_main);
    super.onCreate(savedInstanceState);

    initAds();

    // The native ad cache is cleared and reloaded only when WallpaperCategory reports it as stale.
    if (WallpaperCategory.isAdCacheStale()) {
      WallpaperCategory.clearAds();
      loadNativeAds();
    }

    loadingVideo = findViewById(R.id.loading_screen);

    if (!showSplash) {
      loadingVideo.setVisibility(View.GONE);
      loadingVideo.stopPlayback();
    } else {
      loadingVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131689472"));
      // The loading video loops muted until the splash timer or the closing splash ad hides it.
      loadingVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          mp.setLooping(true);
          mp.setVolume(0, 0);
          mp.start();
        }
      });
    }

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    setToolbarTitle(toolbar, getString(R.string.app_name).toUpperCase());

    setupNavigation();

    recyclerView = findViewById(R.id.recyclerView);
    // A span count of 1 gives a single-column grid.
    layoutManager = new GridLayoutManager(getApplicationContext(), 1);
    recyclerView.setLayoutManager(layoutManager);

    // The categories are cached statically, so a recreated activity can show them without
    // fetching.
    List<WallpaperCategory> categories = WallpaperCategory.getCategories();
    adapter = new CategoryAdapter(this, categories);
    recyclerView.setAdapter(adapter);

    // Obtain the FirebaseAnalytics instance.
    FirebaseAnalytics.getInstance(this);

    // With no categories cached, fetchCategories starts the fetch. The splash timer then runs from
    // its onFinished instead of here.
    if (WallpaperCategory.getCategories().isEmpty()) {
      fetchCategories();
    } else if (showSplash) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (splashInterstitial.isLoaded()) {
            splashInterstitial.show();
          } else {
            loadingVideo.setVisibility(View.GONE);
          }
          showSplash = false;
        }
      }, 2000L);
    }

    // Subscribes this install to the "walloop" messaging topic.
    FirebaseMessaging.getInstance().subscribeToTopic("walloop");
    billingManager =
        new BillingManager(this, new PurchaseListener());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);

    // Opens GetMoreKeysActivity.
    getMoreKeysListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(),
            GetMoreKeysActivity.class);
        startActivity(intent);
      }
    };

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Releases the billing manager when the activity is destroyed.
    if (billingManager != null) {
      billingManager.dispose();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.action_favorite:
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivity(intent);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    // Pause the AdView.
    if (adView != null) {
      adView.pause();
    }

    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    // Code 513 matches ensureStoragePermission. grantResults[0] is the read permission, because
    // READ_EXTERNAL_STORAGE is first in the requested array.
    switch (requestCode) {
      case 513: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0]
            == PackageManager.PERMISSION_GRANTED) {
          // Uses the URI stored by onActivityResult before the permission request.
          applyLiveWallpaper(selectedUri);
        }
        return;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Billing is refreshed on resume only when getState() returns 0.
    if (billingManager != null
        && billingManager.getState() == 0) {
      billingManager.refresh();
    }

    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Copies the picked video into the live wallpaper file and resets the playback speed. It then
   * opens the system chooser with GIFWallpaperService already selected, using request code 582.
   */
  private void applyLiveWallpaper(Uri uri) {
    Context appContext = getApplicationContext();

    File liveWallpaperFile =
        PremiumUtils.getLiveWallpaperFile(appContext);
    try {
      WallpaperHelper.copyUriToFile(uri, liveWallpaperFile, getApplicationContext());
    } catch (IOException e) {
      // Without the video the chooser is not opened; the user is told instead.
      e.printStackTrace();
      Toast.makeText(appContext, R.string.alert_error_video_copy_body, Toast.LENGTH_SHORT).show();
      return;
    }

    // GIF_SPEED goes back to 1.0 for every newly applied video.
    appContext
        .getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", Context.MODE_PRIVATE)
        .edit()
        .putFloat("GIF_SPEED", 1.0F)
        .apply();

    // This runs only after the copy succeeded, so the service has a file to play.
    Intent intent =
        new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
        new ComponentName(appContext,
            GIFWallpaperService.class));
    startActivityForResult(intent, 582);
  }

  /**
   * Only the "unlock_all" SKU is acted on. It unlocks everything through PremiumUtils, and any
   * other purchase is ignored.
   */
  private class PurchaseListener
      implements BillingManager.BillingListener {
    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
      for (Purchase purchase : purchases) {
        switch (purchase.getSku()) {
          case "unlock_all":
            PremiumUtils.unlockAll();

            break;
        }
      }
    }

    @Override
    public void onPurchaseFailed(String sku, int errorCode) {

    }
  }
}
