/*
 * Boots the app under Robolectric with native graphics, lets the main looper run long enough for
 * the splash ad to show, and closes it. Then it alternates virtual looper time with real sleeps
 * while Glide downloads category pictures off the main thread. Finally it prints the category
 * titles and renders the decor view into a PNG.
 */
package com.qualano.alessio.topwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: the content server, then the main screen as a user sees it once
 * the splash ad is closed. It prints the categories listed and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // A software canvas draws no hardware bitmaps, so Glide makes software ones here.
        Glide.init(RuntimeEnvironment.getApplication(),
                new GlideBuilder().setDefaultRequestOptions(new RequestOptions().disallowHardwareConfig()));
        MainActivity main = startMain();
        // Two virtual seconds let the splash ad come up; if no dialog has been shown,
        // getLatestDialog gives null and the dismiss throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowDialog.getLatestDialog().dismiss();
        // Let Glide fetch the category pictures from the content server.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor moves only the looper's clock, so the real sleep gives Glide's worker
            // threads time; 50 rounds make 5 virtual seconds and about 1 real second.
            Thread.sleep(20);
        }
        StringBuilder titles = new StringBuilder();
        for (WallpaperCategory category : WallpaperCategory.getCategories()) {
            // No separator goes before the first title, so two titles A and B print as A, B.
            titles.append(titles.length() > 0 ? ", " : "").append(category.getTitle());
        }
        System.out.println("The main screen lists: " + titles);

        View screen = main.getWindow().getDecorView();
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // The target folder must exist, or FileOutputStream throws FileNotFoundException.
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }
}
