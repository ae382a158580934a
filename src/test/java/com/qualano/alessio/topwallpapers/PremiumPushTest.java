/*
 * Drives the app under Robolectric against the stub billing client and the Firebase messaging
 * service. The first test tries the unlock_all offer, which the stub billing client always
 * cancels, then marks it bought and resumes the main screen so the premium state is read again and
 * shows in a gallery. The second test feeds the messaging service three data messages and checks
 * the key count and the notification that is posted. Both tests expect a count of 99 keys when
 * they start.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.RemoteMessage;
import com.qualano.alessio.topwallpapers.model.WallpaperCategory;
import com.qualano.alessio.topwallpapers.service.MyFirebaseMessagingService;
import com.qualano.alessio.topwallpapers.util.PremiumUtils;
import com.toplive.wallpaper3dpro.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class PremiumPushTest extends AppTest {

    @Test
    public void unpaidUnlocksNothingThenABoughtUnlockAllMakesThePremiumOnResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> WallpaperCategory.getCategories().size() == 4);
        GetMoreKeysActivity keys = Robolectric.buildActivity(GetMoreKeysActivity.class).setup().get();
        TextView offer = keys.findViewById(R.id.unlock_all);
        // Waits for the offer to become enabled before reading its text, since the stub posts its
        // sku details to the main looper instead of answering at once.
        idleUntil(offer::isEnabled);
        assertEquals("You have 99 keys", ((TextView) keys.findViewById(R.id.keys_count)).getText().toString());
        // The stub's SkuDetails gives the price n/a and the title unlock_all, the two parts of
        // this text.
        assertEquals("n/a unlock_all", offer.getText().toString());
        offer.performClick();
        // The stub posts the USER_CANCELED result to the main looper, so the toast exists only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(keys.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(PremiumUtils.isPremium());

        // The mark lives in a static set in the stub BillingClient, so it stays until
        // clearPurchasesForTest runs.
        BillingClient.markPurchasedForTest("unlock_all");
        // The assertion below relies on this pause and resume to see the new purchase.
        main.pause().resume();
        assertTrue(PremiumUtils.isPremium());
        LiveWallpaperTest.clickCategory(main.get(), 1);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        // Once premium, the first picture of category 1 must show no lock and must not be locked
        // for KeyManager.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock).getVisibility());
        assertFalse(new KeyManager(gallery).isLocked(WallpaperCategory.getCategory(1).getItem(0)));
    }

    /**
     * Builds a data message holding one key/value pair plus the picture URL under image; walloop
     * is the message's to address.
     */
    private static RemoteMessage message(String key, String value, String image) {
        return new RemoteMessage.Builder("walloop").addData(key, value).addData("image", image).build();
    }

    @Test
    public void keysMessageCreditsKeysOtherMessagesNotifyWithThePictureWhenItDownloads() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications =
                shadowOf(service.getSystemService(NotificationManager.class));
        service.onMessageReceived(message("keys", "5", ContentServer.URL + "push.png"));
        // The 99 starting keys plus the 5 from the message give 104, and a keys message posts no
        // notification.
        assertEquals(104, new KeyManager(service).getKeyCount());
        assertEquals(0, notifications.size());

        service.onMessageReceived(message("message", "New walls", ContentServer.URL + "push.png"));
        // The notification is read back by id 0.
        Notification shown = notifications.getNotification(0);
        assertEquals("New walls", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown.getLargeIcon());

        service.onMessageReceived(message("message", "No picture", ContentServer.URL + "missing.png"));
        // Still id 0, so this notification replaced the one before; missing.png does not download,
        // so it has no large icon.
        shown = notifications.getNotification(0);
        assertEquals("No picture", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shown.getLargeIcon());
    }
}
