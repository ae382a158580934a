package com.qualano.alessio.topwallpapers.download;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.io.File;
import java.io.IOException;

/**
 * Downloads one full image from the image host into the cache, then hands the file to the task.
 */
abstract class ImageTask implements FileDownloader.DownloadListener {
    protected final AppCompatActivity activity;
    private File file;

    ImageTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void execute(String imageId) {
        file = new File(activity.getCacheDir(), imageId);
        new FileDownloader(activity, this, file).execute(WallpaperHelper.buildImgurUrl(imageId));
    }

    @Override
    public void onProgress(Integer progress) {
    }

    @Override
    public void onDone(boolean success) {
        try {
            if (!success || file.length() == 0) {
                throw new IOException("Download failed: " + file.getName());
            }
            onImageReady(file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.alert_error_download_body, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void onImageReady(File file) throws IOException;

    protected void toast(int stringId) {
        Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
    }
}
