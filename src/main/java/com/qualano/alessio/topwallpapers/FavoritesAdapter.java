/*
 * Lists the wallpapers saved in the "Favorites" SharedPreferences as a reorderable grid. The array
 * is parsed again from preferences on each load and after each move, so the stored order decides
 * row order. Each row shows an enabled or disabled icon from the item's locked flag. Tapping the
 * handle flips that flag and saves it. Tapping the image opens a full-screen display activity,
 * chosen from the file's extension.
 */
package com.qualano.alessio.topwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.toplive.wallpaper3dpro.R;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;

public class FavoritesAdapter
    extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {

  /**
   * Replaced, never edited in place. getItemCount treats null as empty.
   */
  private WallpaperItem[] favorites;

  private final Context context;

  public FavoritesAdapter(Context context) {
    this.context = context;

    // The constructor fills the array right away, so the first layout already has the saved
    // favourites.
    loadFavorites();
  }

  @Override
  public void onBindViewHolder(FavoritesViewHolder vh, int position) {
    WallpaperItem favorite = favorites[position];
    // A locked item shows the enabled icon and an unlocked one shows the disabled icon. The
    // handle's click listener uses the same mapping.
    if (favorite.isLocked()) {
      vh.getEnabledIcon().setImageResource(R.drawable.enabled_fav);
    } else {
      vh.getEnabledIcon()
          .setImageResource(R.drawable.disabled_fav);
    }
    vh.setFavorite(favorite);
    // Favourites always load the thumbnail URL, even for GIF or MP4 paths.
    String url =
        WallpaperHelper.buildImgurThumbUrl(favorite.getPath());
    Glide
        .with(context)
        .load(url)
        .into(vh.imageView);
  }

  /**
   * Public so callers can reload after the "Favorites" preferences change outside this adapter.
   * Every row is redrawn.
   */
  public void loadFavorites() {
    favorites =
        WallpaperHelper.parseItems(context.getSharedPreferences("Favorites",
            Context.MODE_PRIVATE));
    notifyDataSetChanged();
  }

  @Override
  public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.image_row_favorites_gallery_item,
            parent, false);

    // The layout params come from inflating with the parent. Only their height is changed, to the
    // helper's portrait item height. The cast means the context must be an Activity.
    ViewGroup.LayoutParams params = view.getLayoutParams();

    params.height =
        WallpaperHelper.getPortraitItemHeight((Activity) context);

    return new FavoritesViewHolder(view, context);
  }

  /**
   * The swap is written to preferences before the array is parsed again, so the array matches the
   * stored order before the RecyclerView is told. It always returns true.
   */
  public boolean moveItem(int fromPosition, int toPosition) {
    WallpaperHelper.swapFavorites(context.getSharedPreferences("Favorites",
        Context.MODE_PRIVATE), fromPosition, toPosition);
    favorites =
        WallpaperHelper.parseItems(context.getSharedPreferences("Favorites",
            Context.MODE_PRIVATE));
    notifyItemMoved(fromPosition, toPosition);
    // A swap, not a shift: the target, pushed one place towards fromPosition by the move above,
    // takes the dragged item's old place (nothing to do when the two were neighbours).
    notifyItemMoved(toPosition + (fromPosition < toPosition ? -1 : 1), fromPosition);
    return true;
  }

  @Override
  public int getItemCount() {
    if (favorites == null) {
      return 0;
    }
    return favorites.length;
  }

  public static class FavoritesViewHolder
      extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final View handleView;
    private final Context context;

    public ImageView getEnabledIcon() {
      return enabledIcon;
    }

    private final ImageView enabledIcon;
    private WallpaperItem favorite;

    public FavoritesViewHolder(View view, Context context) {
      super(view);
      this.context = context;
      imageView = view.findViewById(R.id.imageView);
      handleView = view.findViewById(R.id.handle);
      enabledIcon =
          view.findViewById(R.id.image_enabled_disabled);

      getHandleView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The in-memory item and the stored flag, keyed by path, are both flipped. The icon is
          // then set directly, so no rebind is needed.
          boolean isLocked = !favorite.isLocked();
          favorite.setLocked(isLocked);
          WallpaperHelper.setFavoriteFlag(context, favorite.getPath(),
              isLocked);
          if (favorite.isLocked()) {
            enabledIcon.setImageResource(R.drawable.enabled_fav);
          } else {
            enabledIcon.setImageResource(R.drawable.disabled_fav);
          }
        }
      });

      getImageView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          launchDisplay();
        }

        private void launchDisplay() {
          Class displayActivityClass;

          // The suffix check has no dot. A path ending in "gif" or "mp4", such as "clip.mp4",
          // opens DisplayGifActivity, and "photo.jpg" opens DisplayImageActivity.
          if (favorite.getPath().endsWith("gif")
              || favorite.getPath().endsWith("mp4")) {
            displayActivityClass = DisplayGifActivity.class;
          } else {
            displayActivityClass = DisplayImageActivity.class;
          }
          Intent i = new Intent(context, displayActivityClass);
          // The display activity receives the item's path, not an index.
          i.putExtra("EXTRA_IMAGE_ID", favorite.getPath());
          // Start the new activity.
          context.startActivity(i);
          ((Activity) context).overridePendingTransition(
              R.anim.slide_bottom_in,
              R.anim.nothing);
        }
      });
    }

    public View getHandleView() {
      return handleView;
    }

    public ImageView getImageView() {
      return imageView;
    }

    public void setFavorite(WallpaperItem favorite) {
      this.favorite = favorite;
    }
  }
}
