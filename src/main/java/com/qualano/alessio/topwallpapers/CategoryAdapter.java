/*
 * Shows each wallpaper category as an image row in a RecyclerView and decides what a tap on a row
 * does. The adapter keeps its own list, and updateCategories replaces that list's contents in
 * place. Binding gives each view holder its row's URL, position and category. The click listener,
 * set once when the holder is created, reads the holder's current position and category to choose
 * one of three actions: open the video picker, open the store page, or open GalleryActivity at
 * that category's index.
 */
package com.qualano.alessio.topwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter
    extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

  private final Context context;

  private List<WallpaperCategory> categories;

  public CategoryAdapter(Context context,
                         List<WallpaperCategory> categories) {
    this.context = context;
    // A copy is needed because MainActivity later calls updateCategories with the same static list
    // from WallpaperCategory.getCategories(). Without the copy, clear() would empty that list
    // before addAll read it, and the grid would stay empty.
    this.categories = new ArrayList<>(categories);
  }

  @Override
  public void onBindViewHolder(CategoryViewHolder vh, int position) {
    WallpaperCategory category = categories.get(position);
    String thumb = category.getIcon();
    // GIF icons are loaded through the helper's full-image URL builder, so the animation is kept.
    // Any other icon, such as a PNG, gets the smaller thumbnail URL.
    if (thumb.endsWith(".gif")) {
      vh.loadImage(WallpaperHelper.buildImgurUrl(thumb));
    } else {
      vh.loadImage(WallpaperHelper.buildImgurThumbUrl(thumb));
    }
    // Holders are reused as the list scrolls, so both values must be set on every bind. The click
    // listener reads them when it fires.
    vh.setPosition(position);
    vh.setCategory(category);
  }

  @Override
  public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int position) {
    View v = LayoutInflater.from(context).inflate(R.layout.recyclerview_category, parent, false);
    return new CategoryViewHolder(v, context);
  }

  @Override
  public int getItemCount() {
    return categories.size();
  }

  public void updateCategories(List<WallpaperCategory> newCategories) {
    categories.clear();
    categories.addAll(newCategories);
    // The whole list is replaced, so every row is redrawn.
    notifyDataSetChanged();
  }

  public static class CategoryViewHolder
      extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final AppCompatActivity activity;
    /**
     * Sent to GalleryActivity as the CAT_INDEX extra, so a row's place in the list is also its
     * category index.
     */
    private int position;

    private WallpaperCategory category;

    public CategoryViewHolder(View row, Context context) {
      super(row);
      imageView = row.findViewById(R.id.imageView);
      // The cast throws ClassCastException if the adapter was built with a context that is not an
      // AppCompatActivity. MainActivity passes itself.
      activity = (AppCompatActivity) context;

      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The "your videos" check comes first, then "rate". Any other category opens the
          // gallery.
          if (category.isYourVideos()) {
            openVideoPicker(activity);
          } else if (category.isRate()) {
            WallpaperHelper.openWallpaper3dProStore(activity);
          } else {
            launchGallery();
          }
        }

        private void launchGallery() {
          Intent intent = new Intent(activity, GalleryActivity.class);
          intent.putExtra("com.example.topwallpapers.CAT_INDEX",
              position);

          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          activity.startActivity(intent);
        }
      });
    }

    /**
     * The result goes to the given activity with request code 422. MainActivity.onActivityResult
     * matches that code to take the chosen video's URI.
     */
    public static void openVideoPicker(Activity activity) {
      Intent videoPickerIntent =
          new Intent(Intent.ACTION_PICK,
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
      videoPickerIntent.setType("video/*");
      activity.startActivityForResult(
          Intent.createChooser(videoPickerIntent, "Select Video"),
          422);
    }

    /**
     * Glide is tied to the activity, so it follows that activity's lifecycle.
     */
    public void loadImage(String thumb) {
      Glide
          .with(activity)
          .load(thumb)
          .into(imageView);
    }

    public void setPosition(int position) {
      this.position = position;
    }

    public void setCategory(WallpaperCategory category) {
      this.category = category;
    }
  }
}
