/*
 * Keeps a user's favourite wallpapers as a JSON array of strings under one preferences key, where
 * each entry is an id optionally followed by "|t" or "|f". It also provides static helpers for
 * file and content copying, image and video URL building, intent launching, native ad binding and
 * starting a GIF live wallpaper. The favourites editors each read the whole array from the
 * "Favorites" file, rebuild or change it, and commit it back synchronously. The readers
 * parseItems, loadItems, filterItems and hasMixedFlags work on whatever SharedPreferences the
 * caller passes. Checked exceptions from I/O are rethrown unchecked through sneakyThrow.
 */
package com.qualano.alessio.topwallpapers.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.qualano.alessio.topwallpapers.GalleryActivity;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.service.GIFWallpaperService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WallpaperHelper {
    private static final String PREFS_NAME = "WALLOOP_WALLPAPERS_PREFS";
    private static final String GIF_ID_KEY = "GIF_ID";
    private static final String GIF_SPEED_KEY = "GIF_SPEED";
    private static final String FAVORITES_KEY = "Favorites_key";
    private static final String INTERVAL_LOOP_KEY = "INTERVAL_LOOP_KEY";
    /**
     * Request code passed to startActivityForResult in setGifWallpaper, so the caller can match
     * the live wallpaper picker's result.
     */
    public static final int REQUEST_GIF_WALLPAPER = 553;

    /**
     * Base64-decodes the input, then XORs each byte with a key byte and builds the string with the
     * platform default charset.
     */
    public static String decodeXor(String encoded, String key) {
        byte[] encBytes = Base64.decode(encoded, Base64.DEFAULT);
        int length = encBytes.length;
        byte[] keyBytes = key.getBytes();

        // The modulo divisor is one less than the key's byte length, so the key index cycles over
        // all but the last key byte; with a 5-byte key, indexes 0,1,2,3 repeat. A key of zero or
        // one byte makes the divisor zero and throws ArithmeticException.
        int keyLength = keyBytes.length - 1;
        byte[] decBytes = new byte[length];
        for (int i = 0; i < length; i++) {
            byte encByte = encBytes[i];
            byte keyByte = keyBytes[i % keyLength];
            byte encDecByte = (byte) ((int) encByte ^ (int) keyByte);
            decBytes[i] = encDecByte;
        }
        String retorno = new String(decBytes);

        return retorno;
    }

    /**
     * Keeps only the entries from loadItems whose animated flag equals the requested one, in
     * stored order; with no stored favourites the result is an empty list.
     */
    public static List<WallpaperItem> filterItems(SharedPreferences sp, boolean animated) {
        List<WallpaperItem> items = WallpaperHelper.loadItems(sp);
        List<WallpaperItem> filteredItems = new ArrayList<WallpaperItem>();
        for (WallpaperItem wi : items) {
            if (animated) {
                if (wi.isAnimated()) {
                    filteredItems.add(wi);
                }
            } else {
                if (!wi.isAnimated()) {
                    filteredItems.add(wi);
                }
            }
        }
        return filteredItems;
    }

    /**
     * Returns only the parsed items whose isLocked() is true, and an empty list when parseItems
     * yields null.
     */
    public static List<WallpaperItem> loadItems(SharedPreferences prefs) {
        WallpaperItem[] all = WallpaperHelper.parseItems(prefs);
        List<WallpaperItem> lockedItems = new ArrayList<WallpaperItem>();
        if (all == null) return lockedItems;
        for (WallpaperItem item : all) {
            if (item.isLocked()) {
                lockedItems.add(item);
            }
        }
        return lockedItems;
    }

    /**
     * Stops scanning as soon as both an animated and a non-animated item have been seen among the
     * loadItems results; an empty or single-kind list returns false.
     */
    public static boolean hasMixedFlags(SharedPreferences prefs) {
        boolean hasAnimated = false, hasStatic = false;
        for (WallpaperItem item : loadItems(prefs)) {
            if (item.isAnimated()) {
                hasAnimated = true;
            } else {
                hasStatic = true;
            }
            if (hasAnimated && hasStatic) return true;
        }
        return false;
    }

    /**
     * Returns null when the key is missing, empty or not valid JSON, otherwise one WallpaperItem
     * per array slot. Each item is built from the text before the first "|".
     */
    public static WallpaperItem[] parseItems(SharedPreferences prefs) {
        String raw = prefs.getString(FAVORITES_KEY, null);
        if (raw == null || raw.equals("")) return null;
        try {
            JSONArray array = new JSONArray(raw);
            WallpaperItem[] items = new WallpaperItem[array.length()];
            for (int i = 0; i < array.length(); i++) {
                try {
                    String element = array.getString(i);
                    String[] parts = element.split("\\|");
                    items[i] = new WallpaperItem(parts[0]);
                    if (parts.length > 1) {
                        // Only an explicit "f" flag changes the item; "t" or no flag leaves
                        // whatever locked state the WallpaperItem constructor set.
                        if (parts[1].equals("f")) {
                            items[i].setLocked(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends without checking for an existing entry, so adding the same id twice stores it twice;
     * isFavorite, removeFavorite and setFavoriteFlag match every copy.
     */
    public static void addFavorite(Activity c, String id) {
        SharedPreferences prefs = c.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        String json = prefs.getString(FAVORITES_KEY, null);

        JSONArray array = null;
        if (json == null || json.equals("")) {
            array = new JSONArray();
        } else {
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        array.put(id);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(FAVORITES_KEY, array.toString());
        // commit writes synchronously, so the new array is on disk before the method returns.
        prefsEditor.commit();
    }

    /**
     * Keeps order. Every element that is toReplace, with or without its flag, is replaced whole,
     * so "12" matches "12" and "12|f" but not "123".
     */
    private static JSONArray replaceMatching(JSONArray array, String toReplace,
                                             String replacement) throws JSONException {
        JSONArray result = new JSONArray();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            String iValue = array.getString(i);
            if (!isEntryOf(iValue, toReplace)) {
                result.put(iValue);
            } else {
                result.put(replacement);
            }
        }
        return result;
    }

    /**
     * Rewrites every entry of id to "id|t" or "id|f". For example ["12","12|f","123"] with id "12"
     * and lockedFlag true becomes ["12|t","12|t","123"]. When nothing is stored, nothing is
     * written.
     */
    public static void setFavoriteFlag(Context c, String id, boolean lockedFlag) {
        SharedPreferences prefs = c.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        String json = prefs.getString(FAVORITES_KEY, null);

        JSONArray array = null;
        if (json == null || json.equals("")) {
        } else {
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                array = replaceMatching(array, id, id + (lockedFlag ? "|t" : "|f"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(FAVORITES_KEY, array.toString());
            prefsEditor.commit();
        }
    }

    /**
     * Every element that is id, with or without its flag, is dropped.
     */
    public static void removeFavorite(Activity a, String id) {
        SharedPreferences prefs = a.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        String json = prefs.getString(FAVORITES_KEY, null);

        JSONArray array = null;
        if (json == null || json.equals("")) {
        } else {
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Iterate json to remove the tag corresponding to id
            try {
                array = removeMatching(array, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(FAVORITES_KEY, array.toString());
            prefsEditor.commit();
        }
    }

    /**
     * True if any stored element is id, whatever flag follows it.
     */
    public static boolean isFavorite(Activity a, String id) {
        SharedPreferences prefs = a.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        String json = prefs.getString(FAVORITES_KEY, null);

        JSONArray array = null;
        if (json == null || json.equals("")) {
        } else {
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Iterate json to find the tag corresponding to id
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (isEntryOf((String) array.get(i), id)) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * A stored entry is the id alone or the id with its "|t" or "|f" flag.
     */
    private static boolean isEntryOf(String entry, String id) {
        // The "|" suffix check keeps prefixes from matching: id "12" matches "12|t" but not "123".
        return entry.equals(id) || entry.startsWith(id + "|");
    }

    /**
     * Builds a new array rather than removing in place, so the indexes of the remaining entries
     * close up in their original order.
     */
    private static JSONArray removeMatching(JSONArray array, String toRemove) throws JSONException {
        JSONArray result = new JSONArray();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            String iValue = array.getString(i);
            if (!isEntryOf(iValue, toRemove)) {
                result.put(iValue);
            }
        }
        return result;
    }

    /**
     * Swaps the raw entries, flags included, at two positions. The first value is saved before its
     * slot is overwritten. An out-of-range index makes JSONArray.get throw JSONException, which is
     * logged, and the unchanged array is still committed.
     */
    public static void swapFavorites(SharedPreferences prefs, int i1, int i2) {
        JSONArray array = null;
        String json = prefs.getString(FAVORITES_KEY, null);
        if (json == null || json.equals("")) {
        } else {
            try {
                array = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String o1 = (String) array.get(i1);
                array.put(i1, array.get(i2));
                array.put(i2, o1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(FAVORITES_KEY, array.toString());
            prefsEditor.commit();
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks, decoding each chunk with the default charset, and
     * returns null on any IOException, including a missing file.
     */
    public static String readFileText(File f) {

        StringBuffer fileData = new StringBuffer();
        try (FileInputStream fIn = new FileInputStream(f)) {
            int c;
            byte[] buffer = new byte[1024];
            while ((c = fIn.read(buffer)) != -1) {
                fileData.append(new String(buffer, 0, c));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileData.toString();
    }

    /**
     * Same reading loop as readFileText: the file is read in 1024-byte chunks and null is returned
     * on IOException.
     */
    public static String readFileContent(File f) {
        StringBuffer fileData = new StringBuffer();
        try (FileInputStream fIn = new FileInputStream(f)) {
            int c;
            byte[] buffer = new byte[1024];
            while ((c = fIn.read(buffer)) != -1) {
                fileData.append(new String(buffer, 0, c));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileData.toString();
    }

    /**
     * Opens src and hands the stream to copyStream, which closes it.
     */
    public static void copyFile(final File src, File dst) throws IOException {
        try {
            WallpaperHelper.copyStream(new FileInputStream(src), dst);
        } catch (IOException e) {
            // Rethrows the IOException through sneakyThrow; the throws clause lets callers catch it.
            throw sneakyThrow(e);
        }
    }

    /**
     * From Android Q the content resolver opens the Uri directly. Older versions look up the file
     * path through the media DATA column and open that file, throwing FileNotFoundException when
     * no path is found.
     */
    public static void copyUriToFile(Uri src, File dst, Context c) throws IOException {
        try {
            InputStream is;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                is = c.getContentResolver().openInputStream(src);
            } else {
                String path = getDataPath(c.getContentResolver(), src);
                if (path == null) {
                    throw new FileNotFoundException(src.toString());
                }
                File file = new File(path);
                is = new FileInputStream(file);
            }
            WallpaperHelper.copyStream(is, dst);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Takes ownership of input: it is closed in the outer finally even when opening or writing the
     * output fails. The output is closed first. The loop ends when read returns zero or -1. An
     * existing file at f is overwritten.
     */
    public static void copyStream(final InputStream input, File f) {
        try {
            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    byte[] buffer = new byte[1024];
                    for (int length = 0; (length = input.read(buffer)) > 0; ) {
                        os.write(buffer, 0, length);
                    }
                } finally {
                    os.close();
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. The cursor is
     * closed on the normal path.
     */
    public static String getDataPath(ContentResolver cr, Uri uri) {
        String path = null;
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * One-shot boolean flags in the "my_prefs" file; a flag reads false until markPreferenceSet
     * stores true for it.
     */
    public static boolean isPreferenceSet(Context c, String pref) {
        SharedPreferences pr = c.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        return pr.getBoolean(pref, false);
    }

    public static void markPreferenceSet(Context c, String pref) {
        SharedPreferences.Editor editor = c.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean(pref, true);
        editor.commit();
    }

    /**
     * One third-ish of the screen height, truncated: 1920 pixels / 3.2 gives 600.
     */
    public static int getPortraitItemHeight(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) ((double) metrics.heightPixels / 3.2);
    }

    /**
     * The image host, "https://i.imgur.com/" unless the system property topwallpapers.imageHost
     * names another (the local content server, for the start command and the tests).
     */
    private static String imageHost() {
        return System.getProperty("topwallpapers.imageHost", "https://i.imgur.com/");
    }

    /**
     * Inserts "l" before every dot, not just the extension: "abc.jpg" gives "abcl.jpg", and
     * "a.b.png" gives "al.bl.png".
     */
    public static String buildImgurThumbUrl(String orig) {
        return imageHost() + (orig.replace(".", "l."));
    }

    public static String buildImgurUrl(String orig) {
        return imageHost() + orig;
    }

    /**
     * Swaps the known image extensions for ".mp4" anywhere in the full URL, host included:
     * "abc.gif" becomes the host followed by "abc.mp4". ".jpeg" is unaffected by the ".jpg"
     * replacement since it does not contain that text.
     */
    public static String toVideoUrl(String orig) {
        String videoUrl = buildImgurUrl(orig);

        videoUrl = videoUrl.replace(".jpg", ".mp4");
        videoUrl = videoUrl.replace(".png", ".mp4");
        videoUrl = videoUrl.replace(".jpeg", ".mp4");
        videoUrl = videoUrl.replace(".gif", ".mp4");
        return videoUrl;
    }

    public static void openProAppStore(final Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.loopwallpapers.pro"));
        // The new-task flag lets this start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    public static void openWallpaper3dProStore(final Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.depthwallpapers.pro"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * For count 3 gives [0, 1, 2]; the list is fixed-size from Arrays.asList, and a negative count
     * throws NegativeArraySizeException.
     */
    public static List<Integer> indexList(int count) {
        Integer[] array = new Integer[count];
        for (int i = 0; i < count; i++) {
            array[i] = i;
        }

        return Arrays.asList(array);
    }

    public static String loadFavoritesRaw(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        // Returns "" rather than null when nothing is stored.
        return prefs.getString(FAVORITES_KEY, "");
    }

    /**
     * Stores the string verbatim with no JSON check, replacing the whole favourites array.
     */
    public static void saveFavorites(Context context, String json) {
        SharedPreferences prefs = context.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FAVORITES_KEY, json);
        editor.commit();
    }

    public static long getLoopInterval(SharedPreferences sharedPrefs) {
        // Defaults to one hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        return sharedPrefs.getLong(INTERVAL_LOOP_KEY, 60 * 60 * 1000L);
    }

    public static void saveLoopInterval(SharedPreferences sharedPrefs, long interval) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(INTERVAL_LOOP_KEY, interval);
        editor.commit();
    }

    /**
     * Unlike the store openers, this and the two site openers below set no new-task flag on the
     * intent.
     */
    public static void openWebsite(final Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.wallpaper-app.example/"));
        c.startActivity(intent);
    }

    public static void openContactSite(final Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://contact.wallpaper-app.example/"));
        c.startActivity(intent);
    }

    public static void openInfoSite(final Context c) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://info.wallpaper-app.example/"));
        c.startActivity(intent);
    }

    public static void startGalleryActivity(Context c, int catIndex) {
        Intent i = new Intent(c, GalleryActivity.class);
        // The gallery receives the category index under this extra name.
        i.putExtra("com.example.topwallpapers.CAT_INDEX", catIndex);
        c.startActivity(i);
    }

    /**
     * Fills each asset view of the ad from the ad's fields. Missing icon, rating or advertiser
     * hide their views as INVISIBLE, keeping their space, while missing price or store use GONE,
     * which frees it.
     */
    public static void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registered last, after every asset view has been filled.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Saves the GIF source and speed under PREFS_NAME, then opens the system live wallpaper picker
     * preselecting GIFWallpaperService. The result arrives in the activity's onActivityResult with
     * REQUEST_GIF_WALLPAPER.
     */
    public static void setGifWallpaper(AppCompatActivity activity, String url, float gifSpeed) {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(GIF_ID_KEY, url)
                .putFloat(GIF_SPEED_KEY, gifSpeed)
                .apply();

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(activity, GIFWallpaperService.class));
        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
        activity.startActivityForResult(intent, REQUEST_GIF_WALLPAPER);
    }

    // Rethrows a checked exception without declaring it on the caller
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler treats the path as ending.
        throw (T) thrown;
    }
}
