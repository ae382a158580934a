package com.qualano.alessio.topwallpapers.service;

import android.content.SharedPreferences;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.qualano.alessio.topwallpapers.UriVideoPlayer;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;

/**
 * Live wallpaper that plays the chosen GIF file through the shared UriVideoPlayer, starting when
 * shown and releasing when hidden or destroyed.
 */
public class GIFWallpaperService extends WallpaperService {

    private GifEngine engine;

    @Override
    public Engine onCreateEngine() {
        engine = new GifEngine();
        return engine;
    }

    /**
     * Also listens for preference changes so a new speed is used on the next play.
     */
    class GifEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private SurfaceHolder surfaceHolder;
        private float gifSpeed;

        public GifEngine() {
            SharedPreferences preferences = getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", MODE_PRIVATE);
            // Speed defaults to 1 when no GIF_SPEED has been saved.
            gifSpeed = preferences.getFloat("GIF_SPEED", 1);
            preferences.registerOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                playGif();
            } else {
                stopGif();
            }
        }

        private void playGif() {
            // Nothing plays until onSurfaceCreated has stored the holder.
            if (surfaceHolder != null) {
                // isPreview() is passed on, so PremiumUtils can return a different file for the
                // preview than for the set wallpaper.
                Uri uri = Uri.fromFile(PremiumUtils.getWallpaperFile(getApplicationContext(), isPreview()));
                UriVideoPlayer.play(getApplicationContext(), uri, surfaceHolder.getSurface(), gifSpeed);
            }
        }

        private void stopGif() {
            UriVideoPlayer.release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopGif();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the stored speed changes here; it takes effect on the next playGif call.
            if (key != null && (key.equals("GIF_ID") || key.equals("GIF_SPEED"))) {
                gifSpeed = sharedPreferences.getFloat("GIF_SPEED", 1);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            SharedPreferences preferences = getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", MODE_PRIVATE);
            // Matches the registration made in the constructor.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }
}
