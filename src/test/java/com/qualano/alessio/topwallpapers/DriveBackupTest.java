/*
 * Robolectric test of the favorites Drive backup menu: signed in, the sync-up and sync-down items
 * show and a tutorial overlay appears once. tap clicks an item's action view and idles. The test
 * checks the empty-restore toast, saves twice, clears local favorites and restores to see the
 * later list come back. A second screen shows no tutorial, and signing out hides both items.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DriveBackupTest extends AppTest {

    /**
     * Counts TapTargetView instances anywhere under the given view by walking every child
     * recursively.
     */
    private static int tutorials(View view) {
        int count = view instanceof TapTargetView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += tutorials(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static void tap(Menu menu, int item) {
        // The click goes to the item's action view, not to the menu item, then the looper runs so
        // the resulting toast is posted.
        menu.findItem(item).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInSaveReplacesTheDriveFileAndRestoreReadsItBack() {
        Context app = RuntimeEnvironment.getApplication();
        // Signs in before the screen opens, so the sync items start visible.
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn();
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg\",\"v1.gif\"]");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) favorites.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_sync_up).isVisible());
        assertTrue(menu.findItem(R.id.action_sync_down).isVisible());
        // Exactly one tutorial overlay shows on the first open.
        assertEquals(1, tutorials(favorites.getWindow().getDecorView()));

        // Restoring before anything was saved shows the "no favorites" toast.
        tap(menu, R.id.action_sync_down);
        assertEquals("There are no favorites saved in your Drive account!", ShadowToast.getTextOfLatestToast());

        // Saved twice: the second save replaces the first file, so restore reads the later list.
        tap(menu, R.id.action_sync_up);
        assertEquals(app.getString(R.string.favorites_saved), ShadowToast.getTextOfLatestToast());
        // Trace: Drive first gets s1 and v1; local becomes ["s2.jpg"] and is saved over it; local
        // is then cleared, so only a restore can bring s2 back.
        WallpaperHelper.saveFavorites(app, "[\"s2.jpg\"]");
        tap(menu, R.id.action_sync_up);
        WallpaperHelper.saveFavorites(app, "[]");
        tap(menu, R.id.action_sync_down);
        assertEquals(app.getString(R.string.favorites_imported), ShadowToast.getTextOfLatestToast());
        assertEquals("[\"s2.jpg\"]", WallpaperHelper.loadFavoritesRaw(app));
        // The restored list also reaches the grid, which now shows one item.
        assertEquals(1, ((RecyclerView) favorites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The tutorial shows once; signed out, the items hide.
        FavoritesActivity again = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu = ((Toolbar) again.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_sync_up).isVisible());
        // The tutorial does not appear on the second open.
        assertEquals(0, tutorials(again.getWindow().getDecorView()));
        // A null account counts as signed out, which hides both sync items.
        again.onAccountChanged(null);
        assertFalse(menu.findItem(R.id.action_sync_up).isVisible());
        assertFalse(menu.findItem(R.id.action_sync_down).isVisible());
    }
}
