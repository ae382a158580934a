/*
 * Robolectric tests of the full-screen image pager opened from the NATURE gallery. They check that
 * the tapped page opens and swipes, that the favorite button toggles, and that an interstitial
 * dialog appears on every third back press, counted across pager instances. They also cover saving
 * after a storage permission request, share and set-as, and how a failed download is handled, both
 * on screen and in FileDownloader itself.
 */
package com.qualano.alessio.topwallpapers;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.qualano.alessio.topwallpapers.download.FileDownloader;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImagePagerTest extends AppTest {

    /** Main screen, NATURE, then a tap on the thumbnail at position: the intent it starts. */
    static Intent tapThumbnail(int position) {
        GalleryActivity gallery = GalleryTest.openGallery(startMain(), 0);
        GalleryTest.tapRow(gallery.findViewById(R.id.recyclerView), position);
        return shadowOf(gallery).getNextStartedActivity();
    }

    static DisplayImagePagerActivity open(Intent intent) {
        return Robolectric.buildActivity(DisplayImagePagerActivity.class, intent).setup().get();
    }

    @Test
    public void aThumbnailOpensItsPageWhichSwipesKeepsTheFavoriteAndAdsOnTheThirdBack()
            throws Exception {
        // The back-press count is static, so it is reset to make the three presses below start
        // from zero.
        setStatic(DisplayImagePagerActivity.class, "backPressCount", 0);
        Intent intent = tapThumbnail(1);
        DisplayImagePagerActivity pager = open(intent);
        ViewPager pages = pager.findViewById(R.id.pager);
        // The tapped thumbnail's position becomes the first page shown.
        assertEquals(1, pages.getCurrentItem());

        pages.setCurrentItem(2);
        // The activity's position follows the pager's current page.
        assertEquals(2, pager.position);
        String id = pager.getCurrentImageUrl();
        // The button toggles: the first click adds the shown image as a favorite and the second
        // removes it.
        pager.findViewById(R.id.add_favorites_btn).performClick();
        assertTrue(WallpaperHelper.isFavorite(pager, id));
        pager.findViewById(R.id.add_favorites_btn).performClick();
        assertFalse(WallpaperHelper.isFavorite(pager, id));

        // The interstitial must be loaded, or the third back press would have no dialog to show.
        idleUntil(MainActivity.interstitialDisplay::isLoaded);
        int shown = ShadowDialog.getShownDialogs().size();
        // First back press finishes the screen without a dialog; each open below is a new
        // activity, but the static count carries over.
        pager.findViewById(R.id.back_arrow).performClick();
        assertTrue(pager.isFinishing());
        open(intent).onBackPressed();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Only the third press in the sequence shows the interstitial, adding exactly one dialog.
        open(intent).onBackPressed();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void saveAsksForStorageThenWritesAndShareAndSetAsUseTheImage() throws Exception {
        DisplayImagePagerActivity pager = open(tapThumbnail(0));
        String id = pager.getCurrentImageUrl();
        // The expected bytes come from the server's file with the same id, so the saved copy can
        // be compared by length.
        byte[] image = Files.readAllBytes(Paths.get("stubs", "content", id));

        Application app = RuntimeEnvironment.getApplication();
        // With storage denied, the save button requests permission instead of writing.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        pager.findViewById(R.id.save_btn).performClick();
        PermissionsRequest request = shadowOf(pager).getLastRequestedPermission();
        File picture = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), id);
        // Permissions are granted before the result callback, so any checks made while saving
        // pass.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The user grants what the save asked for.
        pager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The file is written in the background, so the test waits for it to exist.
        idleUntil(picture::exists);
        assertEquals(image.length, picture.length());
        // Earlier started activities are cleared so the chooser from share is the next one.
        shadowOf(pager).clearNextStartedActivities();

        pager.findViewById(R.id.share_btn).performClick();
        // Share starts its chooser only after background work, hence the wait.
        idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream's Uri ends in the image id, so the same image is sent.
        assertEquals(id, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        pager.findViewById(R.id.set_as_btn).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(pager);
        // Set-as finishes in the background; the test passes once the system wallpaper bitmap is
        // set.
        idleUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    @Test
    public void aFailedDownloadSetsNothingAndSaysSo() {
        DisplayImagePagerActivity pager = open(tapThumbnail(0));
        // From now on image requests go under missing/, where no file is found.
        System.setProperty("topwallpapers.imageHost", ContentServer.URL + "missing/");
        pager.findViewById(R.id.set_as_btn).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(pager.getString(R.string.alert_error_download_body),
                ShadowToast.getTextOfLatestToast());
        WallpaperManager wallpapers = WallpaperManager.getInstance(pager);
        // No wallpaper was set after the failed download.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aMissingImageIsAFailedDownload() {
        List<Boolean> done = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        // The listener only records onDone results; progress reports are ignored.
        new FileDownloader(app, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(Integer progress) {
            }

            @Override
            public void onDone(boolean success) {
                done.add(success);
            }
        }, new File(app.getCacheDir(), "missing.jpg")).execute(ContentServer.URL + "missing.jpg");
        idleUntil(() -> !done.isEmpty());
        // A missing file produces exactly one onDone(false) call.
        assertEquals(List.of(false), done);
    }
}
