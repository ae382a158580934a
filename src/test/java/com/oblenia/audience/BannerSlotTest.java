/*
 * Robolectric tests run three banner slots through the same load-then-attach sequence and compare
 * what each reports with an exact Events log. loadAndAttach loads, runs the main looper so the
 * answer arrives, then attaches the slot into a new FrameLayout. The helpers check how many views
 * were added and the ordered event strings. The offline test removes the active network before any
 * load, so each slot reports its own failure code.
 */
package com.oblenia.audience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.oblenia.audience.apl.BannerAd;
import com.oblenia.audience.base.BannerAdSlot;
import com.oblenia.audience.common.BannerSize;
import com.oblenia.audience.fb.FacebookBannerAd;
import com.oblenia.audience.mob.MobBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerSlotTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private FrameLayout loadAndAttach(BannerAdSlot slot, Events events) {
        slot.load(context, BannerSize.BANNER_HEIGHT_NORMAL, events);
        // The load result is delivered through the main looper; without idling, attachTo would run
        // before the slot holds a banner.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout parent = new FrameLayout(context);
        slot.attachTo(parent, null);
        return parent;
    }

    private void loadsAttachesAndCaches(BannerAdSlot slot, String id) {
        Events events = new Events();
        assertEquals(1, loadAndAttach(slot, events).getChildCount());
        // A second load on a slot that already holds a banner adds only a "loaded ... true" line,
        // with no new "shown" line, as the expected list shows.
        slot.load(context, BannerSize.BANNER_HEIGHT_NORMAL, events);
        assertEquals(List.of("loaded " + id + " false", "shown " + id, "loaded " + id + " true"), events.log);
    }

    private void failsOffline(BannerAdSlot slot, String id, int code) {
        Events events = new Events();
        assertEquals(0, loadAndAttach(slot, events).getChildCount());
        assertEquals(List.of("failed " + id + " " + code), events.log);
    }

    @Test
    public void loadsAttachesAndReportsCachedBanner() {
        // BannerAd is built without an id, so every event line carries the text null.
        loadsAttachesAndCaches(new BannerAd(), null);
        loadsAttachesAndCaches(new FacebookBannerAd("fb-banner"), "fb-banner");
        loadsAttachesAndCaches(new MobBannerAd("mob-banner"), "mob-banner");
    }

    @Test
    public void secondLoadWhileTheFirstIsInFlightKeepsOneBanner() {
        Events events = new Events();
        MobBannerAd slot = new MobBannerAd("mob-banner");
        // This load is still pending when loadAndAttach loads again, yet the log holds one loaded
        // and one shown line, so the second request adds no banner.
        slot.load(context, BannerSize.BANNER_HEIGHT_NORMAL, events);
        assertEquals(1, loadAndAttach(slot, events).getChildCount());
        assertEquals(List.of("loaded mob-banner false", "shown mob-banner"), events.log);
    }

    @Test
    public void withoutNetworkLoadFailsAndNothingIsAttached() {
        // With no active network info, every load that follows sees the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failsOffline(new BannerAd(), null, -103);
        failsOffline(new FacebookBannerAd("fb-banner"), "fb-banner", 1000);
        failsOffline(new MobBannerAd("mob-banner"), "mob-banner", 2);
    }
}
