package com.qualano.alessio.topwallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.qualano.alessio.topwallpapers.download.FileDownloader;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.io.File;
import java.io.IOException;

/**
 * The pager over a live category: the current item's video plays muted and looping on the
 * screen's surface. A locked item offers unlock for the category's keys; an unlocked one offers
 * to become the live wallpaper at the chosen speed, or a favorite.
 */
public class DisplayGifPagerActivity extends DisplayImagePagerActivity {

    private KeyManager keyManager;
    private SurfaceHolder surfaceHolder;
    private View unlockButton;
    private float speed = 1f;
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        keyManager = new KeyManager(this);

        SurfaceView surface = findViewById(R.id.video_surface);
        surface.setVisibility(View.VISIBLE);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                playCurrent();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                VideoPlayer.release();
            }
        });

        unlockButton = findViewById(R.id.unlock_btn);
        unlockButton.setOnClickListener(v -> unlock());
        // The set-as button of this screen sets the live wallpaper, not a still image.
        setAsButton.setOnClickListener(v -> setLiveWallpaper());

        SeekBar speedBar = findViewById(R.id.speed_bar);
        speedBar.setVisibility(View.VISIBLE);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 0 to 150 gives half to double speed; the middle, 50, is normal speed.
                speed = 0.5f + progress / 100f;
                if (prepared) {
                    VideoPlayer.setSpeed(speed);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ViewPager pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLockState();
                playCurrent();
            }
        });
        showLockState();
    }

    private WallpaperItem currentItem() {
        return section != null ? section.getItem(position) : new WallpaperItem(getCurrentImageUrl());
    }

    private void showLockState() {
        boolean locked = keyManager.isLocked(currentItem());
        unlockButton.setVisibility(locked && section != null ? View.VISIBLE : View.GONE);
        setAsButton.setVisibility(locked ? View.GONE : View.VISIBLE);
        favoriteButton.setVisibility(locked ? View.GONE : View.VISIBLE);
    }

    private void playCurrent() {
        if (surfaceHolder == null) {
            return;
        }
        prepared = false;
        VideoPlayer.play(this, WallpaperHelper.toVideoUrl(getCurrentImageUrl()), surfaceHolder.getSurface(),
                new VideoPlayer.PlaybackListener() {
                    @Override
                    public void onPrepared() {
                        prepared = true;
                        VideoPlayer.setSpeed(speed);
                    }

                    @Override
                    public void onBufferingUpdate(int percent) {
                    }
                });
    }

    private void unlock() {
        if (keyManager.hasEnoughKeys(section)) {
            keyManager.spendKeys(section.getKeys());
            keyManager.unlockItem(currentItem());
            showLockState();
        } else {
            startActivity(new Intent(this, GetMoreKeysActivity.class));
        }
    }

    /**
     * Downloads the video to the live wallpaper file, then opens the chooser; its return is request
     * code 553. An earlier video is removed first, so a failed download leaves no file.
     */
    private void setLiveWallpaper() {
        final File liveFile = PremiumUtils.getLiveWallpaperFile(getApplicationContext());
        final String id = getCurrentImageUrl();
        liveFile.delete();
        new FileDownloader(this, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(Integer progress) {
            }

            @Override
            public void onDone(boolean success) {
                if (success && liveFile.length() > 0) {
                    WallpaperHelper.setGifWallpaper(DisplayGifPagerActivity.this, id, speed);
                } else {
                    Toast.makeText(DisplayGifPagerActivity.this, R.string.alert_error_download_body,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, liveFile).execute(WallpaperHelper.toVideoUrl(id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WallpaperHelper.REQUEST_GIF_WALLPAPER && resultCode == RESULT_OK) {
            try {
                WallpaperHelper.copyFile(PremiumUtils.getLiveWallpaperFile(getApplicationContext()),
                        PremiumUtils.getWallpaperFile(getApplicationContext(), false));
                Toast.makeText(this, R.string.live_wallpaper_has_been_set, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
