/*
 * Robolectric tests load native ad slots and attach each one twice: once into a layout the slot
 * builds itself, and once into a caller-supplied container whose child views are found by tag.
 * Each attach adds a "shown" line, so a working slot logs loaded once and shown twice. tagged
 * builds those containers by pairing each view with one name from a space-separated string. NoOpAd
 * is checked to load nothing, add nothing and report nothing.
 */
package com.oblenia.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.oblenia.audience.apl.NoOpAd;
import com.oblenia.audience.base.NativeAdSlot;
import com.oblenia.audience.fb.FacebookNativeAd;
import com.oblenia.audience.mob.MobNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeSlotTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TextView text() {
        return new TextView(context);
    }

    /** Adds each view to the group under the matching tag from the space-separated list. */
    private <G extends ViewGroup> G tagged(G group, String tags, View... views) {
        // names[i] pairs with views[i], so the string needs at least as many names as there are
        // views, or the loop throws ArrayIndexOutOfBoundsException.
        String[] names = tags.split(" ");
        for (int i = 0; i < views.length; i++) {
            views[i].setTag(names[i]);
            group.addView(views[i]);
        }
        return group;
    }

    /** Loads, then attaches once with the slot's own layout and once into the container. */
    private FrameLayout[] loadAndAttach(NativeAdSlot slot, ViewGroup container, Events events) {
        slot.load(context, events);
        // The load answer arrives through the main looper, so both attach calls below see a loaded
        // slot.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout own = new FrameLayout(context), groups = new FrameLayout(context);
        // All six boolean arguments are true in both calls, so both paths are driven with the same
        // settings.
        slot.attachTo(context, own, null, true, true, true, true, true, true);
        slot.attachToGroups(context, groups, container, null, true, true, true, true, true, true);
        return new FrameLayout[]{own, groups};
    }

    @Test
    public void facebookBuildsItsLayoutAndBindsTaggedContainer() {
        // The tag order matches the view order, so ad_icon goes to the first MediaView and
        // ad_media to the second.
        NativeAdLayout container = tagged(new NativeAdLayout(context),
                "ad_choices_container ad_icon ad_title ad_translation ad_media ad_social_context ad_headline ad_body ad_call_to_action",
                new LinearLayout(context), new MediaView(context), text(), text(), new MediaView(context), text(), text(), text(), new Button(context));
        Events events = new Events();
        FrameLayout[] parents = loadAndAttach(new FacebookNativeAd("fb-native"), container, events);
        assertTrue(parents[0].getChildAt(0) instanceof NativeAdLayout);
        // attachToGroups adds the given container itself, not a copy, as the same-instance check
        // shows.
        assertSame(container, parents[1].getChildAt(0));
        // The body view found by tag holds "Placement " plus the slot id, so binding by tag
        // reached it.
        assertEquals("Placement fb-native", ((TextView) container.findViewWithTag("ad_body")).getText().toString());
        assertEquals(List.of("loaded fb-native false", "shown fb-native", "shown fb-native"), events.log);
    }

    @Test
    public void admobBuildsItsLayoutAndBindsTaggedContainer() {
        UnifiedNativeAdView container = tagged(new UnifiedNativeAdView(context),
                "ad_headline ad_body ad_call_to_action ad_icon ad_media",
                text(), text(), new Button(context), new ImageView(context), new com.google.android.gms.ads.formats.MediaView(context));
        Events events = new Events();
        FrameLayout[] parents = loadAndAttach(new MobNativeAd("mob-native"), container, events);
        assertTrue(parents[0].getChildAt(0) instanceof UnifiedNativeAdView);
        assertSame(container, parents[1].getChildAt(0));
        // The container's registered body view is the very view tagged ad_body.
        assertSame(container.findViewWithTag("ad_body"), container.getBodyView());
        assertEquals(List.of("loaded mob-native false", "shown mob-native", "shown mob-native"), events.log);
    }

    @Test
    public void noOpAdNeverLoadsAndAddsNothing() {
        NoOpAd slot = new NoOpAd();
        Events events = new Events();
        FrameLayout[] parents = loadAndAttach(slot, new FrameLayout(context), events);
        assertFalse(slot.isLoaded());
        // Summing both parents checks that neither attach path added a child.
        assertEquals(0, parents[0].getChildCount() + parents[1].getChildCount());
        assertEquals(List.of(), events.log);
    }
}
