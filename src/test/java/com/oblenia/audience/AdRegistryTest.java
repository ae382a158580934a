package com.oblenia.audience;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.oblenia.audience.apl.NoOpAd;
import com.oblenia.audience.common.AdRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRegistryTest {
    @Test
    public void handsStoredHandleOutOnce() {
        NoOpAd ad = new NoOpAd();
        AdRegistry.getInstance().putAd("registry-test", ad);
        assertSame(ad, AdRegistry.getInstance().takeAd("registry-test"));
        assertNull(AdRegistry.getInstance().takeAd("registry-test"));
    }
}
