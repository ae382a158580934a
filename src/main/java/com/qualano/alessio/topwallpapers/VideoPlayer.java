/*
 * Streams a video URL through one static MediaPlayer, muted and looping onto a given Surface, and
 * remembers which URL it is playing. play returns early when that same URL is already playing;
 * otherwise it releases the old player, records the URL, builds and configures a new one and
 * prepares it asynchronously. The listener gets onPrepared just before playback starts, plus
 * buffering percentages. setSpeed acts on the live player, so play must have created one first.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

public class VideoPlayer {
    private static String currentUrl;
    private static MediaPlayer player;

    public static void release() {
        if (player == null) {
            return;
        }

        // Clearing the URL keeps play's early-return check from matching a player that no longer
        // exists.
        currentUrl = null;
        player.stop();
        player.reset();
        player.release();
        player = null;
    }

    public static void play(Context ctx, String mediaUrl, Surface surface, final PlaybackListener listener) {
        // Every condition is needed: after a failed setDataSource the URL is still recorded but
        // the player is null, so the next play retries instead of returning.
        if (currentUrl != null
                && currentUrl.equals(mediaUrl)
                && player != null
                && player.isPlaying()) {
            //Non rilanciare player gia in esecuzione
            return;
        }

        // Does nothing when no player exists, such as on the first call.
        release();

        currentUrl = mediaUrl;

        player = new MediaPlayer();
        player.setVolume(0, 0);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared();
                }
                player.start();
            }
        });

        try {
            player.setDataSource(mediaUrl);
        } catch (IOException e) {
            // The error is printed and the unusable player is freed, so nothing is prepared.
            e.printStackTrace();
            player.release();
            player = null;
            return;
        }
        player.setSurface(surface);
        player.setLooping(true);
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });

        player.prepareAsync();
    }

    public static void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Needs a non-null player; after release or a failed setDataSource the field is null.
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    public interface PlaybackListener {
        void onPrepared();

        void onBufferingUpdate(int percent);
    }
}
