package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualano.alessio.topwallpapers.util.WallpaperHelper;
import com.toplive.wallpaper3dpro.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoopWallpaperTest extends AppTest {

    @Test
    public void explore() {
        Context app = RuntimeEnvironment.getApplication();
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg\",\"v1.gif\",\"s2.jpg|f\"]");
        FavoritesActivity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        fav.findViewById(R.id.start_walloop).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d + " radio " + d.findViewById(R.id.radio_wall_type).getVisibility()
            + " grid " + fav.findViewById(R.id.recyclerView).getVisibility());
        ((EditText) d.findViewById(R.id.minutes)).setText("30");
        d.findViewById(R.id.confirm_loop).performClick();
        TextView loading = fav.findViewById(R.id.loading_text);
        System.out.println("loading " + loading.getText() + " interval " + WallpaperHelper.getLoopInterval(app.getSharedPreferences("Favorites", 0)));
        idleUntil(() -> fav.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        System.out.println("loops " + Arrays.toString(LoopStorage.getLoopsDir(app).list()));
        Intent i = shadowOf(fav).getNextStartedActivityForResult().intent;
        System.out.println("chooser " + i + " " + i.getExtras() + " code " );
        // none chosen
        WallpaperHelper.saveFavorites(app, "[\"s1.jpg|f\"]");
        fav.findViewById(R.id.start_walloop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_loop).performClick();
        AlertDialog err = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("err " + shadowOf(err).getMessage() + " grid " + fav.findViewById(R.id.recyclerView).getVisibility());
        err.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("grid " + fav.findViewById(R.id.recyclerView).getVisibility());
        // failed download
        WallpaperHelper.saveFavorites(app, "[\"zz.jpg\"]");
        fav.findViewById(R.id.start_walloop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_loop).performClick();
        idleUntil(() -> fav.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        System.out.println("err2 " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " grid " + fav.findViewById(R.id.recyclerView).getVisibility());
    }

    @org.robolectric.annotation.Implements(android.media.MediaPlayer.class)
    public static class SpeedShadow extends org.robolectric.shadows.ShadowMediaPlayer {
        @org.robolectric.annotation.Implementation
        protected android.media.PlaybackParams getPlaybackParams() {
            return new android.media.PlaybackParams();
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = SpeedShadow.class)
    public void service() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.io.File dir = LoopStorage.getLoopsDir(app);
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/content/s1.jpg"), new java.io.File(dir, "s1.jpg").toPath());
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/content/v1.mp4"), new java.io.File(dir, "v1.mp4").toPath());
        WallpaperHelper.saveLoopInterval(app.getSharedPreferences("Favorites", 0), 60_000L);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        com.qualano.alessio.topwallpapers.service.LoopWallpaperService svc = Robolectric.setupService(com.qualano.alessio.topwallpapers.service.LoopWallpaperService.class);
        android.service.wallpaper.WallpaperService.Engine engine = svc.onCreateEngine();
        org.robolectric.util.ReflectionHelpers.setField(engine, "mReportedVisible", true);
        org.robolectric.util.ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        for (int k = 0; k < 4; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.media.MediaPlayer mp = org.robolectric.util.ReflectionHelpers.getStaticField(UriVideoPlayer.class, "player");
            android.graphics.Canvas c = engine.getSurfaceHolder().lockCanvas();
            String desc = c == null ? "null" : shadowOf(c).getDescription();
            if (c != null) engine.getSurfaceHolder().unlockCanvasAndPost(c);
            System.out.println("step " + k + " player " + (mp == null ? null : org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowMediaPlayer>extract(mp).getDataSource()) + " canvas " + desc);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        }
    }
}
