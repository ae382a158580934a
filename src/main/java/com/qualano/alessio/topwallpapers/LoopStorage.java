/*
 * Keeps downloaded loop files in a "loops" directory under the app's files directory.
 * downloadLoops collects each item's path, empties the directory, then hands the paths to
 * ImageBatchDownloader and forwards its progress and completion to the callback. getLoopFile picks
 * a file by wrapping a number around the directory listing, so any non-negative number maps onto
 * an existing file.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;

import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.download.ImageBatchDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoopStorage {
    public static void downloadLoops(Context caller, List<WallpaperItem> loopNames, final LoopDownloadCallback callback) {
        List<String> loopUrls = new ArrayList<>();

        for (WallpaperItem loopName : loopNames) {
            loopUrls.add(loopName.getPath());
        }

        // Old loops are deleted before the download starts, so they are gone even if the new
        // download fails.
        clearLoops(caller);

        new ImageBatchDownloader(caller, new ImageBatchDownloader.BatchListener() {
            @Override
            public void onDone(boolean success) {
                callback.onComplete(success);
            }

            @Override
            public void onProgress(int filesDone) {
                callback.onProgress(filesDone);
            }
        }).execute(loopUrls);
    }

    public static File getLoopsDir(Context caller) {
        File dir = new File(caller.getFilesDir(), "loops");
        if (!dir.exists()) {
            // Creating the directory here lets countLoops, clearLoops and getLoopFile list it on
            // first use.
            dir.mkdirs();
        }
        return dir;
    }

    public static int countLoops(Context caller) {
        return getLoopsDir(caller).list().length;
    }

    private static void clearLoops(Context caller) {
        File loopsDir = getLoopsDir(caller);
        String[] phoneLoopsFiles = loopsDir.list();
        int numFiles = phoneLoopsFiles.length;
        for (int i = 0; i < numFiles; i++) {
            File thisFile = new File(loopsDir, phoneLoopsFiles[i]);
            thisFile.delete();
        }
    }

    public static File getLoopFile(Context caller, int loopNumber) {
        File loopsDir = getLoopsDir(caller);
        String[] phoneLoopsFiles = loopsDir.list();
        int numFiles = phoneLoopsFiles.length;
        if (numFiles == 0) {
            return null;
        } else {
            // With 3 files and loopNumber 7, index 7 % 3 = 1 is returned, so numbers past the end
            // wrap to the start.
            int wantedFileId = loopNumber % numFiles;
            return new File(loopsDir, phoneLoopsFiles[wantedFileId]);
        }
    }

    interface LoopDownloadCallback {
        void onProgress(int filesDone);

        void onComplete(boolean success);
    }
}
