package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class FavoritesTest extends AppTest {

    @Test
    public void gridListsReordersTogglesAndOpensFavorites() {
        WallpaperHelper.saveFavorites(RuntimeEnvironment.getApplication(), "[\"s1.jpg\",\"v1.gif\",\"s2.jpg|f\"]");
        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView grid = fav.findViewById(R.id.recyclerView);
        System.out.println("children " + grid.getChildCount() + " count " + grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder vh0 = grid.findViewHolderForAdapterPosition(0);
        ImageView thumb = vh0.itemView.findViewById(R.id.imageView);
        idleUntil(() -> thumb.getDrawable() != null);
        System.out.println("thumb " + thumb.getDrawable());
        ImageView icon2 = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_enabled_disabled);
        System.out.println("icon2 " + shadowOf(icon2.getDrawable()).getCreatedFromResId() + " " + R.drawable.disabled_fav);
        vh0.itemView.findViewById(R.id.handle).performClick();
        System.out.println("stored " + WallpaperHelper.loadFavoritesRaw(fav));
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        ItemTouchHelper.Callback cb = ReflectionHelpers.getField(helper, "mCallback");
        cb.onMove(grid, vh0, grid.findViewHolderForAdapterPosition(2));
        System.out.println("stored " + WallpaperHelper.loadFavoritesRaw(fav));
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        Intent i = shadowOf(fav).getNextStartedActivity();
        System.out.println("started " + i + " " + i.getStringExtra("EXTRA_IMAGE_ID"));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Intent img = shadowOf(fav).getNextStartedActivity();
        System.out.println("started " + img + " " + img.getStringExtra("EXTRA_IMAGE_ID"));
        DisplayImageActivity one = Robolectric.buildActivity(DisplayImageActivity.class, img).setup().get();
        ImageView big = one.findViewById(R.id.imageView);
        idleUntil(() -> big.getDrawable() != null);
        System.out.println("pager " + one.findViewById(R.id.pager).getVisibility() + " heart " + shadowOf(((ImageView) one.findViewById(R.id.add_favorites_btn)).getDrawable()).getCreatedFromResId() + " full " + R.drawable.full_heart);
        one.findViewById(R.id.add_favorites_btn).performClick();
        System.out.println("finishing " + one.isFinishing() + " stored " + WallpaperHelper.loadFavoritesRaw(fav));
        DisplayGifActivity gif = Robolectric.buildActivity(DisplayGifActivity.class, i).setup().get();
        android.view.SurfaceView sv = gif.findViewById(R.id.video_surface);
        System.out.println("surface " + sv.getVisibility() + " setlive " + gif.findViewById(R.id.set_as_btn).getVisibility());
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        for (android.view.SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
        android.media.MediaPlayer mp = ReflectionHelpers.getStaticField(VideoPlayer.class, "player");
        System.out.println("playing " + org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowMediaPlayer>extract(mp).getDataSource());
        gif.findViewById(R.id.back_arrow).performClick();
        System.out.println("gif finishing " + gif.isFinishing());
    }
}
