package com.qualano.alessio.topwallpapers.download;

import android.app.WallpaperManager;

import androidx.appcompat.app.AppCompatActivity;

import com.toplive.wallpaper3dpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sets a wallpaper as the home screen's wallpaper.
 */
public class SetWallpaperTask extends ImageTask {

    public SetWallpaperTask(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected void onImageReady(File file) throws IOException {
        try (InputStream image = new FileInputStream(file)) {
            WallpaperManager.getInstance(activity).setStream(image);
        }
        toast(R.string.wallpaper_set);
    }
}
