/*
 * Holds one static MediaPlayer that plays a content Uri muted and looping onto a given Surface.
 * play releases any previous player first, configures a new one, applies the speed on API 23 and
 * later, and starts playback once asynchronous preparation finishes. release stops, resets and
 * frees the player and clears the field, so the next play starts fresh.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class UriVideoPlayer {
    private static MediaPlayer player;

    private static final String TAG = "UriVideoPlayer";

    public static void release() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.stop();
        }
        player.reset();
        player.release();
        player = null;
    }

    public static void play(Context ctx, Uri videoUri, Surface surface, float speed) {
        if (player != null) {
            release();
        }

        player = new MediaPlayer();
        player.setVolume(0, 0);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts through the static field, which by then refers to the player that was
                // just prepared unless play or release ran again in between.
                player.start();
            }
        });

        try {
            player.setDataSource(ctx, videoUri);
        } catch (IOException e) {
            Log.e(TAG, "Error while setting data source in media player: " + videoUri.getPath());
            e.printStackTrace();
            // The new player stays in the field unprepared, and a later release or play frees it.
            return;
        }
        player.setSurface(surface);
        player.setLooping(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Speed is applied before preparation; below API 23 playback runs at normal speed.
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }

        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            //Ignored
        }
    }
}
