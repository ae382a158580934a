/*
 * Checks the main screen's start: the categories list fills, the banner and native ad slots fill,
 * and after two seconds the splash interstitial shows over the loading screen, which closing the
 * interstitial hides.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.toplive.wallpaper3dpro.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startListsTheCategoriesThenTheSplashAdShows() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Four rows means the categories have loaded.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("NATURE", WallpaperCategory.getCategory(0).getTitle());

        // The banner and the native ads fill through the ad stand-in.
        ViewGroup banner = main.findViewById(R.id.ad_view_container);
        assertEquals(1, banner.getChildCount());
        // Category 0 holds an ad in slot 15.
        assertNotNull(WallpaperCategory.getCategory(0).getAdForSlot(15));

        // After 2 s the loaded splash interstitial covers the loading video; closing it hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_screen).getVisibility());
        splash.dismiss();
        // Runs the work posted by the dismissal before the loading screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.loading_screen).getVisibility());
    }
}
