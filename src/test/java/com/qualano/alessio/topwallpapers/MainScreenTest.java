/*
 * Tests for the main screen's error dialog, drawer, keys counter and rows. One test stops
 * ContentServer to make the category fetch fail; the @After hook starts it again after every test,
 * so later tests find content. nextAlert waits for an alert that is both new and showing, which
 * lets a test tell a retry's dialog from the one before it. tapEntry clicks a drawer row the way a
 * user would and returns the intent that click started.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.qualano.alessio.topwallpapers.download.JsonDownloader;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.toplive.wallpaper3dpro.R;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTest {

    @After
    public void serverBack() {
        // Runs after every test, whether it passed or not, so a stopped server never carries over.
        ContentServer.start();
    }

    static AlertDialog nextAlert(AlertDialog previous) {
        // Compares by identity, so a dialog still showing from before does not count as the next
        // one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withTheServerDownTheErrorDialogQuitsOrFetchesAgain() throws Exception {
        // A fresh process: no categories yet (an earlier test may have loaded them).
        setStatic(WallpaperCategory.class, "categories", new ArrayList<>());
        // An earlier run's file is not shown as if it were fetched.
        Files.write(JsonDownloader.getDataFile(RuntimeEnvironment.getApplication()).toPath(), "[]".getBytes());
        ContentServer.stop();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog error = nextAlert(null);
        // The negative button quits the screen.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(first::isFinishing);

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second screen's own fetch fails too and shows a new dialog.
        error = nextAlert(error);
        // The server is started before retrying, so the positive button's new fetch succeeds and
        // four rows appear.
        ContentServer.start();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = second.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    static Intent tapEntry(MainActivity main, ListView drawer, int position) {
        // Builds the row's view from the adapter, as a real tap would pass it, with id 0.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, 0);
        // Runs the work the click posted before reading the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesDoWhatTheyName() {
        MainActivity main = startMain();
        ListView drawer = main.findViewById(R.id.navigation_list);
        // The drawer is filled once it holds ten entries.
        idleUntil(() -> drawer.getCount() == 10);

        Intent gallery = tapEntry(main, drawer, 0);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // -1 is the default, so a missing extra fails here; entry 0 opens the gallery for category
        // 0.
        assertEquals(0, gallery.getIntExtra("com.example.topwallpapers.CAT_INDEX", -1));
        // RATE US and YOUR VIDEOS do what their rows on the main screen do.
        assertEquals("market://details?id=com.example.depthwallpapers.pro",
                tapEntry(main, drawer, 2).getDataString());
        tapEntry(main, drawer, 3);
        // Entry 3 starts the video picker with code 422, the same code the YOUR VIDEOS row uses.
        assertEquals(422, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(FavoritesActivity.class.getName(),
                tapEntry(main, drawer, 4).getComponent().getClassName());
        // Entries 5 to 8 open view intents whose URLs start with these prefixes, in this order.
        String[] pages = {"https://www.", "https://contact.", "https://info.", "market://"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = tapEntry(main, drawer, 5 + i);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString().startsWith(pages[i]));
        }

        // Entry 9's label follows the sign-in state: it signs in, then shows "Sign out", and
        // tapping again signs out.
        assertEquals("Sign in", drawer.getItemAtPosition(9));
        tapEntry(main, drawer, 9);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(main));
        assertEquals("Sign out", drawer.getItemAtPosition(9));
        tapEntry(main, drawer, 9);
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertEquals("Sign in", drawer.getItemAtPosition(9));
    }

    @Test
    public void keysCounterShowsTheBalanceAndOpensGetMoreKeys() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().findItem(R.id.action_keys) != null);
        TextView keys = (TextView) toolbar.getMenu().findItem(R.id.action_keys).getActionView();
        // The balance shown before any change is 99.
        assertEquals("99", keys.getText().toString());

        keys.performClick();
        assertEquals(GetMoreKeysActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Keys earned on another screen show when the main screen comes back.
        new KeyManager(main).addKeys(5);
        // Pausing and resuming refreshes the counter, so keys added elsewhere show.
        controller.pause().resume();
        assertEquals("104", keys.getText().toString());
    }

    @Test
    public void rateOpensTheStoreAndYourVideosThePicker() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Row 2 opens the store with a market URI.
        GalleryTest.tapRow(list, 2);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        GalleryTest.tapRow(list, 3);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(422, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
    }
}
