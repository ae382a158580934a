/*
 * Robolectric tests of a category's gallery. openGallery waits for the four fetched categories,
 * taps a row and starts the GalleryActivity from the intent that tap produced. The first test
 * checks the grid's title, spans and ad rows, then shuffles through the toolbar until the order
 * changes, and checks the parent used for up navigation. The second checks the mapping from
 * display positions to item indexes across ad rows.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryTest extends AppTest {

    /** Taps the row at position once the list has laid it out. */
    static void tapRow(RecyclerView list, int position) {
        // Scrolling makes the list create a holder for the position; the wait ends once it is laid
        // out.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** From the main screen, taps the category and starts the gallery it opens. */
    static GalleryActivity openGallery(MainActivity main, int category) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        tapRow(list, category);
        // The tap only records the intent; the gallery is then built from it by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
    }

    /**
     * Joins the item titles in display order, each followed by a space, so two orders compare as
     * strings.
     */
    static String order(WallpaperCategory category) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < category.getItemCount(); i++) {
            order.append(category.getItemTitle(i)).append(' ');
        }
        return order.toString();
    }

    @Test
    public void aCategoryOpensItsGridWhichShufflesAndGoesUpToMain() {
        GalleryActivity gallery = openGallery(startMain(), 1);
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals("LIVE", toolbar.getTitle());
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(3, layout.getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Each 16th place is a full-width ad row.
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(14));
        assertEquals(3, layout.getSpanSizeLookup().getSpanSize(15));
        assertEquals(1, grid.getAdapter().getItemViewType(15));

        WallpaperCategory live = WallpaperCategory.getCategory(1);
        String before = order(live);
        // A shuffle may leave the order unchanged, so the action is repeated up to 30 times until
        // the order differs.
        for (int i = 0; i < 30 && order(live).equals(before); i++) {
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_random, 0));
        }
        assertNotEquals(before, order(live));

        // Back navigates up (Robolectric leaves the platform's navigateUpTo without effect) to the
        // parent that the manifest names.
        gallery.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(gallery).getComponent().getClassName());
    }

    @Test
    public void adRowsSkipNoItemAndRepeatNone() {
        WallpaperItem[] items = new WallpaperItem[31];
        for (int i = 0; i < items.length; i++) {
            items[i] = new WallpaperItem("i" + i + ".jpg");
        }
        // The final constructor argument is 1 here; the test relies only on the display count and
        // the position mapping.
        WallpaperCategory category =
                new WallpaperCategory("T", items, "t.jpg", WallpaperCategory.CategoryType.STD, 1);
        // 31 items and two ad rows, at 15 and 31.
        assertEquals(33, category.getDisplayCount());
        List<Integer> shown = new ArrayList<>();
        for (int position = 0; position < category.getDisplayCount(); position++) {
            if (WallpaperCategory.isContentPosition(position)) {
                shown.add(WallpaperCategory.toItemIndex(position));
            }
        }
        // The collected indexes must equal indexList(31), so every item index appears once, in
        // display order.
        assertEquals(WallpaperHelper.indexList(31), shown);
    }
}
