/*
 * Tests for the loop wallpaper built from favorites. FavoritesActivity's start button hides the
 * grid and shows a dialog for the interval and the kind of wallpaper; confirming downloads the
 * chosen favorites into LoopStorage's directory and opens the chooser for LoopWallpaperService,
 * and any failure shows an alert and brings the grid back. Favorites are saved as a JSON array of
 * names, and an entry ending in "|f" does not count as chosen, as the tests with only such entries
 * show. The service tests mark the engine visible and drawable by reflection, then advance the
 * main looper's clock to watch the loop files take turns.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.service.LoopWallpaperService;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class LoopWallpaperTest extends AppTest {

    /**
     * Built per test instance; the "Favorites" preferences hold the loop interval that
     * WallpaperHelper reads and writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Favorites", Context.MODE_PRIVATE);

    /**
     * Clicking start must hide the grid before the dialog shows; the returned dialog is the newest
     * one shown.
     */
    private static Dialog start(FavoritesActivity favorites) {
        favorites.findViewById(R.id.start_walloop).performClick();
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.recyclerView).getVisibility());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The grid becoming visible again is how each loop flow ends, after success or after an error.
     */
    private static int grid(FavoritesActivity favorites) {
        return favorites.findViewById(R.id.recyclerView).getVisibility();
    }

    @Test
    public void confirmDownloadsTheChosenKindThenOpensTheChooser() {
        // Four favorites: an image, two .gif videos and an image marked "|f".
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg\",\"v1.gif\",\"v2.gif\",\"s2.jpg|f\"]");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Dialog dialog = start(favorites);
        // Both kinds enabled: the choice shows, live by default.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.radio_wall_type).getVisibility());
        ((TextView) dialog.findViewById(R.id.minutes)).setText("30");
        dialog.findViewById(R.id.confirm_loop).performClick();
        // "30" minutes is stored as 30 × 60,000 = 1,800,000 ms.
        assertEquals(30 * 60_000L, WallpaperHelper.getLoopInterval(prefs));
        // With live chosen by default only the two .gif favorites download, hence "1 / 2" while
        // the first one is loading.
        assertEquals("Downloading 1 / 2", ((TextView) favorites.findViewById(R.id.loading_text)).getText().toString());

        idleUntil(() -> grid(favorites) == View.VISIBLE);
        // File.list gives no set order, so the names are sorted before comparing.
        String[] loops = LoopStorage.getLoopsDir(app).list();
        Arrays.sort(loops);
        // The videos are saved under .mp4 names, and the image is not downloaded.
        assertEquals("[v1.mp4, v2.mp4]", Arrays.toString(loops));
        ShadowActivity.IntentForResult chooser = shadowOf(favorites).getNextStartedActivityForResult();
        assertEquals(38, chooser.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(app, LoopWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void cancelNoneChosenOrAFailedDownloadBringTheGridBack() {
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg|f\"]");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Dialog dialog = start(favorites);
        // The only favorite is marked "|f", so the kind choice stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.radio_wall_type).getVisibility());
        dialog.findViewById(R.id.cancel_loop).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, grid(favorites));

        // Every favorite disabled: none chosen.
        start(favorites).findViewById(R.id.confirm_loop).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_error_no_walls_selected_body), shadowOf(error).getMessage());
        // Back leaves it up: only OK closes it, and OK brings the grid back.
        error.onBackPressed();
        assertTrue(error.isShowing());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click before the grid is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid(favorites));

        // A favorite the server lacks; both fields empty make one hour.
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg\",\"missing.jpg\"]");
        start(favorites).findViewById(R.id.confirm_loop).performClick();
        idleUntil(() -> grid(favorites) == View.VISIBLE);
        error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_error_download_body), shadowOf(error).getMessage());
        assertEquals(3_600_000L, WallpaperHelper.getLoopInterval(prefs));
        // No chooser starts after a failed download.
        assertNull(shadowOf(favorites).getNextStartedActivityForResult());
    }

    private static MediaPlayer player() {
        // UriVideoPlayer keeps its current player in the static field "player"; the test below
        // sees it null while the image loop shows.
        return ReflectionHelpers.getStaticField(UriVideoPlayer.class, "player");
    }

    @Test
    @Config(shadows = LiveWallpaperTest.SpeedShadow.class)
    public void serviceShowsTheLoopsInTurnAtTheSavedInterval() throws Exception {
        File loops = LoopStorage.getLoopsDir(app);
        // Two loop files, an image and a video, so the service has to switch between drawing and
        // playing.
        Files.copy(Paths.get("stubs/content/s1.jpg"), new File(loops, "s1.jpg").toPath());
        File video = new File(loops, "v1.mp4");
        Files.copy(Paths.get("stubs/content/v1.mp4"), video.toPath());
        // A 60,000 ms interval means the next loop file shows after one minute.
        WallpaperHelper.saveLoopInterval(prefs, 60_000L);
        // Every source reports a one-hour duration, so the video does not end during the two
        // minutes the test runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));

        WallpaperService.Engine engine = Robolectric.setupService(LoopWallpaperService.class).onCreateEngine();
        // As the system shows it: visible, on a surface it may draw on.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Runs the work that shows the first loop file.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = player();
        // At 59 s the interval has not passed, so the player is unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertSame(first, player());
        // One more second reaches 60,000 ms and the next loop file shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaPlayer second = player();
        // Exactly one of the two turns has a player, so one turn played the video and the other
        // drew the image.
        assertTrue((first == null) != (second == null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After another 60 s the turn is back to the first file's kind.
        assertEquals(first == null, player() == null);

        assertEquals(DataSource.toDataSource(app, Uri.fromFile(video)),
                shadowOf(first != null ? first : second).getDataSource());
        SurfaceHolder surface = engine.getSurfaceHolder();
        Canvas canvas = surface.lockCanvas();
        // The shadow canvas records the path of the drawn bitmap, which shows that the image came
        // from the loops directory.
        assertTrue(shadowOf(canvas).getDescription().contains(new File(loops, "s1.jpg").getPath()));
        surface.unlockCanvasAndPost(canvas);
    }

    @Test
    public void loopsDownloadFromAHostThatSendsNoLength() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/content" + exchange.getRequestURI().getPath()));
            // A response length of 0 makes the server send the body chunked, with no
            // Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        chunked.start();
        // The app builds its download URLs from this property, so the download goes to the chunked
        // server.
        System.setProperty("topwallpapers.imageHost", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/");
        // Filled from the callback; the test waits until it holds a result.
        List<Boolean> done = new ArrayList<>();
        try {
            LoopStorage.downloadLoops(app, List.of(new WallpaperItem("s1.jpg")), new LoopStorage.LoopDownloadCallback() {
                @Override
                public void onProgress(int filesDone) {
                }

                @Override
                public void onComplete(boolean success) {
                    done.add(success);
                }
            });
            idleUntil(() -> !done.isEmpty());
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            chunked.stop(0);
        }
        // Exactly one completion, reporting success.
        assertEquals(List.of(true), done);
        // The saved file matches the served bytes, so reading without a length still gets the
        // whole body.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/content/s1.jpg")),
                Files.readAllBytes(new File(LoopStorage.getLoopsDir(app), "s1.jpg").toPath()));
    }

    @Test
    public void aLoopFileThatIsNoImageLeavesTheFrameAsItWas() throws Exception {
        // A loop file with a .jpg name whose bytes are not an image.
        Files.write(new File(LoopStorage.getLoopsDir(app), "bad.jpg").toPath(), "not an image".getBytes());
        // BitmapFactory now returns null for bad data instead of a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        WallpaperService.Engine engine = Robolectric.setupService(LoopWallpaperService.class).onCreateEngine();
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        // An empty description means nothing was drawn on the canvas.
        assertEquals("", shadowOf(canvas).getDescription());
    }
}
