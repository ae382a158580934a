/*
 * Robolectric tests load each interstitial slot into a set-up Activity, show it, and dismiss the
 * dialog it opens, checking the ordered Events lines. A second test loads one slot twice before
 * the looper runs and expects a single loaded report.
 */
package com.oblenia.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.oblenia.audience.apl.InterstitialAd2;
import com.oblenia.audience.base.InterstitialAdSlot;
import com.oblenia.audience.fb.FacebookInterstitialAd;
import com.oblenia.audience.mob.MobInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialSlotTest {
    /**
     * A fully set-up activity gives the slot a window for the dialog it shows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Loads, shows, checks the dialog is up, closes it; returns what the slot reported. */
    private List<String> showAndClose(InterstitialAdSlot slot) {
        Events events = new Events();
        slot.load(activity, events);
        // Idle before show so the load answer has arrived and there is an ad to show.
        shadowOf(Looper.getMainLooper()).idle();
        slot.show();
        // The latest dialog must be the one show opened, since no other dialog is created in
        // between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Idling after dismiss lets the close report posted to the looper reach the log before it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return events.log;
    }

    @Test
    public void showOpensDialogAndReportsShowingAndClosing() {
        // The AppLovin slots never set their zoneId, so they report null.
        assertEquals(List.of("loaded null false", "shown null", "closed null"),
                showAndClose(new InterstitialAd2()));
        assertEquals(List.of("loaded fb-inter false", "shown fb-inter", "closed fb-inter"),
                showAndClose(new FacebookInterstitialAd("fb-inter")));
        assertEquals(List.of("loaded mob-inter false", "shown mob-inter", "closed mob-inter"),
                showAndClose(new MobInterstitialAd("mob-inter")));
    }

    @Test
    public void secondLoadWhileTheFirstIsInFlightRequestsNoSecondAd() {
        Events events = new Events();
        InterstitialAd2 slot = new InterstitialAd2();
        slot.load(activity, events);
        // Both loads run before the looper idles, so the first is still in flight when the second
        // arrives; only one loaded line may follow.
        slot.load(activity, events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded null false"), events.log);
    }
}
