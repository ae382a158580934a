/*
 * Robolectric tests of stored favorites and the screens they open. Favorites are stored as a JSON
 * array of ids, each optionally ending in "|f" or "|t". The first test drives the grid: the
 * toggle, a drag swap, taps that open image or video screens by kind, removal from the image
 * screen, and video playback. The second checks that flag changes, lookups and removals match the
 * whole id, not a prefix.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class FavoritesTest extends AppTest {

    /**
     * Works only for positions the grid has laid out; otherwise findViewHolderForAdapterPosition
     * returns null and this throws.
     */
    private static View item(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int icon(RecyclerView grid, int position) {
        ImageView icon = (ImageView) item(grid, position, R.id.image_enabled_disabled);
        // Reports the drawable resource the icon was created from, which shows whether the
        // favorite is enabled.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridTogglesSwapsAndOpensEachFavoriteOnItsOwnScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // s1 has no suffix and shows enabled, while "s2.jpg|f" shows disabled, as the icon checks
        // below confirm.
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg\",\"v1.gif\",\"s2.jpg|f\"]");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView grid = favorites.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getChildCount());
        ImageView thumb = (ImageView) item(grid, 0, R.id.imageView);
        // Waiting for the downloaded thumbnail ensures the rows are bound before their icons are
        // read.
        idleUntil(() -> thumb.getDrawable() != null);
        assertEquals(R.drawable.enabled_fav, icon(grid, 0));
        assertEquals(R.drawable.disabled_fav, icon(grid, 2));

        // The handle disables the first one: its icon and its stored flag follow.
        item(grid, 0, R.id.handle).performClick();
        // Disabling adds "|f" to s1 in the store while v1 and s2 keep their entries.
        assertEquals(R.drawable.disabled_fav, icon(grid, 0));
        assertEquals("[\"s1.jpg|f\",\"v1.gif\",\"s2.jpg|f\"]", WallpaperHelper.loadFavoritesRaw(app));

        // Dragging the first onto the third swaps the two, in the store and in the grid.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(0), "mCallback");
        // Moving position 0 onto 2 swaps the two entries: s1|f, v1, s2|f becomes s2|f, v1, s1|f,
        // with v1 unmoved.
        drag.onMove(grid, grid.findViewHolderForAdapterPosition(0), grid.findViewHolderForAdapterPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"s2.jpg|f\",\"v1.gif\",\"s1.jpg|f\"]", WallpaperHelper.loadFavoritesRaw(app));

        // A tap opens the favorite on the screen of its kind.
        item(grid, 0, R.id.imageView).performClick();
        // Position 0 now holds s2.jpg, a still image, so DisplayImageActivity opens with the id
        // stripped of its "|f" flag.
        Intent image = shadowOf(favorites).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("s2.jpg", image.getStringExtra("EXTRA_IMAGE_ID"));
        item(grid, 1, R.id.imageView).performClick();
        Intent live = shadowOf(favorites).getNextStartedActivity();
        assertEquals(DisplayGifActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("v1.gif", live.getStringExtra("EXTRA_IMAGE_ID"));

        // The image screen shows that one image; removing the favorite closes it.
        DisplayImageActivity single = Robolectric.buildActivity(DisplayImageActivity.class, image).setup().get();
        ImageView full = single.findViewById(R.id.imageView);
        idleUntil(() -> full.getDrawable() != null);
        // Opened with one image id, the screen hides its pager.
        assertEquals(View.GONE, single.findViewById(R.id.pager).getVisibility());
        // The image is already a favorite, so this button removes it and finishes the screen.
        single.findViewById(R.id.add_favorites_btn).performClick();
        assertTrue(single.isFinishing());
        // Only s2 is gone; the others keep their order and flags.
        assertEquals("[\"v1.gif\",\"s1.jpg|f\"]", WallpaperHelper.loadFavoritesRaw(app));

        // The animated one plays its video on the surface; the back arrow closes it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The media info provider must be set before the player prepares, so the source reports a
        // 1000 ms duration.
        DisplayGifActivity video = Robolectric.buildActivity(DisplayGifActivity.class, live).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder surface =
                shadowOf((SurfaceView) video.findViewById(R.id.video_surface)).getFakeSurfaceHolder();
        // The surface callbacks are called by hand, because nothing creates the surface during the
        // test.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        MediaPlayer player = ReflectionHelpers.getStaticField(VideoPlayer.class, "player");
        // The v1.gif favorite plays v1.mp4 from the content server.
        assertEquals(DataSource.toDataSource(ContentServer.URL + "v1.mp4"), shadowOf(player).getDataSource());
        video.findViewById(R.id.back_arrow).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void flagsRemovalAndLookupMatchTheWholeId() {
        // The activity is created but not set up, so it serves only as a Context.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).get();
        WallpaperHelper.saveFavorites(favorites, "[\"12\",\"123|f\"]");
        // Only the entry equal to "12" gets "|t"; "123|f" keeps its flag.
        WallpaperHelper.setFavoriteFlag(favorites, "12", true);
        assertEquals("[\"12|t\",\"123|f\"]", WallpaperHelper.loadFavoritesRaw(favorites));
        // "1" is a prefix of both stored ids but matches neither.
        assertFalse(WallpaperHelper.isFavorite(favorites, "1"));
        WallpaperHelper.removeFavorite(favorites, "12");
        // Removing "12" leaves "123|f" untouched.
        assertEquals("[\"123|f\"]", WallpaperHelper.loadFavoritesRaw(favorites));
    }
}
