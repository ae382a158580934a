/*
 * Keeps a static list of categories parsed from the downloaded JSON, plus a shared cache of native
 * ads shown between grid items. fetchCategories resets the list and runs JsonDownloader. On
 * success it parses the file into categories, each holding its items and a reorderable display
 * order; on failure it shows the given dialog. Below position 800, every 16th grid slot is an ad,
 * and the position helpers convert between grid slots and item indexes.
 */
package com.qualano.alessio.topwallpapers.model;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.qualano.alessio.topwallpapers.download.JsonDownloader;
import com.toplive.wallpaper3dpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperCategory {

  public enum CategoryType {
    STD, RATE, GIF, UNKNOWN, VIDEO_FROM_GALLERY, FAVORITES
  }

  private static List<WallpaperCategory> categories = new ArrayList<>();
  private static List<UnifiedNativeAd> adCache = new ArrayList<>();
  private static long adLoadedTime = -1L;

  public static void clearAds() {
    adCache.clear();
  }

  public static List<WallpaperCategory> getCategories() {
    return categories;
  }

  /**
   * Returns null for a negative index or one past the end instead of throwing.
   */
  public static WallpaperCategory getCategory(int categoryIndex) {
    if (categories == null ||
        categoryIndex < 0 ||
        categories.size() < categoryIndex + 1)
      return null;
    return categories.get(categoryIndex);
  }

  // Below position 800 every 16th slot holds an ad; past that a fixed 50 ads are accounted for.
  public static int toItemIndex(int position) {
    if (position >= 800)
      return position - 50;
    // Position 20 gives withAds 21 and one ad, so item 19; position 15 is itself the ad slot.
    int withAds = position + 1;
    int numAds = withAds / 16;
    return position - numAds;
  }

  public static boolean isContentPosition(int categoryItemPosition) {
    // Position 15 gives 16 % 16 == 0, so it is an ad; position 0 and positions from 800 on are
    // always content.
    return categoryItemPosition == 0 ||
        categoryItemPosition >= 800 ||
        (categoryItemPosition + 1) % 16 != 0;
  }

  public static void addAd(UnifiedNativeAd ad) {
    adCache.add(ad);
    adLoadedTime = System.currentTimeMillis();
  }

  public static boolean isAdCacheStale() {
    // The cache counts as stale before any ad is added, or when the newest ad is more than one
    // hour old.
    return adLoadedTime < 0L || System.currentTimeMillis() - adLoadedTime > 60 * 60 * 1000;
  }

  public UnifiedNativeAd getAdAt(int idx) {
    if (adCache == null || adCache.isEmpty())
      return null;
    // Indexes wrap around the cache, so with 3 ads index 4 returns ad 1.
    return adCache.get(idx % adCache.size());
  }

  private final String title;
  private final String icon;

  /**
   * Maps a display position to an index into items; shuffling it reorders the display without
   * moving items.
   */
  private final List<Integer> order;
  private final WallpaperItem[] items;
  private int position;

  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public boolean isGif() {
    return type == CategoryType.GIF;
  }

  public boolean isRate() {
    return type == CategoryType.RATE;
  }

  public boolean isYourVideos() {
    return title.equals("YOUR VIDEOS");
  }

  private CategoryType type;

  private int keys;

  public String getIcon() {
    return icon;
  }

  public String getTitle() {
    return title;
  }

  public WallpaperCategory(String title, WallpaperItem[] items, String icon, CategoryType type, int keys) {
    this.title = title;
    this.items = items;
    this.icon = icon;

    this.type = type;
    this.order = WallpaperHelper.indexList(items.length);

    this.keys = keys;
  }

  public int getItemCount() {
    return items.length;
  }

  public int getKeys() {
    return keys;
  }

  public UnifiedNativeAd getAdForSlot(int slot) {
    // Slot 15 gives 16 printed slots and one ad, so adSlot 0; slot 31 gives adSlot 1.
    int printedSlots = slot + 1;
    int numOfAds = printedSlots / 16;
    int adSlot = numOfAds - 1;
    if (adCache == null || adCache.isEmpty())
      return null;
    return adCache.get(adSlot % adCache.size());
  }

  public WallpaperItem getItem(Integer position) {
    return items[order.get(position)];
  }

  public int getDisplayCount() {
    // One ad per 15 items, capped at 50: 100 items give 6 ads, so 106 slots.
    int numOfAds = Math.min(getItemCount() / 15, 50);
    return getItemCount() + numOfAds;
  }

  public String getItemTitle(Integer position) {
    return getItem(position).getPath();
  }

  public void shuffleOrder() {
    Collections.shuffle(order);
  }

  /**
   * Type strings map to enum values, and any unrecognised string becomes UNKNOWN; keys defaults to
   * 1 when absent. A JSONException stops parsing, and categories already added stay in the list.
   */
  private static void loadCategories(Context context) {
    File file = JsonDownloader.getDataFile(context);
    String jsonAsString  = WallpaperHelper.readFileContent(file);

    JSONArray jsonCategories = null;
    try {
      jsonCategories = new JSONArray(jsonAsString);

      for (int i = 0; i < jsonCategories.length(); i++) {
        JSONObject thisCategory = jsonCategories.getJSONObject(i);

        String title = thisCategory.getString("title");
        String icon = thisCategory.getString("icon");
        String typeAsString = thisCategory.getString("type");

        CategoryType type;
        if (typeAsString.equals("static"))
          type =  CategoryType.STD;
        else if (typeAsString.equals("live"))
          type = CategoryType.GIF;
        else if (typeAsString.equals("rate"))
          type = CategoryType.RATE;
        else if (typeAsString.equals("video_from_gallery"))
          type = CategoryType.VIDEO_FROM_GALLERY;
        else type = CategoryType.UNKNOWN;

        int keys = 1;
        if (thisCategory.has("keys"))
          keys = thisCategory.getInt("keys");

        JSONArray jsonItems = thisCategory.getJSONArray("items");

        WallpaperItem[] items = new WallpaperItem[jsonItems.length()];

        // The category holds the same array object that the loop below fills, so it sees the items
        // once they are assigned.
        WallpaperCategory category = new WallpaperCategory(title, items, icon, type, keys);
        category.setPosition(i);

        categories.add(category);

        for (int j = 0; j < jsonItems.length(); j++) {
          String path = jsonItems.getString(j);
          WallpaperItem item = new WallpaperItem(path);
          item.setCategory(category);
          items[j] = item;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public interface CategoryListener {
    void onFinished();
    void onProgress(Integer progress);
  }

  public static void fetchCategories(final Context context, final AlertDialog.Builder builder, final CategoryListener listener) {
    String serverUrl =  context.getString(R.string.categories_url);
    // Replacing the list first means getCategories returns an empty list until the new data is
    // parsed.
    categories = new ArrayList<>();
    JsonDownloader.JsonDownloadListener dListener = new JsonDownloader.JsonDownloadListener() {
      @Override
      public void onDone(boolean success) {
        // onFinished is called only after a successful parse of an existing file; otherwise the
        // dialog is shown and the listener hears nothing more.
        if (success && JsonDownloader.getDataFile(context).exists()) {
          loadCategories(context);
          listener.onFinished();
        }
        else builder.show();
      }

      @Override
      public void onProgress(Integer progress) {
        listener.onProgress(progress);
      }
    };
    new JsonDownloader(context, dListener).execute(serverUrl);
  }
}
