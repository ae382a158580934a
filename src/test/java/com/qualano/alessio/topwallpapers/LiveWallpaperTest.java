/*
 * Robolectric tests for the live video wallpaper: a locked item previews its video and unlocks
 * with keys, setting an item downloads its video and opens the system chooser, the
 * GIFWallpaperService engine plays the result, a failed download starts nothing, and a video
 * picked from the device is copied and set. Navigation runs through the real screens: each step
 * takes the intent the previous screen started and builds it with open, so the tests follow the
 * order in which the app starts its screens. The @Before hook gives every media source a 1000 ms
 * duration and records each MediaPlayer as it is created, and lastPlayer reads that record.
 * SpeedShadow lets the tests read back the playback speed the app sets.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.service.GIFWallpaperService;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Installs SpeedShadow for every test in the class, so each MediaPlayer created here gets one and
 * Shadow.extract can cast to it.
 */
@Config(shadows = LiveWallpaperTest.SpeedShadow.class)
public class LiveWallpaperTest extends AppTest {

    /** Robolectric's MediaPlayer has no playback params (a native call); this one keeps the speed. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Each player has its own shadow, so this holds that player's speed; 1 means normal speed
         * until setPlaybackParams stores another.
         */
        float speed = 1;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // New params are built on each call, so the caller gets only the stored speed and no
            // other setting.
            return new PlaybackParams().setSpeed(speed);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only the speed is kept; other settings in the params are dropped.
            speed = params.getSpeed();
        }
    }

    /**
     * Players in creation order, so the last element is always the newest; filled by the create
     * listener in media().
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Context app;

    @Before
    public void media() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // so players prepare without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The listener runs for every MediaPlayer constructed during the test, including those
        // made inside the app and the wallpaper services.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private MediaPlayer lastPlayer() {
        // Players can be created from posted or background work, so this waits until at least one
        // exists before taking the newest.
        idleUntil(() -> !players.isEmpty());
        return players.get(players.size() - 1);
    }

    private static SpeedShadow shadow(MediaPlayer player) {
        return Shadow.extract(player);
    }

    private static byte[] served(String name) throws Exception {
        // The same bytes the app downloads for this name, read from stubs/content under the
        // working directory, so tests can compare them with saved files byte for byte.
        return Files.readAllBytes(Paths.get("stubs", "content", name));
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checks that the started intent targets the expected activity, so a wrong navigation
        // fails here rather than with a confusing error later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned activity already has its views
        // laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void clickCategory(MainActivity main, int index) {
        RecyclerView categories = main.findViewById(R.id.recyclerView);
        // The category list loads asynchronously; four rows means it is filled.
        idleUntil(() -> categories.getAdapter().getItemCount() == 4);
        categories.scrollToPosition(index);
        // Scrolling only requests a layout, so the row's view holder appears after later layout
        // passes; clicking before that would throw on null.
        idleUntil(() -> categories.findViewHolderForAdapterPosition(index) != null);
        categories.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    private static DisplayGifPagerActivity openLiveItem(MainActivity main) {
        // Category 1 is the one whose first item must show the lock asserted below.
        clickCategory(main, 1);
        GalleryActivity gallery = open(shadowOf(main).getNextStartedActivity(), GalleryActivity.class);
        View row = ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getChildAt(0);
        // The lock icon on the first row shows that the item starts locked before the test unlocks
        // it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock).getVisibility());
        row.performClick();
        return open(shadowOf(gallery).getNextStartedActivity(), DisplayGifPagerActivity.class);
    }

    @Test
    public void liveItemIsLockedPlaysItsVideoAndUnlocksForTheCategoryKeys() {
        DisplayGifPagerActivity pager = openLiveItem(startMain());
        SurfaceView surface = pager.findViewById(R.id.video_surface);
        // Robolectric never creates the surface on its own, so the test calls surfaceCreated on
        // every registered callback, as the system does when the surface appears.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        MediaPlayer player = lastPlayer();
        idleUntil(player::isPlaying);
        // The player's source must be the video URL that WallpaperHelper.toVideoUrl derives from
        // the page's current image URL.
        assertEquals(DataSource.toDataSource(WallpaperHelper.toVideoUrl(pager.getCurrentImageUrl())),
                shadowOf(player).getDataSource());
        assertTrue(player.isLooping());

        // A locked item can neither be set nor become a favorite (which the loop would set).
        View unlock = pager.findViewById(R.id.unlock_btn);
        View heart = pager.findViewById(R.id.add_favorites_btn);
        assertEquals(View.GONE, pager.findViewById(R.id.set_as_btn).getVisibility());
        assertEquals(View.GONE, heart.getVisibility());
        unlock.performClick();
        KeyManager keys = new KeyManager(app);
        // After the unlock click the balance read back through a new KeyManager is 97.
        assertEquals(97, keys.getKeyCount());
        // Reads section and position straight off the activity to check that the shown item itself
        // is no longer locked.
        assertFalse(keys.isLocked(pager.section.getItem(pager.position)));
        assertEquals(View.GONE, unlock.getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.set_as_btn).getVisibility());
        heart.performClick();
        assertTrue(WallpaperHelper.isFavorite(pager, pager.getCurrentImageUrl()));

        // The other item, with one key left: nothing is spent and the keys screen opens.
        keys.spendKeys(96);
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1 - pager.position);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        // The balance is still 1, so the short balance made the unlock click spend nothing.
        assertEquals(1, keys.getKeyCount());
        open(shadowOf(pager).getNextStartedActivity(), GetMoreKeysActivity.class);
    }

    @Test
    public void setAsLiveWallpaperDownloadsOpensTheChooserAndTheEnginePlaysIt() throws Exception {
        // The item is already unlocked, so the set button is visible at once.
        DisplayGifPagerActivity pager = openUnlockedItem();
        WallpaperCategory live = pager.section;
        ((SeekBar) pager.findViewById(R.id.speed_bar)).setProgress(150);
        pager.findViewById(R.id.set_as_btn).performClick();
        // Downloading happens off the main thread, so the chooser starts only after the file is
        // saved.
        idleUntil(() -> shadowOf(pager).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(553, chooser.requestCode);
        assertChooser(chooser.intent);
        // The video's file name is the item title with .gif replaced by .mp4, so "v1.gif" is
        // served as "v1.mp4".
        byte[] video = served(live.getItemTitle(0).replace(".gif", ".mp4"));
        File liveFile = PremiumUtils.getLiveWallpaperFile(app);
        // The video is already in the live file before the chooser returns.
        assertArrayEquals(video, read(liveFile));
        // A RESULT_OK from the chooser must copy the live file into the set wallpaper file.
        shadowOf(pager).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        File setFile = PremiumUtils.getWallpaperFile(app, false);
        assertArrayEquals(video, read(setFile));

        GIFWallpaperService service = Robolectric.setupService(GIFWallpaperService.class);
        // A preview engine plays the live file, the one not yet accepted in the chooser.
        showEngine(service, true);
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(liveFile)), shadowOf(lastPlayer()).getDataSource());
        // A non-preview engine plays the file set when the chooser returned OK.
        WallpaperService.Engine wallpaper = showEngine(service, false);
        MediaPlayer player = lastPlayer();
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(setFile)), shadowOf(player).getDataSource());
        assertEquals(2f, shadow(player).speed, 0f);
        idleUntil(player::isPlaying);
        // Hiding the wallpaper must release its player, leaving it in state END.
        wallpaper.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private DisplayGifPagerActivity openUnlockedItem() {
        // Starting the main screen loads the categories that getCategory(1) reads.
        startMain();
        // Unlocking directly skips spending keys, so these tests start from an item that can be
        // set.
        new KeyManager(app).unlockItem(WallpaperCategory.getCategory(1).getItem(0));
        return Robolectric.buildActivity(DisplayGifPagerActivity.class,
                new Intent(app, DisplayGifPagerActivity.class)
                        .putExtra("com.example.wallpapers.SECTION", 1)).setup().get();
    }

    @Test
    public void aFailedDownloadSaysSoAndSetsNoEarlierVideo() throws Exception {
        DisplayGifPagerActivity pager = openUnlockedItem();
        // Puts another video in the live file beforehand, so a chooser opened after a failed
        // download would be caught.
        Files.write(PremiumUtils.getLiveWallpaperFile(app).toPath(), served("v2.mp4"));
        // The app builds its download URLs from this property; a base path the server lacks makes
        // the download fail.
        System.setProperty("topwallpapers.imageHost", ContentServer.URL + "gone/");
        pager.findViewById(R.id.set_as_btn).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.alert_error_download_body), ShadowToast.getTextOfLatestToast());
        // No chooser was started after the failure.
        assertNull(shadowOf(pager).getNextStartedActivityForResult());
    }

    /** Shows an engine on a surface, as the system does, in preview or as the set wallpaper. */
    private static WallpaperService.Engine showEngine(GIFWallpaperService service, boolean preview)
            throws Exception {
        WallpaperService.Engine engine = service.onCreateEngine();
        // Unsafe.allocateInstance creates the engine wrapper without calling any of its
        // constructors.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        // The engine's isPreview reads mIsPreview from its mIWallpaperEngine, so this flag chooses
        // between preview and set wallpaper.
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        // The surface is created before the engine becomes visible, the order in which the system
        // calls them.
        engine.onSurfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void assertChooser(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The extra names the service the chooser previews; it must be GIFWallpaperService.
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(GIFWallpaperService.class.getName(), service.getClassName());
    }

    @Test
    public void yourVideosPickIsCopiedAfterThePermissionAndSetOnReturn() throws Exception {
        MainActivity main = startMain();
        // Row 3 opens the video picker with request code 422.
        clickCategory(main, 3);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(422, picker.requestCode);
        byte[] video = served("v2.mp4");
        Uri picked = Uri.parse("content://media/external/video/media/7");
        // Reads from the picked content URI now return these bytes.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(video));
        // Seeds a speed of 2, so the test can see that a picked video resets it to 1.
        app.getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", 0).edit().putFloat("GIF_SPEED", 2f).commit();

        // Returning the pick asks for permissions before copying anything; both the permission
        // request and the started activity carry code 513.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(513, request.requestCode);
        assertEquals(513, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Nothing has been copied while permission is still pending.
        assertFalse(PremiumUtils.getLiveWallpaperFile(app).exists());
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // One granted result per requested permission; this array assumes two were requested.
        main.onRequestPermissionsResult(513, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Once permission is granted, the video is copied and the chooser starts with code 582.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(582, chooser.requestCode);
        assertChooser(chooser.intent);
        assertArrayEquals(video, read(PremiumUtils.getLiveWallpaperFile(app)));
        // The speed seeded as 2 reads back as 1.
        assertEquals(1f, app.getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", 0).getFloat("GIF_SPEED", 0), 0f);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The chooser's OK copies the picked video into the set wallpaper file and shows the set
        // message.
        assertArrayEquals(video, read(PremiumUtils.getWallpaperFile(app, false)));
        assertEquals(app.getString(R.string.live_wallpaper_has_been_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThatCannotBeOpenedIsNotPrepared() {
        String url = WallpaperHelper.toVideoUrl("missing.gif");
        // Setting this URL as a data source now throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        VideoPlayer.play(app, url, null, null);
        // State END shows that the player was released without being prepared after the failed
        // open.
        assertTrue(shadowOf(lastPlayer()).getState() == ShadowMediaPlayer.State.END);
    }
}
