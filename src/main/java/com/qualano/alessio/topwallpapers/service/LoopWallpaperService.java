package com.qualano.alessio.topwallpapers.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.qualano.alessio.topwallpapers.UriVideoPlayer;
import com.qualano.alessio.topwallpapers.LoopStorage;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;

import java.io.File;

/**
 * Live wallpaper that cycles through the loops in LoopStorage, one per interval; mp4 and gif files
 * go to UriVideoPlayer, other files are drawn as bitmaps.
 */
public class LoopWallpaperService extends WallpaperService {

    private LoopEngine engine;

    @Override
    public Engine onCreateEngine() {
        engine = new LoopEngine();
        return engine;
    }

    class LoopEngine extends WallpaperService.Engine {
        private final Handler handler = new Handler();
        private int currentIndex = 0;

        /**
         * Posted once from the constructor, then reposts itself every interval while at least one
         * loop exists.
         */
        private final Runnable cycleRunnable = new Runnable() {
            @Override
            public void run() {
                // The index still advances while hidden, so the wallpaper moves on even when not
                // shown.
                if (isVisible()) {
                    showCurrentWallpaper();
                }

                int count = LoopStorage.countLoops(LoopWallpaperService.this.getApplicationContext());

                // With no loops the cycle ends and is not rescheduled.
                if (count == 0) {
                    return;
                }

                // advance to the next loop and schedule the next switch
                currentIndex = (currentIndex + 1) % count;
                // With 3 loops the index runs 0, 1, 2, 0, ...
                handler.postDelayed(cycleRunnable, getInterval());
            }
        };

        private final long interval;

        public LoopEngine() {
            // The interval is read once, so a changed setting only applies to a new engine.
            interval = WallpaperHelper.getLoopInterval(getSharedPreferences("Favorites", MODE_PRIVATE));
            handler.post(cycleRunnable);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopPlayback();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the cycle; nothing in this engine posts it again.
            handler.removeCallbacks(cycleRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                showCurrentWallpaper();
            } else {
                stopPlayback();
            }
        }

        private long getInterval() {
            return interval;
        }

        private void stopPlayback() {
            UriVideoPlayer.release();
        }

        private void showCurrentWallpaper() {
            File file = LoopStorage.getLoopFile(getApplicationContext(), currentIndex);

            if (file == null) {
                return;
            }

            String fileName = file.getName();

            // Only the name suffix decides; any other file is decoded as an image.
            if (fileName.endsWith("mp4") || fileName.endsWith("gif")) {
                playVideo(file);
            } else {
                stopPlayback();
                drawBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }

        private void drawBitmap(Bitmap bitmap) {
            // A file that can't be decoded leaves the frame as it was.
            if (bitmap == null) {
                return;
            }
            Canvas canvas = null;
            SurfaceHolder holder = getSurfaceHolder();

            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // Each axis is scaled on its own to fill the canvas, so the aspect ratio is
                    // not kept; a 540x960 bitmap on a 1080x1920 canvas is scaled 2 x 2.
                    canvas.scale((float) canvas.getWidth() / bitmap.getWidth(), (float) canvas.getHeight() / bitmap.getHeight());
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            } finally {
                // Unlock only when a canvas was obtained; posting hands the frame to the surface.
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
        }

        private void playVideo(File file) {
            // Skips playback when the surface is missing or not yet valid.
            if (getSurfaceHolder() != null && getSurfaceHolder().getSurface() != null && getSurfaceHolder().getSurface().isValid()) {
                Uri uri = Uri.fromFile(file);
                // Loops always play at speed 1.
                UriVideoPlayer.play(getApplicationContext(), uri, getSurfaceHolder().getSurface(), 1);
            }
        }
    }
}
