/*
 * Keeps a key balance in the private "KEYS" preferences file under "NUM_KEYS", and records
 * per-item unlocks in the same file, keyed by each item's path. spendKeys and addKeys read the
 * current balance, write the new one and pass it to the registered listener, if one is set.
 * spendKeys refuses without writing anything when the amount is larger than the balance. isLocked
 * treats animated items as locked for non-premium users until unlockItem stores false under their
 * path.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;

public class KeyManager {
  private Context context;
  /**
   * Optional observer; when null, balance changes are saved without any notification.
   */
  private KeyCountListener listener;

  public KeyManager(Context context) {
    this.context = context;
  }

  private void saveKeyCount(int newKeysCount) {
    context.getSharedPreferences("KEYS", Context.MODE_PRIVATE)
            .edit()
            .putInt("NUM_KEYS", newKeysCount)
            .apply();
  }

  public void setKeyCountListener(KeyCountListener listener) {
    this.listener = listener;
  }

  /**
   * @return true if the requested keys can be spent
   */
  public boolean spendKeys(int amount) {
    int oldKeysCount = getKeyCount();

    // With a balance of 5, spending 6 returns false and the stored balance stays 5, while spending
    // 5 leaves 0.
    if (amount > oldKeysCount) {
      return false;
    }

    int newKeysCount = oldKeysCount - amount;

    saveKeyCount(newKeysCount);

    if (listener != null)
      listener.onKeyCountChanged(newKeysCount);

    return true;
  }

  public int getKeyCount() {
    return context.getSharedPreferences("KEYS", Context.MODE_PRIVATE)
            .getInt("NUM_KEYS", 99);
  }

  public void addKeys(int amount) {
    int newKeysCount = getKeyCount() + amount;
    saveKeyCount(newKeysCount);

    if (listener != null)
      listener.onKeyCountChanged(newKeysCount);
  }

  public void unlockItem(WallpaperItem item) {
    SharedPreferences sharedPref = context.getSharedPreferences("KEYS", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    // Storing false under the path is what isLocked reads as unlocked; commit writes
    // synchronously, unlike the apply used for the balance.
    editor.putBoolean(item.getPath(), false);
    editor.commit();
  }

  public boolean isLocked(WallpaperItem item) {
    if (!PremiumUtils.isPremium() && item.isAnimated()) {
      SharedPreferences sharedPref = context.getSharedPreferences("KEYS", Context.MODE_PRIVATE);
      return sharedPref.getBoolean(item.getPath(), true);
    } else {
      return false;
    }

  }

  public boolean hasEnoughKeys(WallpaperCategory category) {
    return getKeyCount() >= category.getKeys();
  }

  public interface KeyCountListener {
    void onKeyCountChanged(int newKeyCount);
  }
}
