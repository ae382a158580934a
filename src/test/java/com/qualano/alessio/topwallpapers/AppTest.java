/*
 * Base class for app tests: before each test it starts the content server, points image downloads
 * at it, and resets static fields of the app to the values of a fresh start. idleUntil polls a
 * condition while running the main looper and lets background threads work between polls.
 * startMain opens the main screen and waits until the four categories are fetched, so subclasses
 * can chain from there.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against the content server of stubs/, with the app's static state as at a fresh
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshStart() throws Exception {
        ContentServer.start();
        // Image URLs are built from this property, so every download goes to the local server.
        System.setProperty("topwallpapers.imageHost", ContentServer.URL);
        // Static fields would otherwise keep values set by an earlier test in the same run.
        setStatic(MainActivity.class, "showSplash", true);
        setStatic(PremiumUtils.class, "premium", false);
        setStatic(WallpaperCategory.class, "adLoadedTime", -1L);
        WallpaperCategory.clearAds();
        BillingClient.clearPurchasesForTest();
    }

    /**
     * Reflection reaches private static fields; the receiver is null because the field is static,
     * and the value must box to the field's type, hence -1L for a long.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while background downloads go on. */
    static void idleUntil(BooleanSupplier condition) {
        // Ten-second limit; the loop polls every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check so posted callbacks, such as those from
            // finished downloads, have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to progress, since idle runs only
                // main-looper work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Starts the main screen and waits until it lists the fetched categories. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> WallpaperCategory.getCategories().size() == 4);
        return main;
    }
}
