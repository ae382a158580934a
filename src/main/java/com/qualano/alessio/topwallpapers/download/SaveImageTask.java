package com.qualano.alessio.topwallpapers.download;

import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.io.File;
import java.io.IOException;

/**
 * Saves a wallpaper as a picture in the shared Pictures folder.
 */
public class SaveImageTask extends ImageTask {

    public interface SaveImageListener {
        void onStarted();

        void onProgress(Integer position);

        void onFinished();
    }

    private final SaveImageListener listener;

    public SaveImageTask(AppCompatActivity activity, SaveImageListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void execute(String imageId) {
        listener.onStarted();
        super.execute(imageId);
    }

    @Override
    public void onProgress(Integer progress) {
        listener.onProgress(progress);
    }

    @Override
    protected void onImageReady(File file) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, file.getName());
        WallpaperHelper.copyFile(file, picture);
        MediaScannerConnection.scanFile(activity, new String[]{picture.getPath()}, null, null);
        toast(R.string.image_saved);
        listener.onFinished();
    }
}
