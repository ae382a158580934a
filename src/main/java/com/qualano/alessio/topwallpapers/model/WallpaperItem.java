/*
 * Holds a wallpaper path, a locked flag and its owning category; the one-argument constructor
 * creates it locked.
 */
package com.qualano.alessio.topwallpapers.model;

public class WallpaperItem {
  private String path;
  private boolean locked;
  private WallpaperCategory category;

  public void setCategory(WallpaperCategory category) {
    this.category = category;
  }

  public boolean isLocked() {
    return locked;
  }

  public WallpaperItem(String path) {
    this(path, true);
  }

  public WallpaperItem(String path, boolean locked) {
    this.path = path;
    this.locked = locked;
  }

  /**
   * Without a category, the file extension decides; otherwise only a GIF-type category counts as
   * animated.
   */
  public boolean isAnimated() {
    if (category == null)
      return getPath().endsWith("gif") || getPath().endsWith("mp4");
    return category.isGif();
  }

  public String getPath() {
    return path;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }
}
