package com.qualano.alessio.topwallpapers.download;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.toplive.wallpaper3dpro.R;

import java.io.File;

/**
 * Shares a wallpaper's image through the system chooser.
 */
public class ShareImageTask extends ImageTask {

    public ShareImageTask(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected void onImageReady(File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
    }
}
