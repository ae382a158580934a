/*
 * Shows the expected calling pattern: load a banner through a slot, and only when onAdLoaded
 * fires, register the handle in AdRegistry and attach the slot to a container. After the main
 * looper runs, the test checks that the container holds one view and that the registry returns the
 * slot under its id.
 */
package com.oblenia.audience.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ginkgo.mix.AdLoadListener;
import com.oblenia.audience.base.AdHandle;
import com.oblenia.audience.common.AdRegistry;
import com.oblenia.audience.common.BannerSize;
import com.oblenia.audience.mob.MobBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad library's caller: loads a banner through a slot, attaches it when loaded and keeps its
 * handle in AdRegistry. Run: mvn -q test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    @Test
    public void loadAndAttachBanner() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        MobBannerAd slot = new MobBannerAd("example-banner");

        // Attaching inside onAdLoaded ensures the slot has a banner when attachTo runs; attaching
        // earlier would add nothing.
        slot.load(context, BannerSize.BANNER_HEIGHT_NORMAL, new AdLoadListener() {
            @Override
            public void onAdLoaded(AdHandle ad, String id, boolean cached) {
                // Stored under the reported id, which is the slot's id, so
                // takeAd("example-banner") finds it below.
                AdRegistry.getInstance().putAd(id, ad);
                slot.attachTo(container, null);
            }

            @Override
            public void onAdFailedToLoad(String id, int code) {
                System.out.println("Banner " + id + " failed to load, error " + code);
            }

            @Override
            public void onAdShown(String id) {
                // Because attach happens inside onAdLoaded, the container already holds the banner
                // view by the time this shown report arrives.
                System.out.println("Banner " + id + " loaded and attached: the container holds "
                        + container.getChildCount() + " view; its handle is kept in AdRegistry");
            }

            @Override
            public void onAdClosed(String id) {
            }

            @Override
            public void onAdClicked(String id) {
            }
        });
        // The stand-in ad service answers later on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The callbacks above ran only during the idle call, so this count shows they have
        // finished.
        assertEquals(1, container.getChildCount());
        // The handle passed to onAdLoaded is the slot object itself, so the registry returns that
        // same instance.
        assertSame(slot, AdRegistry.getInstance().takeAd("example-banner"));
    }
}
