package com.qualano.alessio.topwallpapers.util;

import android.content.Context;

import java.io.File;

/**
 * Premium state and the live wallpaper's video files. Premium is set only by a bought
 * "unlock_all", which the billing listeners report on every start.
 */
public class PremiumUtils {
    private static boolean premium;

    public static boolean isPremium() {
        return premium;
    }

    public static void unlockAll() {
        premium = true;
    }

    /**
     * Where a newly chosen video goes before the live wallpaper chooser opens.
     */
    public static File getLiveWallpaperFile(Context context) {
        return new File(context.getFilesDir(), "live_wallpaper.mp4");
    }

    /**
     * The preview plays the newly chosen video; the set wallpaper plays the copy made when the
     * chooser returned.
     */
    public static File getWallpaperFile(Context context, boolean isPreview) {
        if (isPreview) {
            return getLiveWallpaperFile(context);
        }
        return new File(context.getFilesDir(), "wallpaper.mp4");
    }
}
